// Plain stand-in for the face-effects SDK's stream input.
package com.banuba.sdk.input;

import com.banuba.sdk.types.FrameData;

public class StreamInput {
  public StreamInput() {}

  /**
   * Drops the frame, unlike the SDK, which hands it to the player.
   */
  public void push(FrameData frameData, long timestampNs) {}
}
