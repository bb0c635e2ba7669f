// Plain stand-in for the WebRTC fork's ScreenCapturerAndroid: never touches MediaProjection; frames come from the helper.
package co.torvavel.webrtc;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid implements VideoSink {
  private final Intent mediaProjectionPermissionResultData;
  private final MediaProjection.Callback mediaProjectionCallback;
  // Read by reflection by the project; stays null as no display is made.
  private VirtualDisplay virtualDisplay;
  private SurfaceTextureHelper surfaceTextureHelper;
  private CapturerObserver capturerObserver;
  private volatile long numCapturedFrames;
  private int width;
  private int height;
  private boolean capturing;
  private boolean isDisposed;

  public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData,
      MediaProjection.Callback mediaProjectionCallback) {
    this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
    this.mediaProjectionCallback = mediaProjectionCallback;
  }

  /**
   * No null checks here; WebRTC's initialize throws RuntimeException when capturerObserver or
   * surfaceTextureHelper is null.
   */
  public synchronized void initialize(SurfaceTextureHelper surfaceTextureHelper,
      Context applicationContext, CapturerObserver capturerObserver) {
    this.surfaceTextureHelper = surfaceTextureHelper;
    this.capturerObserver = capturerObserver;
  }

  /**
   * No dispose check here or in stopCapture; WebRTC's versions throw RuntimeException once the
   * capturer is disposed.
   */
  public synchronized void startCapture(int width, int height, int ignoredFramerate) {
    this.width = width;
    this.height = height;
    surfaceTextureHelper.setTextureSize(width, height);
    capturing = true;
    capturerObserver.onCapturerStarted(true);
    surfaceTextureHelper.startListening(this);
  }

  public synchronized void stopCapture() {
    capturing = false;
    surfaceTextureHelper.stopListening();
    capturerObserver.onCapturerStopped();
  }

  public synchronized void dispose() {
    isDisposed = true;
  }

  @Override
  public void onFrame(VideoFrame frame) {
    numCapturedFrames++;
    capturerObserver.onFrameCaptured(frame);
  }

  public long getNumCapturedFrames() {
    return numCapturedFrames;
  }

  // Test hooks: a test drives onStop/onCapturedContentResize through the stored callback.
  public MediaProjection.Callback getMediaProjectionCallback() { return mediaProjectionCallback; }

  public Intent getMediaProjectionPermissionResultData() { return mediaProjectionPermissionResultData; }

  public synchronized boolean isCapturing() { return capturing; }

  public synchronized boolean isDisposed() { return isDisposed; }

  public synchronized int getCaptureWidth() { return width; }

  public synchronized int getCaptureHeight() { return height; }
}
