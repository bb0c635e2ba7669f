// Plain stand-in for the WebRTC fork's MediaConstraints.
package co.torvavel.webrtc;

public class MediaConstraints {
  public MediaConstraints() {}
}
