// Plain stand-in for the WebRTC fork's VideoEncoder: encodes nothing.
package co.torvavel.webrtc;

public class VideoEncoder {}
