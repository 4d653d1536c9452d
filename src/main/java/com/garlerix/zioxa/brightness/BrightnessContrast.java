/*
 * Scales each pixel to value*contrast+brightness at the same depth, saturating; e.g. 100 at
 * contrast 1.2 and brightness 10 gives 130.
 */
package com.garlerix.zioxa.brightness;

import org.opencv.core.Mat;

public class BrightnessContrast {
    public Mat apply8BitImage(Mat processedImage, double brightness, double contrast) {
        processedImage.convertTo(processedImage, -1, contrast, brightness);
        return processedImage;
    }

    public Mat apply16BitImage(Mat processedImage, double brightness, double contrast) {

        Mat adjustedImage = new Mat();
        processedImage.convertTo(adjustedImage, -1, contrast, brightness);
        // The passed Mat is released here, so callers must keep only the returned one.
        processedImage.release();  // Free memory
        return adjustedImage;
    }



}
