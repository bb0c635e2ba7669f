// Plain stand-in for the WebRTC fork's AudioTrack: every wrapper of one handle reaches the same track state.
package co.torvavel.webrtc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioTrack {
  private static final class State {
    final String id;
    final AudioSource source;

    State(String id, AudioSource source) {
      this.id = id;
      this.source = source;
    }
  }

  private static final Map<Long, State> registry = new ConcurrentHashMap<>();

  private final long nativeTrack;
  private final State state;

  public AudioTrack(long nativeTrack) {
    State state = registry.get(nativeTrack);
    if (state == null) {
      throw new IllegalArgumentException("Unknown audio track handle " + nativeTrack);
    }
    this.nativeTrack = nativeTrack;
    this.state = state;
  }

  static AudioTrack register(long handle, String id, AudioSource source) {
    registry.put(handle, new State(id, source));
    return new AudioTrack(handle);
  }

  public String id() {
    return state.id;
  }

  /**
   * Empty, so the registry entry stays; WebRTC's dispose() frees the native track.
   */
  public void dispose() {}

  public long getNativeAudioTrack() {
    return nativeTrack;
  }

  // Read by the engine stand-in and tests.
  public AudioSource getSource() { return state.source; }
}
