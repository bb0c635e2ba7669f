// Plain stand-in for the face-effects SDK's script result callback.
package com.banuba.sdk.effect_player;

public interface EvalJsResultCallback {
  void onResult(String result);
}
