// Plain stand-in for the WebRTC fork's MediaStream: records the tracks added per stream handle.
package co.torvavel.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaStream {
  /**
   * Tracks are kept per handle across all wrappers and never cleared; WebRTC keeps the lists in
   * each MediaStream object.
   */
  private static final Map<Long, List<VideoTrack>> videoTracks = new ConcurrentHashMap<>();
  private static final Map<Long, List<AudioTrack>> audioTracks = new ConcurrentHashMap<>();

  private final long nativeStream;

  public MediaStream(long nativeStream) {
    this.nativeStream = nativeStream;
  }

  public boolean addTrack(VideoTrack track) {
    return videoTracks.computeIfAbsent(nativeStream, k -> new CopyOnWriteArrayList<>()).add(track);
  }

  public boolean addTrack(AudioTrack track) {
    return audioTracks.computeIfAbsent(nativeStream, k -> new CopyOnWriteArrayList<>()).add(track);
  }

  // Registry for the engine stand-in and tests: tracks added to a stream handle, oldest first.
  public static List<VideoTrack> videoTracksOf(long nativeStream) {
    List<VideoTrack> tracks = videoTracks.get(nativeStream);
    return tracks == null ? new ArrayList<>() : new ArrayList<>(tracks);
  }

  public static List<AudioTrack> audioTracksOf(long nativeStream) {
    List<AudioTrack> tracks = audioTracks.get(nativeStream);
    return tracks == null ? new ArrayList<>() : new ArrayList<>(tracks);
  }
}
