/*
 * Re-exports the harbour Installation class under the orchestra package name.
 */
package com.melvonix.android.framework.orchestra.installation

typealias Installation = com.melvonix.android.framework.harbour.installation.Installation
