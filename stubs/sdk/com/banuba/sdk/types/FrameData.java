// Plain stand-in for the face-effects SDK's frame data.
package com.banuba.sdk.types;

public class FrameData {
  private FrameData() {}

  public static FrameData create() {
    return new FrameData();
  }

  /**
   * Drops the image, unlike the SDK.
   */
  public void addFullImg(FullImageData image) {}
}
