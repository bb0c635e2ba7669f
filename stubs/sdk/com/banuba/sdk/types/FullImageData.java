// Plain stand-in for the face-effects SDK's full image data (I420 planes and orientation).
package com.banuba.sdk.types;

import android.util.Size;
import com.banuba.sdk.effect_player.CameraOrientation;
import java.nio.ByteBuffer;

public class FullImageData {
  public static class Orientation {
    public Orientation(CameraOrientation orientation, boolean requireMirroring, int faceOrientation) {}
  }

  /**
   * Keeps none of its arguments, unlike the SDK's image data.
   */
  public FullImageData(Size size, ByteBuffer y, ByteBuffer u, ByteBuffer v, int yRowStride,
      int uRowStride, int vRowStride, int yPixelStride, int uPixelStride, int vPixelStride,
      Orientation orientation) {}
}
