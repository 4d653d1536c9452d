/*
 * Brightens near-black pixels by a multiplying factor. The 8-bit method works on raw values, and
 * the 16-bit method works after min-max scaling to [0, 1]. Both return a new Mat and leave the
 * input unchanged.
 */
package com.garlerix.zioxa.pixelNormalization;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;

public class PixelNormalization {
    static {
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }

    public Mat apply8BitImage(Mat processedImage, double normalizationBrightnessFactor) {
        Mat darkMask = new Mat();
        // The mask holds 255 wherever a pixel is at most 10. With factor 1.5, a value of 8 becomes
        // 12, 200 is left alone, and 0 stays 0 for any factor.
        Core.compare(processedImage, new Scalar(10), darkMask, Core.CMP_LE);

        Mat adjustedImage = new Mat();
        processedImage.copyTo(adjustedImage);

        for (int y = 0; y < darkMask.rows(); y++) {
            for (int x = 0; x < darkMask.cols(); x++) {
                if (darkMask.get(y, x)[0] == 255) {
                    double[] pixel = processedImage.get(y, x);
                    for (int c = 0; c < processedImage.channels(); c++) {
                        // Values are read from the unchanged input and capped at 255.
                        pixel[c] = Math.min(pixel[c] * normalizationBrightnessFactor, 255.0);
                    }
                    adjustedImage.put(y, x, pixel);
                }
            }
        }

        return adjustedImage;
    }

    public Mat apply16BitImage(Mat processedImage, double normalizationBrightnessFactor) {
        Mat floatImage = new Mat();
        processedImage.convertTo(floatImage, CvType.CV_32F);
        // The darkest pixel becomes 0 and the brightest becomes 1, so the threshold applies to
        // this stretched range, not to raw input values.
        Core.normalize(floatImage, floatImage, 0, 1, Core.NORM_MINMAX);

        // Threshold of 10 on the 16-bit scale, expressed in the normalized [0, 1] range
        Mat darkMask = new Mat();
        Core.compare(floatImage, new Scalar(10.0 / 65535.0), darkMask, Core.CMP_LE);

        Mat adjustedImage = floatImage.clone();

        for (int y = 0; y < darkMask.rows(); y++) {
            for (int x = 0; x < darkMask.cols(); x++) {
                if (darkMask.get(y, x)[0] == 255) {
                    double[] pixel = adjustedImage.get(y, x);
                    // 1.0 is the top of the normalized range, 65535 once scaled back.
                    pixel[0] = Math.min(pixel[0] * normalizationBrightnessFactor, 1.0);
                    adjustedImage.put(y, x, pixel);
                }
            }
        }

        Mat final16Bit = new Mat();
        // Scaling by 65535 maps 1.0 to 65535. Only channel 0 was adjusted, and the result is
        // single-channel.
        adjustedImage.convertTo(final16Bit, CvType.CV_16UC1, 65535.0);

        return final16Bit;
    }
}
