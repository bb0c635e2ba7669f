// Plain stand-in for the WebRTC fork's GlRectDrawer (draws nothing).
package co.torvavel.webrtc;

public class GlRectDrawer implements RendererCommon.GlDrawer {
  public GlRectDrawer() {}
}
