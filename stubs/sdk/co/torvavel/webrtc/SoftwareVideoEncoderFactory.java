// Plain stand-in for the WebRTC fork's SoftwareVideoEncoderFactory: VP8 in software.
package co.torvavel.webrtc;

public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
  public SoftwareVideoEncoderFactory() {}

  @Override
  public VideoEncoder createEncoder(VideoCodecInfo info) {
    if (info == null) {
      return null;
    }
    switch (info.name) {
      case "VP8":
        return new VideoEncoder();
      default:
        return null;
    }
  }
}
