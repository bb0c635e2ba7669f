/*
 * Holds two optional serializable flags, exact and ideal; each stays null unless given.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

@Serializable
public data class BooleanConstraint (
    public val exact: Boolean? = null,
    public val ideal: Boolean? = null
)
