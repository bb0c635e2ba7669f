// Plain stand-in for the WebRTC fork's VideoTrack: every wrapper of one handle reaches the same track state.
package co.torvavel.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack {
  static final class State {
    final String id;
    final VideoSource source;
    final List<VideoSink> sinks = new CopyOnWriteArrayList<>();

    State(String id, VideoSource source) {
      this.id = id;
      this.source = source;
    }
  }

  private static final Map<Long, State> registry = new ConcurrentHashMap<>();

  private final long nativeTrack;
  private final State state;
  private final List<VideoSink> ownSinks = new ArrayList<>();

  public VideoTrack(long nativeTrack) {
    State state = registry.get(nativeTrack);
    if (state == null) {
      throw new IllegalArgumentException("Unknown video track handle " + nativeTrack);
    }
    this.nativeTrack = nativeTrack;
    this.state = state;
  }

  static VideoTrack register(long handle, String id, VideoSource source) {
    State state = new State(id, source);
    registry.put(handle, state);
    source.tracks.add(state);
    return new VideoTrack(handle);
  }

  public String id() {
    return state.id;
  }

  /**
   * A null sink is kept here, whereas WebRTC's VideoTrack throws IllegalArgumentException on null.
   */
  public void addSink(VideoSink sink) {
    synchronized (ownSinks) {
      if (!ownSinks.contains(sink)) {
        ownSinks.add(sink);
        state.sinks.add(sink);
      }
    }
  }

  public void removeSink(VideoSink sink) {
    synchronized (ownSinks) {
      if (ownSinks.remove(sink)) {
        state.sinks.remove(sink);
      }
    }
  }

  // Removes the sinks added through this wrapper, as WebRTC's dispose does.
  public void dispose() {
    // The registry entry remains, so the handle still builds wrappers; WebRTC's dispose releases
    // the track.
    synchronized (ownSinks) {
      state.sinks.removeAll(ownSinks);
      ownSinks.clear();
    }
  }

  public long getNativeVideoTrack() {
    return nativeTrack;
  }

  // Test hooks.
  public VideoSource getSource() { return state.source; }

  public List<VideoSink> getSinks() { return new ArrayList<>(state.sinks); }
}
