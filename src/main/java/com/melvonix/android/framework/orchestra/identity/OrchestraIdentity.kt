/*
 * An Identity subclass that adds nothing; it only passes its type to Identity.
 */
package com.melvonix.android.framework.orchestra.identity

import com.melvonix.android.framework.authenticate.identity.Identity
import com.melvonix.android.framework.authenticate.identity.IdentityType

open class OrchestraIdentity(type: IdentityType) : Identity(type)
