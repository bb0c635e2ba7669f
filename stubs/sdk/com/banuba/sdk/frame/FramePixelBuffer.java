// Plain stand-in for the face-effects SDK's planar pixel buffer.
package com.banuba.sdk.frame;

import java.nio.ByteBuffer;

public class FramePixelBuffer {
  private final int width;
  private final int height;
  private final ByteBuffer[] planes;
  private final int[] bytesPerRow;

  public FramePixelBuffer(int width, int height, ByteBuffer[] planes, int[] bytesPerRow) {
    this.width = width;
    this.height = height;
    this.planes = planes;
    this.bytesPerRow = bytesPerRow;
  }

  public int getWidth() { return width; }

  public int getHeight() { return height; }

  public ByteBuffer getPlane(int plane) { return planes[plane]; }

  public int getBytesPerRowOfPlane(int plane) { return bytesPerRow[plane]; }
}
