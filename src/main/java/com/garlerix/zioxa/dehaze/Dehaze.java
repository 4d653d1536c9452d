package com.garlerix.zioxa.dehaze;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Boundary-constraint dehazing on one grey channel. Both paths work in floating point on the
 * 0..255 scale, so the airlight bounds mean the same at both depths.
 */
public class Dehaze {

    /**
     * Returns a new CV_8UC1 Mat. Input other than CV_8UC1 is first min-max stretched to 0..255 into
     * a copy, so the caller's Mat is left as it was.
     */
    public Mat apply8BitImage(Mat processedImage, int airlightWindowSize, int boundaryWindowSize, double transmissionThreshold, double airlightLowerBound, double airlightUpperBound, double dehazeGammaValue) {
        Mat image8 = processedImage;
        if (processedImage.type() != CvType.CV_8UC1) {
            image8 = new Mat();
            Core.normalize(processedImage, image8, 0, 255, Core.NORM_MINMAX, CvType.CV_8U);
        }
        Mat image = new Mat();
        image8.convertTo(image, CvType.CV_32F);

        Mat recovered = dehaze(image, airlightWindowSize, boundaryWindowSize, transmissionThreshold, airlightLowerBound, airlightUpperBound, dehazeGammaValue);
        Mat result = new Mat();
        // Values outside 0..255 saturate.
        recovered.convertTo(result, CvType.CV_8U);
        return result;
    }

    /**
     * Returns a new CV_16UC1 Mat: 0..65535 is scaled to 0..255, dehazed, and scaled back.
     */
    public Mat apply16BitImage(Mat processedImage, int airlightWindowSize, int boundaryWindowSize, double transmissionThreshold, double airlightLowerBound, double airlightUpperBound, double dehazeGammaValue) {
        Mat image = new Mat();
        processedImage.convertTo(image, CvType.CV_32F, 255.0 / 65535.0);

        Mat recovered = dehaze(image, airlightWindowSize, boundaryWindowSize, transmissionThreshold, airlightLowerBound, airlightUpperBound, dehazeGammaValue);
        Mat result = new Mat();
        recovered.convertTo(result, CvType.CV_16U, 65535.0 / 255.0);
        return result;
    }

    /**
     * Takes a CV_32F image on the 0..255 scale and returns the recovered CV_32F image.
     */
    private Mat dehaze(Mat image, int airlightWindowSize, int boundaryWindowSize, double transmissionThreshold, double airlightLowerBound, double airlightUpperBound, double dehazeGammaValue) {
        // Airlight: the largest value of the dark channel, the minimum over each window.
        Mat darkChannel = new Mat();
        Imgproc.erode(image, darkChannel, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(airlightWindowSize, airlightWindowSize)));
        double airlight = Core.minMaxLoc(darkChannel).maxVal;

        // Boundary constraint: t_b = max((A - I) / (A - lower), (I - A) / (upper - A)). A bound
        // equal to A gives no constraint and its term is left out; with both left out t_b is 1.
        boolean unconstrained = airlight == airlightLowerBound && airlight == airlightUpperBound;
        Mat transmission = new Mat(image.size(), CvType.CV_32F, new Scalar(unconstrained ? 1.0 : Double.NEGATIVE_INFINITY));
        if (airlight != airlightLowerBound) {
            Mat lowerTerm = new Mat();
            image.convertTo(lowerTerm, -1, -1.0 / (airlight - airlightLowerBound), airlight / (airlight - airlightLowerBound));
            Core.max(transmission, lowerTerm, transmission);
        }
        if (airlight != airlightUpperBound) {
            Mat upperTerm = new Mat();
            image.convertTo(upperTerm, -1, 1.0 / (airlightUpperBound - airlight), -airlight / (airlightUpperBound - airlight));
            Core.max(transmission, upperTerm, transmission);
        }
        Core.min(transmission, new Scalar(1.0), transmission);
        Imgproc.morphologyEx(transmission, transmission, Imgproc.MORPH_CLOSE,
                Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(boundaryWindowSize, boundaryWindowSize)));

        // t = max(|t_b|, threshold) ^ gamma, so t never reaches 0.
        Core.absdiff(transmission, new Scalar(0), transmission);
        Core.max(transmission, new Scalar(transmissionThreshold), transmission);
        Core.pow(transmission, dehazeGammaValue, transmission);

        // J = (I - A) / t + A
        Mat recovered = new Mat();
        Core.subtract(image, new Scalar(airlight), recovered);
        Core.divide(recovered, transmission, recovered);
        Core.add(recovered, new Scalar(airlight), recovered);
        return recovered;
    }
}
