// Plain stand-in for the WebRTC fork's SurfaceEglRenderer: draws nothing, records frames and sends renderer events.
package co.torvavel.webrtc;

import android.view.Surface;

public class SurfaceEglRenderer implements VideoSink {
  private final String name;
  private RendererCommon.RendererEvents rendererEvents;
  private Surface surface;
  private boolean initialized;
  private boolean released;
  private boolean firstFrameRendered;
  private int frameWidth;
  private int frameHeight;
  private int frameRotation;
  private long frameCount;
  private VideoFrame lastFrame;

  public SurfaceEglRenderer(String name) {
    this.name = name;
  }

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

  public synchronized void createEglSurface(Surface surface) {
    this.surface = surface;
  }

  public synchronized void release() {
    released = true;
    initialized = false;
    surface = null;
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
      lastFrame = frame;
      events = rendererEvents;
      first = !firstFrameRendered;
      firstFrameRendered = true;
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
  public String getName() { return name; }

  public synchronized Surface getSurface() { return surface; }

  public synchronized boolean isInitialized() { return initialized; }

  public synchronized boolean isReleased() { return released; }

  public synchronized long getFrameCount() { return frameCount; }

  public synchronized VideoFrame getLastFrame() { return lastFrame; }
}
