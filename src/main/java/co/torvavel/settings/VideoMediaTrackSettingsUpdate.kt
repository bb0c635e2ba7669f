package co.torvavel.settings

import kotlinx.serialization.Serializable

/**
 * Settings for Video [co.torvavel.model.MediaTrack].
 * @property deviceId The selected Video device to create a Video [co.torvavel.model.MediaTrack] for
 * @property width The preferred width in pixels of the Video [co.torvavel.model.MediaTrack]
 * @property height The preferred height in pixels of the Video [co.torvavel.model.MediaTrack]
 * @property frameRate The preferred frame rate in frames per second of the Video [co.torvavel.model.MediaTrack]
 * @property facingMode The preferred device to use for the Video [co.torvavel.model.MediaTrack]
 * @property torch Enable or disable the camera flash or torch for the video track
 * @property zoom Set the zoom level of the camera
 * @property processor Set the video processor for the video track
 */
@Serializable
public data class VideoMediaTrackSettingsUpdate(
    val deviceId: Update<Device>? = null,
    val width: Update<Width>? = null,
    val height: Update<Height>? = null,
    val frameRate: Update<FrameRate>? = null,
    val facingMode: Update<FacingModeUpdate>? = null,
    val torch: Update<Torch>? = null,
    val zoom: Update<ZoomRatio>? = null,
    val processor: Update<VideoProcessor>? = null,
) : Update<VideoMediaTrackSettingsUpdate> {
    /**
     * Builder for [VideoMediaTrackSettingsUpdate]
     */
    public class Builder {
        /**
         * A field left null is passed to build as null, so that setting is absent from the
         * resulting update.
         */
        private var deviceId: Update<Device>? = null
        private var width: Update<Width>? = null
        private var height: Update<Height>? = null
        private var frameRate: Update<FrameRate>? = null
        private var facingMode: Update<FacingModeUpdate>? = null
        /**
         * These three are stored as plain values rather than Update wrappers, yet build passes
         * them where Update of the same type is expected, so Torch, ZoomRatio and VideoProcessor
         * must each be usable as an Update of itself.
         */
        private var torch: Torch? = null
        private var zoom: ZoomRatio? = null
        private var processor: VideoProcessor? = null

        /**
         * Each call makes a new instance from the current fields, so the builder can be reused
         * after build.
         */
        public fun build(): VideoMediaTrackSettingsUpdate = VideoMediaTrackSettingsUpdate(
            deviceId = deviceId,
            width = width,
            height = height,
            frameRate = frameRate,
            facingMode = facingMode,
            torch = torch,
            zoom = zoom,
            processor = processor,
        )

        /**
         * Each setter replaces any earlier value for its field, so the last call wins.
         */
        public fun withDeviceId(value: Update<Device>): Builder = apply { deviceId = value }
        public fun withWidth(value: Update<Width>): Builder = apply { width = value }
        public fun withHeight(value: Update<Height>): Builder = apply { height = value }
        public fun withFrameRate(value: Update<FrameRate>): Builder = apply { frameRate = value }
        public fun withFacingMode(value: Update<FacingModeUpdate>): Builder = apply { facingMode = value }
        /**
         * The Boolean is wrapped as a Torch here, unlike the width or height setters, which take
         * an Update directly.
         */
        public fun withTorch(value: Boolean): Builder = apply { torch =  Torch(value) }
        public fun withZoom(value: Double): Builder = apply { zoom = ZoomRatio(value) }
        public fun withProcessor(value: VideoProcessor): Builder = apply { processor = value }
    }
}
