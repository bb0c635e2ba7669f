// Plain stand-in for the WebRTC fork's VideoDecoderFactory (a type only).
package co.torvavel.webrtc;

public interface VideoDecoderFactory {}
