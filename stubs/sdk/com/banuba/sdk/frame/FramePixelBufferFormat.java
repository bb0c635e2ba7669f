// Plain stand-in for the face-effects SDK's pixel buffer format.
package com.banuba.sdk.frame;

public enum FramePixelBufferFormat { I420_BT601_FULL }
