/*
 * Holds a set of optional video capture constraints as one serializable value, each property a
 * typed constraint object except the last, which is a plain string.
 */
package co.torvavel.model

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so VideoConstraints() is valid, and with kotlinx.serialization's
 * default settings, fields left at null are left out when encoded.
 */
@Serializable
data class VideoConstraints(val deviceId: DeviceIdConstraint? = null,
                            val facingMode: FacingModeConstraint? = null,
                            val frameRate: NumericConstraint<Float>? = null,
                            val height: NumericConstraint<Int>? = null,
                            val width: NumericConstraint<Int>? = null,
                            val aspectRatio: NumericConstraint<Float>? = null,
                            val torch: BooleanConstraint? = null,
                            val zoomRatio: NumericConstraint<Float>? = null,
                            val dailyVideoProcessor: DailyVideoProcessorConstraint? = null,
                            val dailyVideoProcessorData: String? = null
)
