/*
 * Sharpens the two largest dark regions of a grayscale image: an inverted Otsu threshold marks
 * dark areas, the two biggest outer contours become a feathered mask, an unsharp mask is computed
 * inside it, and sharpened pixels are alpha-blended back by mask weight before a brightness offset
 * is added. The 16-bit path does the same on a 0..1 float copy, using an 8-bit version only to
 * find contours. Both public methods change the Mat they are given.
 */
package com.garlerix.zioxa.edgeEnhancement;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class EdgeEnhancement {

    public Mat apply8BitImage(Mat processedImage, double edgeSharpeningAmount, double edgeBrightnessOffset) {
        // Pre-process: smooth and binarize (inverted Otsu)
        Imgproc.GaussianBlur(processedImage, processedImage, new Size(5, 5), 0);
        Mat binary = new Mat();
        // Otsu picks the threshold itself, so the 0 is ignored; INV turns pixels darker than it
        // into 255, making dark regions the contours' foreground.
        Imgproc.threshold(processedImage, binary, 0, 255, Imgproc.THRESH_BINARY_INV + Imgproc.THRESH_OTSU);

        // Find contours
        List<MatOfPoint> contours = new ArrayList<>();
        Mat hierarchy = new Mat();
        Imgproc.findContours(binary.clone(), contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);

        // With fewer than two outer regions no mask can be built, so the blurred image is returned
        // as a copy without sharpening.
        if (contours.size() < 2) {
            System.out.println("Not enough contours found.");
            return processedImage.clone();
        }

        // Sort contours by area (descending)
        contours.sort((c1, c2) -> Double.compare(Imgproc.contourArea(c2), Imgproc.contourArea(c1)));
        List<MatOfPoint> largestTwo = contours.subList(0, 2); // Take top 2 lung contours

        // Create mask for both lungs
        Mat lungMask = Mat.zeros(processedImage.size(), CvType.CV_8UC1);
        Imgproc.drawContours(lungMask, largestTwo, -1, new Scalar(255), -1); // Fill both contours
        // Filling (thickness -1) and then blurring feathers the mask edge, so the blend fades in
        // instead of leaving a hard seam.
        Imgproc.GaussianBlur(lungMask, lungMask, new Size(15, 15), 0);

        // Apply unsharp mask to entire lung region
        Mat lungRegion = new Mat();
        processedImage.copyTo(lungRegion, lungMask);

        Mat blurredLung = new Mat();
        Imgproc.GaussianBlur(lungRegion, blurredLung, new Size(5, 5), 1.5);

        Mat unsharpMask = new Mat();
        // In 8 bits the subtraction saturates at 0, so only detail brighter than its blurred
        // neighbourhood is boosted; e.g. pixel 120 over blur 110 with amount 1.5 becomes 135.
        Core.subtract(lungRegion, blurredLung, unsharpMask);

        Mat edgeBoosted = new Mat(); //apply edge sharpening for Both Lungs
        Core.multiply(unsharpMask, new Scalar(edgeSharpeningAmount, edgeSharpeningAmount, edgeSharpeningAmount), edgeBoosted);

        Mat sharpenedLung = new Mat();
        Core.add(lungRegion, edgeBoosted, sharpenedLung);

        Mat blurredMask = new Mat();
        Imgproc.GaussianBlur(lungMask, blurredMask, new Size(7, 7), 0);

        // Alpha blend the sharpened lungs back
        Mat finalResult = processedImage.clone();
        for (int y = 0; y < finalResult.rows(); y++) {
            for (int x = 0; x < finalResult.cols(); x++) {
                double[] maskValue = blurredMask.get(y, x);
                if (maskValue[0] > 0) {
                    double[] original = finalResult.get(y, x);
                    double[] sharp = sharpenedLung.get(y, x);
                    // alpha is the mask weight in 0..1; e.g. mask 51 gives 0.2, so original 100
                    // and sharpened 135 blend to 107.
                    double alpha = maskValue[0] / 255.0;

                    for (int c = 0; c < original.length; c++) {
                        original[c] = (1 - alpha) * original[c] + alpha * sharp[c];
                    }

                    finalResult.put(y, x, original);
                }
            }
        }

        // The offset is added with saturation, so values stay in 0..255.
        Core.add(finalResult, new Scalar(edgeBrightnessOffset, edgeBrightnessOffset, edgeBrightnessOffset), finalResult);
        return finalResult;
    }


    public Mat apply16BitImage(Mat inputImage16Bit, double edgeSharpeningAmount, double brightnessOffset) {
        // The caller's Mat is converted in place to float 0..1, so it no longer holds 16-bit data
        // after this call.
        inputImage16Bit.convertTo(inputImage16Bit, CvType.CV_32FC1, 1.0 / 65535.0);

        Mat processedImage = inputImage16Bit.clone();
        Imgproc.GaussianBlur(processedImage, processedImage, new Size(5, 5), 0);

        Mat processedImage8 = new Mat();
        // Otsu thresholding needs 8-bit input, so the blurred float copy is scaled by 255 for the
        // contour search only; sharpening below uses the unblurred float image.
        processedImage.convertTo(processedImage8, CvType.CV_8UC1, 255.0);

        Mat binary = new Mat();
        Imgproc.threshold(processedImage8, binary, 0, 255, Imgproc.THRESH_BINARY_INV + Imgproc.THRESH_OTSU);

        List<MatOfPoint> contours = new ArrayList<>();
        Mat hierarchy = new Mat();
        Imgproc.findContours(binary.clone(), contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);

        if (contours.size() < 2) {
            System.out.println("Not enough contours found.");
            // Return the unchanged image in 16-bit, like the normal path
            Mat unchanged = new Mat();
            // Scaling back by 65535 gives the fallback the same depth as the normal result.
            inputImage16Bit.convertTo(unchanged, CvType.CV_16UC1, 65535.0);
            return unchanged;
        }

        contours.sort((c1, c2) -> Double.compare(Imgproc.contourArea(c2), Imgproc.contourArea(c1)));
        List<MatOfPoint> largestTwo = contours.subList(0, 2);

        Mat lungMask = Mat.zeros(inputImage16Bit.size(), CvType.CV_8UC1);
        Imgproc.drawContours(lungMask, largestTwo, -1, new Scalar(255), -1);
        Imgproc.GaussianBlur(lungMask, lungMask, new Size(15, 15), 0);

        Mat lungRegion = new Mat();
        inputImage16Bit.copyTo(lungRegion, lungMask);

        Mat blurredLung = new Mat();
        Imgproc.GaussianBlur(lungRegion, blurredLung, new Size(5, 5), 1.5);

        Mat unsharpMask = new Mat();
        // Float subtraction keeps negative detail, so unlike the 8-bit path darker edges are
        // deepened too.
        Core.subtract(lungRegion, blurredLung, unsharpMask);

        Mat edgeBoosted = new Mat();
        Core.multiply(unsharpMask, new Scalar(edgeSharpeningAmount), edgeBoosted);

        Mat sharpenedLung = new Mat();
        Core.add(lungRegion, edgeBoosted, sharpenedLung);

        Mat blurredMask = new Mat();
        Imgproc.GaussianBlur(lungMask, blurredMask, new Size(9, 9), 0);

        Mat finalResult = inputImage16Bit.clone();
        for (int y = 0; y < finalResult.rows(); y++) {
            for (int x = 0; x < finalResult.cols(); x++) {
                double[] maskValue = blurredMask.get(y, x);
                if (maskValue[0] > 0) {
                    double alpha = maskValue[0] / 255.0;
                    double origVal = finalResult.get(y, x)[0];
                    double sharpVal = sharpenedLung.get(y, x)[0];

                    double blendedValue = (1 - alpha) * origVal + alpha * sharpVal;
                    finalResult.put(y, x, new double[]{blendedValue});
                }
            }
        }

        // Dividing by 65535 keeps the offset in 16-bit units; e.g. 655.35 adds 0.01 here, about
        // 655 levels after rescaling.
        Core.add(finalResult, new Scalar(brightnessOffset / 65535.0), finalResult);

        finalResult.convertTo(finalResult, CvType.CV_16UC1, 65535.0);
        return finalResult;
    }


    private Mat applyGammaCorrection(Mat src, double gamma) {
        // The table maps each 8-bit level i to 255*(i/255)^gamma, truncated; e.g. gamma 2 sends
        // 128 to 64.
        Mat lut = new Mat(1, 256, CvType.CV_8UC1);
        for (int i = 0; i < 256; i++) {
            double newValue = Math.pow(i / 255.0, gamma) * 255.0;
            lut.put(0, i, (byte) Math.min(255, Math.max(0, (int) newValue)));
        }
        Mat result = new Mat();
        Core.LUT(src, lut, result);
        return result;
    }
}
