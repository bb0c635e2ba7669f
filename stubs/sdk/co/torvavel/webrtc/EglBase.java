// Plain stand-in for the WebRTC fork's EglBase: no EGL, only a context object; creation can be made to fail.
package co.torvavel.webrtc;

public class EglBase {
  public interface Context {}

  public static final int[] CONFIG_PLAIN = {
    0x3024, 8, // EGL_RED_SIZE
    0x3023, 8, // EGL_GREEN_SIZE
    0x3022, 8, // EGL_BLUE_SIZE
    0x3040, 4, // EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT
    0x3038 // EGL_NONE
  };

  private static volatile boolean createFails;

  private final Context eglBaseContext = new Context() {};

  public static EglBase create() {
    return create(null, CONFIG_PLAIN);
  }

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
