// Plain stand-in for the WebRTC fork's CapturerObserver.
package co.torvavel.webrtc;

public interface CapturerObserver {
  void onCapturerStarted(boolean success);

  void onCapturerStopped();

  void onFrameCaptured(VideoFrame frame);
}
