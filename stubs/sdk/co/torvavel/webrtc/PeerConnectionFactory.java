// Plain stand-in for the WebRTC fork's PeerConnectionFactory: makes sources and tracks with unique handles.
package co.torvavel.webrtc;

import android.content.Context;
import java.util.concurrent.atomic.AtomicLong;

public class PeerConnectionFactory {
  private static final AtomicLong handles = new AtomicLong();

  public static class InitializationOptions {
    public static Builder builder(Context applicationContext) {
      return new Builder();
    }

    public static class Builder {
      public InitializationOptions createInitializationOptions() {
        return new InitializationOptions();
      }
    }
  }

  /**
   * There is no check that initialize() ran; WebRTC throws IllegalStateException when it has not.
   */
  public PeerConnectionFactory(VideoEncoderFactory encoderFactory, VideoDecoderFactory decoderFactory) {}

  public static void initialize(InitializationOptions options) {}

  // Shared handle counter of the audio sources and the audio and video tracks it makes.
  private static long nextHandle() {
    return handles.incrementAndGet();
  }

  public VideoSource createVideoSource(boolean isScreencast, boolean alignTimestamps) {
    return new VideoSource();
  }

  public VideoTrack createVideoTrack(String id, VideoSource source) {
    return VideoTrack.register(nextHandle(), id, source);
  }

  public AudioSource createAudioSource(MediaConstraints constraints) {
    return new AudioSource(nextHandle());
  }

  public AudioTrack createAudioTrack(String id, AudioSource source) {
    return AudioTrack.register(nextHandle(), id, source);
  }
}
