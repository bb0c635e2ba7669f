// Plain stand-in for the WebRTC fork's PeerConnectionFactory: makes sources and tracks with unique handles.
package co.torvavel.webrtc;

import android.content.Context;
import java.util.concurrent.atomic.AtomicLong;

public class PeerConnectionFactory {
  private static final AtomicLong handles = new AtomicLong();
  private static volatile InitializationOptions initializationOptions;

  public static class InitializationOptions {
    private final Context applicationContext;

    private InitializationOptions(Context applicationContext) {
      this.applicationContext = applicationContext;
    }

    public Context getApplicationContext() {
      return applicationContext;
    }

    public static Builder builder(Context applicationContext) {
      return new Builder(applicationContext);
    }

    public static class Builder {
      private final Context applicationContext;

      Builder(Context applicationContext) {
        this.applicationContext = applicationContext;
      }

      public InitializationOptions createInitializationOptions() {
        return new InitializationOptions(applicationContext);
      }
    }
  }

  private final VideoEncoderFactory videoEncoderFactory;
  private final VideoDecoderFactory videoDecoderFactory;

  public PeerConnectionFactory(VideoEncoderFactory encoderFactory, VideoDecoderFactory decoderFactory) {
    this.videoEncoderFactory = encoderFactory;
    this.videoDecoderFactory = decoderFactory;
  }

  public static void initialize(InitializationOptions options) {
    initializationOptions = options;
  }

  // Test hook: the options of the last initialize(), null if it never ran.
  public static InitializationOptions getInitializationOptions() {
    return initializationOptions;
  }

  // Shared handle counter of all stand-in native objects (sources, tracks, streams).
  public static long nextHandle() {
    return handles.incrementAndGet();
  }

  public VideoEncoderFactory getVideoEncoderFactory() {
    return videoEncoderFactory;
  }

  public VideoDecoderFactory getVideoDecoderFactory() {
    return videoDecoderFactory;
  }

  public VideoSource createVideoSource(boolean isScreencast, boolean alignTimestamps) {
    return new VideoSource(nextHandle(), isScreencast, alignTimestamps);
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
