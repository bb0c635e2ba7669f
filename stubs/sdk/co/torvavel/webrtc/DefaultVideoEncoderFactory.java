// Plain stand-in for the WebRTC fork's DefaultVideoEncoderFactory: an encoder for any named codec.
package co.torvavel.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
  public static final String IMPLEMENTATION_NAME = "default";

  private final EglBase.Context eglContext;
  private final boolean enableIntelVp8Encoder;
  private final boolean enableH264HighProfile;

  public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
      boolean enableH264HighProfile) {
    this.eglContext = eglContext;
    this.enableIntelVp8Encoder = enableIntelVp8Encoder;
    this.enableH264HighProfile = enableH264HighProfile;
  }

  @Override
  public VideoEncoder createEncoder(VideoCodecInfo info) {
    return info == null ? null : new VideoEncoder(info.name, IMPLEMENTATION_NAME);
  }

  // Test hooks.
  public EglBase.Context getEglContext() { return eglContext; }

  public boolean isIntelVp8EncoderEnabled() { return enableIntelVp8Encoder; }

  public boolean isH264HighProfileEnabled() { return enableH264HighProfile; }
}
