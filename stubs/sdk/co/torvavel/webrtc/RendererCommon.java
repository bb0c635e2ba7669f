// Plain stand-in for the WebRTC fork's RendererCommon.
package co.torvavel.webrtc;

public class RendererCommon {
  public interface RendererEvents {
    void onFirstFrameRendered();

    void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
  }

  /**
   * Empty here; WebRTC's GlDrawer declares drawing methods.
   */
  public interface GlDrawer {}

  public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }
}
