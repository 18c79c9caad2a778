/*
 * Keeps the orchestra package name resolving to the harbour Subscription type.
 */
package com.melvonix.android.framework.orchestra.installation

@Deprecated("Use Subscription from com.melvonix.android.framework.harbour package instead.")
typealias Subscription = com.melvonix.android.framework.harbour.installation.Subscription
