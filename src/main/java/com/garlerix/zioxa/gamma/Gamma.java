/*
 * Gamma correction for 8-bit and 16-bit OpenCV images. Both methods scale each intensity to 0..1,
 * raise it to the power 1/gammaValue and write the result back into the input Mat.
 */
package com.garlerix.zioxa.gamma;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Gamma {

    public Gamma() {

    }

    public Mat apply8BitImage(Mat processedImage, double gammaValue) {
        // A 256-entry table covers every 8-bit value. With gammaValue 0.9 the exponent is about
        // 1.11, so input 128 maps to about 119, while 0 and 255 stay fixed.
        Mat lookUpTable = new Mat(1, 256, CvType.CV_8UC1);
        double gammaInverse = 1.0 / gammaValue;

        for (int i = 0; i < 256; i++) {
            double gammaCorrectedValue = Math.pow(i / 255.0, gammaInverse) * 255.0;
            lookUpTable.put(0, i, gammaCorrectedValue);
        }
        Core.LUT(processedImage, lookUpTable, processedImage);
        lookUpTable.release();

        return processedImage;
    }

    public Mat apply16BitImage(Mat processedImage, double gammaValue) {
        Mat processedImage32F = new Mat();
        processedImage.convertTo(processedImage32F, CvType.CV_32F, 1.0 / 65535);

        Core.pow(processedImage32F, 1.0 / gammaValue, processedImage32F);

        processedImage32F.convertTo(processedImage, CvType.CV_16UC1, 65535.0);

        // After the power step the result is stretched again so its darkest pixel is 0 and its
        // brightest 65535.
        Core.normalize(processedImage, processedImage, 0, 65535, Core.NORM_MINMAX);

        return processedImage;
    }
}
