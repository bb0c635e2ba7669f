// Plain stand-in for the WebRTC fork's DefaultVideoEncoderFactory: an encoder for any named codec.
package co.torvavel.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
  public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
      boolean enableH264HighProfile) {}

  @Override
  public VideoEncoder createEncoder(VideoCodecInfo info) {
    // Any named codec gets an encoder; WebRTC's factory returns null for unsupported codecs.
    return info == null ? null : new VideoEncoder();
  }
}
