// Plain stand-in for the optional video-processor plugin that the camera processor checks for.
package co.torvavel.client.videoprocessor;

public class Internal_DailyVideoProcessorPlugin {
  public static int internal_versionCode() {
    return 1;
  }
}
