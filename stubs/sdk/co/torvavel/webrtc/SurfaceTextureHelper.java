// Plain stand-in for the WebRTC fork's SurfaceTextureHelper: a real SurfaceTexture and Handler, no GL;
// each frame posted to the texture's surface becomes a VideoFrame of the texture size.
package co.torvavel.webrtc;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

public class SurfaceTextureHelper {
  // A frame of a size whose pixels only exist once asked for, as zeroed I420 planes.
  private static final class SizedBuffer implements VideoFrame.Buffer {
    private final int width;
    private final int height;

    SizedBuffer(int width, int height) {
      this.width = width;
      this.height = height;
    }

    @Override public int getWidth() { return width; }

    @Override public int getHeight() { return height; }

    @Override public VideoFrame.I420Buffer toI420() { return JavaI420Buffer.allocate(width, height); }

    /**
     * No-ops, so frames never hold back later ones; WebRTC's helper delivers no new frame until
     * the last texture frame is released.
     */
    @Override public void retain() {}

    @Override public void release() {}
  }

  private final HandlerThread thread;
  private final Handler handler;
  private final SurfaceTexture surfaceTexture;
  private VideoSink listener;
  private int textureWidth;
  private int textureHeight;
  private long lastTimestampNs;
  private boolean disposed;

  private SurfaceTextureHelper(String name) {
    thread = new HandlerThread(name);
    thread.start();
    handler = new Handler(thread.getLooper());
    surfaceTexture = new SurfaceTexture(0);
    surfaceTexture.setOnFrameAvailableListener(st -> onFrameAvailable(), handler);
  }

  public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
    return new SurfaceTextureHelper(threadName);
  }

  public synchronized void startListening(VideoSink listener) {
    // A second listener replaces the first; WebRTC's throws IllegalStateException if one is
    // already set.
    this.listener = listener;
  }

  public synchronized void stopListening() {
    listener = null;
  }

  /**
   * No check here; WebRTC throws IllegalArgumentException for a non-positive width or height.
   */
  public void setTextureSize(int textureWidth, int textureHeight) {
    synchronized (this) {
      this.textureWidth = textureWidth;
      this.textureHeight = textureHeight;
    }
    surfaceTexture.setDefaultBufferSize(textureWidth, textureHeight);
  }

  // Re-delivers the last frame (its timestamp) at the current texture size.
  public void forceFrame() {
    handler.post(() -> deliverFrame(false));
  }

  public Handler getHandler() {
    return handler;
  }

  public SurfaceTexture getSurfaceTexture() {
    return surfaceTexture;
  }

  public void dispose() {
    synchronized (this) {
      if (disposed) {
        return;
      }
      disposed = true;
      listener = null;
    }
    surfaceTexture.release();
    thread.quit();
  }

  private void onFrameAvailable() {
    deliverFrame(true);
  }

  private void deliverFrame(boolean newFrame) {
    VideoSink sink;
    VideoFrame frame;
    synchronized (this) {
      if (disposed || listener == null) {
        return;
      }
      if (newFrame) {
        lastTimestampNs = SystemClock.elapsedRealtimeNanos();
      }
      sink = listener;
      frame = new VideoFrame(new SizedBuffer(textureWidth, textureHeight), 0, lastTimestampNs);
    }
    sink.onFrame(frame);
    frame.release();
  }

}
