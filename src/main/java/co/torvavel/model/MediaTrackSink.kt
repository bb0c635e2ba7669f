package co.torvavel.model

/**
 * Interface for components that consume a media track
 */
interface MediaTrackSink {
    /**
     * Accessor for obtaining [MediaStreamTrack] instance assigned to the property, or
     * assigning the value to it.
     * @property track Information about the video or audio media track
     */
    var track: MediaStreamTrack?
}
