/*
 * Inverts intensities in place with a bitwise NOT, which on unsigned pixels turns each value v
 * into 255 − v (8-bit) or 65535 − v (16-bit).
 */
package com.garlerix.zioxa.inversion;

import org.opencv.core.Core;
import org.opencv.core.Mat;

public class Inversion {

    public Inversion(){}

    public Mat apply8BitImage(Mat processedImage) {

        Core.bitwise_not(processedImage, processedImage);

        return processedImage;

    }

    public Mat apply16BitImage(Mat processedImage) {

        Core.bitwise_not(processedImage, processedImage);

        return processedImage;

    }
}
