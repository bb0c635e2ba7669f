// Plain stand-in for the face-effects SDK's frame output.
package com.banuba.sdk.output;

import com.banuba.sdk.frame.FramePixelBuffer;
import com.banuba.sdk.frame.FramePixelBufferFormat;

public class FrameOutput implements IOutput, AutoCloseable {
  public interface Callback {
    void onFrame(IOutput output, FramePixelBuffer buffer);
  }

  /**
   * Callback is ignored; no frame ever arrives.
   */
  public FrameOutput(Callback callback) {}

  public void setFormat(FramePixelBufferFormat format) {}

  @Override
  public void close() {}
}
