// Plain stand-in for the WebRTC fork's SurfaceViewRenderer: a SurfaceView that records frames and settings.
package co.torvavel.webrtc;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoSink {
  private final SurfaceEglRenderer eglRenderer;
  private volatile boolean mirror;
  private volatile RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;

  public SurfaceViewRenderer(Context context) {
    super(context);
    eglRenderer = new SurfaceEglRenderer(getClass().getSimpleName());
  }

  public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
    eglRenderer.init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());
  }

  public void release() {
    eglRenderer.release();
  }

  /**
   * Only stored; WebRTC's renderer mirrors drawn frames by this flag.
   */
  public void setMirror(boolean mirror) {
    this.mirror = mirror;
  }

  /**
   * Only stored; WebRTC's setScalingType also requests a new layout.
   */
  public void setScalingType(RendererCommon.ScalingType scalingType) {
    this.scalingType = scalingType;
  }

  @Override
  public void onFrame(VideoFrame frame) {
    eglRenderer.onFrame(frame);
  }

  // Test hooks.
  public boolean getMirror() { return mirror; }

  public RendererCommon.ScalingType getScalingType() { return scalingType; }

  public boolean isReleased() { return eglRenderer.isReleased(); }

  public long getFrameCount() { return eglRenderer.getFrameCount(); }
}
