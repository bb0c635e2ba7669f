// Plain stand-in for the face-effects SDK's manager: its licence check refuses every key, always.
package com.banuba.sdk.manager;

import android.content.Context;

public class BanubaSdkManager {
  private BanubaSdkManager() {}

  public static void initialize(Context context, String clientToken, String[] resourcePaths) {
    throw new IllegalStateException("Face-effects SDK licence check failed: the client token was refused");
  }
}
