package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * The bit rate configuration.
 *
 * @param bitRate The audio bit rate setting.
 */
@Serializable
data class BitRate(var bitRate: Int? = null) : Update<BitRate>
