// Plain stand-in for the WebRTC fork's EglBase: no EGL, only a context object; creation can be made to fail.
package co.torvavel.webrtc;

import android.opengl.EGL14;

public class EglBase {
  public interface Context {}

  public static final int[] CONFIG_PLAIN = {
    EGL14.EGL_RED_SIZE, 8,
    EGL14.EGL_GREEN_SIZE, 8,
    EGL14.EGL_BLUE_SIZE, 8,
    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
    EGL14.EGL_NONE
  };

  private static volatile boolean createFails;

  private final Context eglBaseContext = new Context() {};

  public static EglBase create() {
    return create(null, CONFIG_PLAIN);
  }

  /**
   * Both arguments are ignored; WebRTC builds its EGL context from them.
   */
  public static EglBase create(Context sharedContext, int[] configAttributes) {
    if (createFails) {
      throw new RuntimeException("EGL unavailable");
    }
    return new EglBase();
  }

  // Test hook: while true, every create() throws RuntimeException("EGL unavailable").
  public static void setCreateFails(boolean fails) {
    createFails = fails;
  }

  public Context getEglBaseContext() {
    return eglBaseContext;
  }

  public void release() {}
}
