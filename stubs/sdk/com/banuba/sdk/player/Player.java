// Plain stand-in for the face-effects SDK's player (processes nothing).
package com.banuba.sdk.player;

import com.banuba.sdk.effect_player.Effect;
import com.banuba.sdk.input.StreamInput;
import com.banuba.sdk.output.FrameOutput;

public class Player implements AutoCloseable {
  public Player() {}

  public void use(StreamInput input) {}

  public void use(FrameOutput output) {}

  /**
   * Returned Effect never calls back, unlike the SDK's.
   */
  public Effect loadAsync(String effectPath) {
    return new Effect();
  }

  public void play() {}

  public void pause() {}

  @Override
  public void close() {}
}
