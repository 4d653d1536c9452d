/*
 * Runs OpenCV contrast-limited adaptive histogram equalization in place on the given Mat with a
 * square tile grid and returns that same Mat; both methods do the same work.
 */
package com.garlerix.zioxa.clahe;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class CLAHE {
    static {
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }
    public Mat apply8BitImage(Mat processedImage, double claheClipLimit, double claheTilesGridSize) {
        // A new CLAHE object is built on each call; a grid size of 8 tiles the image 8x8.
        org.opencv.imgproc.CLAHE clahe =
                Imgproc.createCLAHE(claheClipLimit, new Size(claheTilesGridSize, claheTilesGridSize));
        clahe.apply(processedImage, processedImage);
        return processedImage;
    }

    public Mat apply16BitImage(Mat processedImage, double claheClipLimit, double claheTilesGridSize) {
        org.opencv.imgproc.CLAHE clahe =
                Imgproc.createCLAHE(claheClipLimit, new Size(claheTilesGridSize, claheTilesGridSize));
        clahe.apply(processedImage, processedImage);
        return processedImage;
    }
}
