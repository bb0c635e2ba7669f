// Plain stand-in for the face-effects SDK's loaded effect (runs no script).
package com.banuba.sdk.effect_player;

public class Effect {
  /**
   * Runs no script and never calls the callback, unlike the SDK, which passes back the result.
   */
  public void evalJs(String script, EvalJsResultCallback callback) {}
}
