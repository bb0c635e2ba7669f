// Plain stand-in for the WebRTC fork's DefaultVideoDecoderFactory.
package co.torvavel.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
  public DefaultVideoDecoderFactory(EglBase.Context eglContext) {}
}
