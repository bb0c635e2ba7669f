// Plain stand-in for the WebRTC fork's DefaultVideoDecoderFactory.
package co.torvavel.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
  private final EglBase.Context eglContext;

  public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    this.eglContext = eglContext;
  }

  // Test hook.
  public EglBase.Context getEglContext() { return eglContext; }
}
