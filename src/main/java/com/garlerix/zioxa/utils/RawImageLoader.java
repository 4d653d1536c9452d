/*
 * Reads a headerless file of two-byte pixels into a single-channel 16-bit Mat through
 * ImageConversionService; the static method uses its own width and height arguments, not the
 * fields the constructor sets.
 */
package com.garlerix.zioxa.utils;

import java.io.FileInputStream;
import java.io.IOException;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class RawImageLoader {
  private static  int width;
  private static int height;

  public RawImageLoader(int width, int height) {
    RawImageLoader.width = width;
    RawImageLoader.height = height;
  }

  public static Mat loadRawImage(String filePath, int width, int height) throws IOException {
    System.out.println(filePath);
    ImageConversionService imageConversionService = new ImageConversionService();
    // Two bytes per pixel for 16-bit raw data
    byte[] imageData = new byte[width * height * 2];
    try (FileInputStream fis = new FileInputStream(filePath)) {
      // A single read must fill the whole buffer; a short file gives a smaller count and an empty
      // one gives -1, and both end in IOException.
      int bytesRead = fis.read(imageData);
      if (bytesRead != imageData.length) {
        throw new IOException("Could not read the complete raw image data. Expected: " + imageData.length + ", but got: " + bytesRead);
      }
    }
    System.out.println("image date"+imageData.length);
    return imageConversionService.byteArrayToMat(imageData, width, height,  CvType.CV_16UC1);
  }
}
