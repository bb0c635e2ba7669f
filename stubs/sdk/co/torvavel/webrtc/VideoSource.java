// Plain stand-in for the WebRTC fork's VideoSource: its observer fans frames out to the sinks of its tracks.
package co.torvavel.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
  private final long handle;
  private final boolean isScreencast;
  private final boolean alignTimestamps;
  final List<VideoTrack.State> tracks = new CopyOnWriteArrayList<>();
  private volatile boolean started;
  private volatile boolean stopped;
  private volatile boolean disposed;
  private volatile long frameCount;

  private final CapturerObserver capturerObserver = new CapturerObserver() {
    @Override
    public void onCapturerStarted(boolean success) {
      started = success;
      stopped = false;
    }

    @Override
    public void onCapturerStopped() {
      started = false;
      stopped = true;
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
      if (disposed) {
        return;
      }
      frameCount++;
      for (VideoTrack.State track : tracks) {
        for (VideoSink sink : track.sinks) {
          sink.onFrame(frame);
        }
      }
    }
  };

  VideoSource(long handle, boolean isScreencast, boolean alignTimestamps) {
    this.handle = handle;
    this.isScreencast = isScreencast;
    this.alignTimestamps = alignTimestamps;
  }

  public CapturerObserver getCapturerObserver() {
    return capturerObserver;
  }

  public void dispose() {
    disposed = true;
  }

  // Test hooks.
  public long getHandle() { return handle; }

  public boolean isScreencast() { return isScreencast; }

  public boolean isAlignTimestamps() { return alignTimestamps; }

  public boolean isStarted() { return started; }

  public boolean isStopped() { return stopped; }

  public boolean isDisposed() { return disposed; }

  public long getFrameCount() { return frameCount; }
}
