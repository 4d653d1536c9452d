package com.garlerix.zioxa.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.opencv.core.Core;
import org.opencv.core.Mat;

public class ImageConversionService {
  static {
    // The loader may be the first OpenCV user in a program, so the native library is loaded here.
    System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
  }

  /**
   * Reads two bytes per pixel, low byte first, into a Mat of height rows and width columns of the
   * given 16-bit type.
   */
  public Mat byteArrayToMat(byte[] data, int width, int height, int type) {
    short[] pixels = new short[width * height];
    ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pixels);
    Mat mat = new Mat(height, width, type);
    mat.put(0, 0, pixels);
    return mat;
  }
}
