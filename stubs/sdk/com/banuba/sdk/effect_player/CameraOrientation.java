// Plain stand-in for the face-effects SDK's camera orientation, in quarter turns.
package com.banuba.sdk.effect_player;

public enum CameraOrientation { DEG_0, DEG_90, DEG_180, DEG_270 }
