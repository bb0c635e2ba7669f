// Plain stand-in for the WebRTC fork's VideoEncoderFactory.
package co.torvavel.webrtc;

public interface VideoEncoderFactory {
  VideoEncoder createEncoder(VideoCodecInfo info);
}
