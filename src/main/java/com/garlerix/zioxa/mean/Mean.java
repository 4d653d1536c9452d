/*
 * Averages each pixel over a kernelSize × kernelSize box with Imgproc.blur. The 8-bit method
 * returns a new Mat and leaves its input alone, while the 16-bit method overwrites its input.
 */
package com.garlerix.zioxa.mean;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class Mean {

    public Mean(){}

    public Mat apply8BitImage(Mat processedImage, double kernelSize) {
        Mat meanFilter8BitImage = new Mat();
        Imgproc.blur(processedImage, meanFilter8BitImage, new Size(kernelSize, kernelSize));

        return meanFilter8BitImage;

    }

    public Mat apply16BitImage(Mat processedImage, double kernelSize) {

        Imgproc.blur(processedImage, processedImage, new Size(kernelSize, kernelSize));

        return processedImage;

    }
}
