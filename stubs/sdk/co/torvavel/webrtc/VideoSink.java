// Plain stand-in for the WebRTC fork's VideoSink.
package co.torvavel.webrtc;

public interface VideoSink {
  void onFrame(VideoFrame frame);
}
