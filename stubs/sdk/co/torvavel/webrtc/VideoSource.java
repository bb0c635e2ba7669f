// Plain stand-in for the WebRTC fork's VideoSource: its observer fans frames out to the sinks of its tracks.
package co.torvavel.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
  final List<VideoTrack.State> tracks = new CopyOnWriteArrayList<>();
  private volatile boolean started;
  private volatile boolean disposed;

  private final CapturerObserver capturerObserver = new CapturerObserver() {
    @Override
    public void onCapturerStarted(boolean success) {
      started = success;
    }

    @Override
    public void onCapturerStopped() {
      started = false;
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
      if (disposed) {
        return;
      }
      // Frames reach the sinks directly, without WebRTC's native source and its frame adaptation.
      for (VideoTrack.State track : tracks) {
        for (VideoSink sink : track.sinks) {
          sink.onFrame(frame);
        }
      }
    }
  };

  VideoSource() {}

  public CapturerObserver getCapturerObserver() {
    return capturerObserver;
  }

  public void dispose() {
    disposed = true;
  }

  // Test hooks.
  public boolean isStarted() { return started; }

  public boolean isDisposed() { return disposed; }
}
