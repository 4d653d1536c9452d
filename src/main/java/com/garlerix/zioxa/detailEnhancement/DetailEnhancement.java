package com.garlerix.zioxa.detailEnhancement;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class DetailEnhancement {

    /**
     * Kernel side is stackLevels by stackLevels. With sigma 0 it must be positive and odd, or
     * GaussianBlur throws.
     */
    public Mat apply8BitImage(Mat input, double stackLevels, double smoothingFilter) {
        // Step 1: Clone the input image
        Mat processed = input.clone();

        // Step 2: Apply Gaussian Blur to extract low frequencies
        Mat lowFreq = new Mat();
        Imgproc.GaussianBlur(processed, lowFreq, new Size(stackLevels, stackLevels), 0);

        // Step 3: Extract high frequencies (details)
        Mat highFreq = new Mat();
        // On 8-bit data the subtraction saturates, so pixels darker than their blur give 0. Only
        // the bright side of an edge survives.
        Core.subtract(processed, lowFreq, highFreq);

        // Step 4: Enhance details by boosting high frequencies
        Mat enhancedHighFreq = new Mat();
        // Scales by smoothingFilter, takes the absolute value and saturates to 0..255.
        Core.convertScaleAbs(highFreq, enhancedHighFreq, smoothingFilter, 0);

        // Step 5: Merge enhanced details with the original image
        Mat result = new Mat();
        // Half the boosted detail is added back; e.g. pixel 100 with boosted detail 40 gives 120.
        Core.addWeighted(processed, 1.0, enhancedHighFreq, 0.5, 0, result);

        // Step 6: Release temporary matrices to free memory
        lowFreq.release();
        highFreq.release();
        enhancedHighFreq.release();
        processed.release();

        return result;
    }

    public Mat apply16BitImage(Mat input, double stackLevels, double smoothingFilter) {
        // Step 1: Convert 16-bit image to 32-bit float for precision
        Mat inputFloat = new Mat();
        // Float 0..1 keeps detail signed, so negative detail is not lost as in the 8-bit path.
        input.convertTo(inputFloat, CvType.CV_32F, 1.0 / 65535.0);

        // Step 2: Apply Gaussian Blur to extract low frequencies
        Mat lowFreq = new Mat();
        Imgproc.GaussianBlur(inputFloat, lowFreq, new Size(stackLevels, stackLevels), 0);

        // Step 3: Extract high frequencies (details)
        Mat highFreq = new Mat();
        Core.subtract(inputFloat, lowFreq, highFreq);

        // Step 4: Enhance details by boosting high frequencies
        Mat enhancedHighFreq = new Mat();
        // Caps only the upper side at 0.01, about 655 grey levels. Negative detail passes
        // uncapped.
        Core.min(highFreq, new Scalar(0.01), highFreq); // Cap high frequencies at 0.01
        Core.multiply(highFreq, new Scalar(smoothingFilter), enhancedHighFreq);

        // Step 5: Merge enhanced details with the original image
        Mat result = new Mat();
        // 30% of the scaled detail is added. The later conversion saturates the result to
        // 0..65535.
        Core.addWeighted(inputFloat, 1.0, enhancedHighFreq, 0.3, 0, result);

        // Step 6: Convert back to 16-bit
        Mat output16Bit = new Mat();
        result.convertTo(output16Bit, CvType.CV_16UC1, 65535.0);

        // Step 7: Release temporary matrices to free memory
        inputFloat.release();
        lowFreq.release();
        highFreq.release();
        enhancedHighFreq.release();
        result.release();

        return output16Bit;
    }
}
