/*
 * Three filters are checked against small hand-built frames: edge enhancement is expected to
 * sharpen only a frame with two dark textured regions, bilateral filtering must reject an empty
 * Mat, and pixel normalization at 1.5 must lift a low 16-bit level while leaving others and the
 * input Mat unchanged. darkRegions builds the frames for the edge test.
 */
package com.garlerix.zioxa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlerix.zioxa.bilateral.Bilateral;
import com.garlerix.zioxa.edgeEnhancement.EdgeEnhancement;
import com.garlerix.zioxa.pixelNormalization.PixelNormalization;

import org.junit.jupiter.api.Test;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

/**
 * The rules and branches of the filters that the pipelines rest on.
 */
class FilterRulesTest {
    static {
        // The static block runs when the class is initialized, before any test creates a Mat
        // through the native library.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }

    /**
     * A light frame with the given number of dark, textured regions.
     */
    private static Mat darkRegions(int count) {
        // Region i is a 50 × 80 block at x = 20 + 70i, so region 0 covers x 20..69 and region 1 x
        // 90..139; both fit in the 160 columns.
        Mat image = new Mat(120, 160, CvType.CV_8UC1, new Scalar(200));
        for (int i = 0; i < count; i++) {
            Imgproc.rectangle(image, new Rect(20 + i * 70, 20, 50, 80), new Scalar(60), -1);
            for (int y = 30; y < 90; y += 8) {
                // Lines at level 90 every 8 rows, from y 30 to 86, give each region texture inside
                // its borders.
                Imgproc.line(image, new Point(25 + i * 70, y), new Point(65 + i * 70, y), new Scalar(90));
            }
        }
        return image;
    }

    @Test
    void edgeEnhancementSharpensOnlyWithTwoDarkRegions() {
        EdgeEnhancement edgeEnhancement = new EdgeEnhancement();

        Mat oneRegion = darkRegions(1);
        Mat unsharpened = edgeEnhancement.apply8BitImage(oneRegion, 3, 5);
        // Neither sharpened nor offset: the result is the blurred input.
        assertEquals(0, Core.norm(oneRegion, unsharpened, Core.NORM_INF));

        Mat twoRegions = darkRegions(2);
        Mat sharpened = edgeEnhancement.apply8BitImage(twoRegions, 3, 0);
        Mat inRegions = new Mat();
        // Subtraction on CV_8U saturates at 0, so inRegions keeps only the amounts by which pixels
        // got brighter.
        Core.subtract(sharpened, twoRegions, inRegions);
        // Rect(25, 25, 40, 70) lies inside region 0 and Rect(95, 25, 40, 70) inside region 1, so
        // each region must have been brightened by more than 10 somewhere.
        assertTrue(Core.minMaxLoc(inRegions.submat(new Rect(25, 25, 40, 70))).maxVal > 10);
        assertTrue(Core.minMaxLoc(inRegions.submat(new Rect(95, 25, 40, 70))).maxVal > 10);
    }

    @Test
    void bilateralRejectsAnEmptyMat() {
        assertThrows(IllegalArgumentException.class, () -> new Bilateral().apply8BitImage(new Mat(), 2, 75, 75));
    }

    @Test
    void pixelNormalizationBrightensDarkSixteenBitPixels() {
        Mat input = new Mat(2, 3, CvType.CV_16UC1);
        // 40000 and 65535 exceed the short range, so they are cast to their bit patterns; the
        // CV_16UC1 Mat stores them as unsigned.
        input.put(0, 0, new short[] {0, 8, 100, 20000, (short) 40000, (short) 65535});
        // The clone lets the last assert confirm the input was not modified.
        Mat original = input.clone();

        Mat result = new PixelNormalization().apply16BitImage(input, 1.5);

        short[] pixels = new short[6];
        result.get(0, 0, pixels);
        assertEquals(12, pixels[1]);
        assertEquals(100, pixels[2]);
        assertEquals(20000, pixels[3]);
        // Masking with 0xFFFF reads the signed short as unsigned, since 65535 comes back as -1.
        assertEquals(65535, pixels[5] & 0xFFFF);
        assertEquals(0, Core.norm(original, input, Core.NORM_INF));
    }
}
