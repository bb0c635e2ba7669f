// Plain stand-in for the WebRTC fork's AudioSource.
package co.torvavel.webrtc;

public class AudioSource {
  private final long nativeSource;
  private volatile boolean disposed;

  public AudioSource(long nativeSource) {
    this.nativeSource = nativeSource;
  }

  /**
   * Only sets a flag; WebRTC's dispose() frees the native source.
   */
  public void dispose() {
    disposed = true;
  }

  // Read by the engine stand-in and tests.
  public long getHandle() { return nativeSource; }

  public boolean isDisposed() { return disposed; }
}
