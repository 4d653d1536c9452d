/*
 * Applies an edge-preserving bilateral filter to 8-bit or 16-bit images and returns the filtered
 * result as a new Mat.
 */
package com.garlerix.zioxa.bilateral;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class Bilateral {
    public Mat apply8BitImage(Mat processedImage, int bilateralFilterDiameter, double bilateralFilterSigmaColor, double bilateralFilterSigmaSpace) {
        if (processedImage == null || processedImage.empty()) {
            throw new IllegalArgumentException("Input Mat is empty and could not be processed.");
        }

        // Non-8-bit input is rescaled to 0..255 in place, so the caller's Mat is changed; 8-bit
        // input is cloned instead, leaving the caller's Mat as it was.
        if (processedImage.type() != CvType.CV_8UC1) {
            Core.normalize(processedImage, processedImage, 0, 255, Core.NORM_MINMAX, CvType.CV_8U);
        } else {
            processedImage = processedImage.clone();
        }

        Mat bilateralResult = new Mat();
        Imgproc.bilateralFilter(processedImage, bilateralResult, bilateralFilterDiameter, bilateralFilterSigmaColor, bilateralFilterSigmaSpace);

        return bilateralResult;
    }

    public Mat apply16BitImage(Mat processedImage, int bilateralFilterDiameter, double bilateralFilterSigmaColor, double bilateralFilterSigmaSpace) {
        // Convert to 32-bit float (CV_32F)
        Mat img32f = new Mat();
        // bilateralFilter takes 8-bit or float input, so 16-bit values are mapped to 0..1;
        // sigmaColor is then measured on that scale, e.g. 0.1 spans about 6553 raw levels.
        processedImage.convertTo(img32f, CvType.CV_32F, 1.0 / 65535.0);

        // Apply Bilateral Filter on the 32-bit float image (CV_32F)
        Mat result32f = new Mat();
        Imgproc.bilateralFilter(img32f, result32f, bilateralFilterDiameter, bilateralFilterSigmaColor, bilateralFilterSigmaSpace);

        // Convert back to 16-bit
        Mat result16 = new Mat();
        result32f.convertTo(result16, CvType.CV_16U, 65535.0);

        return result16;
    }


}
