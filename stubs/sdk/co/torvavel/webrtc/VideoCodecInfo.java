// Plain stand-in for the WebRTC fork's VideoCodecInfo.
package co.torvavel.webrtc;

public class VideoCodecInfo {
  public final String name;

  public VideoCodecInfo(String name) {
    this.name = name;
  }
}
