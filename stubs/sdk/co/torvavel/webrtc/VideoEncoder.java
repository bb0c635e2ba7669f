// Plain stand-in for the WebRTC fork's VideoEncoder: encodes nothing, carries its codec and implementation names.
package co.torvavel.webrtc;

public class VideoEncoder {
  private final String codecName;
  private final String implementationName;

  public VideoEncoder(String codecName, String implementationName) {
    this.codecName = codecName;
    this.implementationName = implementationName;
  }

  public String getCodecName() {
    return codecName;
  }

  public String getImplementationName() {
    return implementationName;
  }
}
