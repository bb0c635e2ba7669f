// Plain stand-in for the WebRTC fork's SurfaceEglRenderer: draws nothing, records frames and sends renderer events.
package co.torvavel.webrtc;

import android.view.Surface;

public class SurfaceEglRenderer implements VideoSink {
  private RendererCommon.RendererEvents rendererEvents;
  private boolean initialized;
  private boolean released;
  private boolean firstFrameRendered;
  private int frameWidth;
  private int frameHeight;
  private int frameRotation;
  private long frameCount;

  public SurfaceEglRenderer(String name) {}

  public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
      int[] configAttributes, RendererCommon.GlDrawer drawer) {
    this.rendererEvents = rendererEvents;
    firstFrameRendered = false;
    frameWidth = 0;
    frameHeight = 0;
    frameRotation = 0;
    initialized = true;
    released = false;
  }

  // Nothing is drawn, so there is no EGL surface to make.
  public void createEglSurface(Surface surface) {}

  public synchronized void release() {
    released = true;
    initialized = false;
  }

  // Frames are dropped unless initialized and not released, as WebRTC's renderer does.
  @Override
  public void onFrame(VideoFrame frame) {
    RendererCommon.RendererEvents events;
    boolean first;
    boolean changed;
    int width;
    int height;
    int rotation;
    synchronized (this) {
      if (!initialized) {
        return;
      }
      frameCount++;
      events = rendererEvents;
      first = !firstFrameRendered;
      firstFrameRendered = true;
      // The frame is neither kept nor retained, whereas WebRTC's renderer retains it as its
      // pending frame until drawn.
      width = frame.getBuffer().getWidth();
      height = frame.getBuffer().getHeight();
      rotation = frame.getRotation();
      changed = width != frameWidth || height != frameHeight || rotation != frameRotation;
      frameWidth = width;
      frameHeight = height;
      frameRotation = rotation;
    }
    if (events != null) {
      if (first) {
        events.onFirstFrameRendered();
      }
      if (changed) {
        events.onFrameResolutionChanged(width, height, rotation);
      }
    }
  }

  // Test hooks.
  public synchronized boolean isReleased() { return released; }

  public synchronized long getFrameCount() { return frameCount; }
}
