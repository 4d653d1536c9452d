package com.garlerix.zioxa.usm;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * USM class applies Unsharp Masking to sharpen images.
 *
 */
public class USM {

  /**
   * Sharpens as input + amount × (input − blur). For example, input 100, blur 80 and amount 1.5
   * give 2.5 × 100 − 1.5 × 80 = 130. The kernel size must be odd and positive, or 0 to derive it
   * from sigma. The input is only read; the caller owns the returned Mat.
   */
  public Mat apply8BitImage(Mat inputImage,int usmKernelSize, double usmSigma, double usmAmount, int usmThreshold) {
    Mat blurred = new Mat();
    Mat sharpened = new Mat();

    // Apply Gaussian blur
    Size kSize = new Size(usmKernelSize, usmKernelSize);
    Imgproc.GaussianBlur(inputImage, blurred, kSize, usmSigma);

    // Process the image to increase sharpening
    Core.addWeighted(inputImage, 1 + usmAmount, blurred, -usmAmount, 0, sharpened);

    // Clip the values to keep them in valid range for 8-bit
    Core.min(sharpened, new Scalar(255, 255, 255), sharpened);
    Core.max(sharpened, new Scalar(0, 0, 0), sharpened);

    // convertTo takes only the depth from the target type, so a single-channel input stays
    // single-channel.
    sharpened.convertTo(sharpened, CvType.CV_8UC3);

    // Keep the original pixels where the local contrast is below the threshold
    if (usmThreshold > 0) {
      // Threshold 10 example: input 100 and blur 95 differ by 5, so the original 100 is kept. A
      // threshold of 0 or less skips this step.
      Mat difference = new Mat();
      Mat mask = new Mat();
      Core.absdiff(inputImage, blurred, difference);
      Core.compare(difference, new Scalar(usmThreshold, usmThreshold, usmThreshold), mask, Core.CMP_LT);
      inputImage.copyTo(sharpened, mask);
      difference.release();
      mask.release();
    }


    // Release temporary matrices
    blurred.release();

    return sharpened;
  }

  /**
   * Same steps as apply8BitImage, with results clipped to 0–65535.
   */
  public Mat apply16BitImage(Mat inputImage,int usmKernelSize, double usmSigma, double usmAmount, int usmThreshold) {
    Mat blurred = new Mat();
    Mat sharpened = new Mat();

    // Apply Gaussian blur
    Size kSize = new Size(usmKernelSize, usmKernelSize);
    Imgproc.GaussianBlur(inputImage, blurred, kSize, usmSigma);

    // Process the image to increase sharpening
    Core.addWeighted(inputImage, 1 + usmAmount, blurred, -usmAmount, 0, sharpened);

    // Clip the values to keep them in valid range for 16-bit
    Core.min(sharpened, new Scalar(65535, 65535, 65535), sharpened);
    Core.max(sharpened, new Scalar(0, 0, 0), sharpened);

    if (inputImage.channels() == 1) {
      sharpened.convertTo(sharpened, CvType.CV_16UC1);
    }else {
      sharpened.convertTo(sharpened, CvType.CV_16UC3);
    }

    // Keep the original pixels where the local contrast is below the threshold
    if (usmThreshold > 0) {
      Mat difference = new Mat();
      Mat mask = new Mat();
      Core.absdiff(inputImage, blurred, difference);
      Core.compare(difference, new Scalar(usmThreshold, usmThreshold, usmThreshold), mask, Core.CMP_LT);
      inputImage.copyTo(sharpened, mask);
      difference.release();
      mask.release();
    }


    // Release temporary matrices
    blurred.release();

    return sharpened;
  }

}
