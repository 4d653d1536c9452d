/*
 * Dehaze is driven through both public entry points on synthetic images: a striped scene behind a
 * uniform veil must gain contrast at 8 and 16 bits, 16-bit input to the 8-bit path must be
 * stretched rather than saturated, and an airlight equal to both bounds must return the input
 * exactly. Dehaze has no fields, so one instance serves every test.
 */
package com.garlerix.zioxa.dehaze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

class DehazeTest {
    static {
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }

    private final Dehaze dehaze = new Dehaze();

    /**
     * A scene J of dark and light bars seen through a constant veil: I = J t + A (1 - t), with
     * t = 0.5 and A = 230, on the 0..255 scale times the given factor.
     */
    private static Mat hazyImage(int type, double scale) {
        // Four 20-wide bars at level 40 on a 180 background fill half the columns.
        Mat scene = new Mat(120, 160, CvType.CV_32F, new Scalar(180));
        for (int x = 0; x < 160; x += 40) {
            Imgproc.rectangle(scene, new Rect(x, 0, 20, 120), new Scalar(40), -1);
        }
        Mat hazy = new Mat();
        // At scale 1, scene level 180 becomes 205 and 40 becomes 135, giving a hazy standard
        // deviation of 35.
        scene.convertTo(hazy, type, 0.5 * scale, 230 * 0.5 * scale);
        return hazy;
    }

    private static double contrast(Mat image, double scale) {
        MatOfDouble mean = new MatOfDouble();
        MatOfDouble stdDev = new MatOfDouble();
        Core.meanStdDev(image, mean, stdDev);
        // Dividing by the scale puts 8-bit and 16-bit deviations on the same 0..255 footing.
        return stdDev.get(0, 0)[0] / scale;
    }

    @Test
    void raisesContrastAtBothDepths() {
        Mat hazy8 = hazyImage(CvType.CV_8UC1, 1);
        // The 15-pixel window is narrower than the 20-pixel light stripes, so the airlight is 205;
        // with both bounds at 20 each term is (205 − I)/185, so stripes at 135 get t ≈ 0.38, about
        // 0.44 after gamma 0.85, and fall to about 45 while the light stripes stay at 205.
        Mat clear8 = dehaze.apply8BitImage(hazy8, 15, 3, 0.0001, 20, 20, 0.85);
        assertEquals(CvType.CV_8UC1, clear8.type());
        assertTrue(contrast(clear8, 1) > contrast(hazy8, 1) * 1.2);

        // 257 × 255 = 65535, so after the 16-bit path's scaling it sees the same 0..255 levels as
        // the 8-bit case.
        Mat hazy16 = hazyImage(CvType.CV_16UC1, 257);
        Mat clear16 = dehaze.apply16BitImage(hazy16, 15, 3, 0.0001, 20, 20, 0.85);
        assertEquals(CvType.CV_16UC1, clear16.type());
        assertTrue(contrast(clear16, 257) > contrast(hazy16, 257) * 1.2);
    }

    @Test
    void stretchesSixteenBitInputToTheEightBitPath() {
        // Levels 1000..3000 would all saturate to 255 if cast to 8 bits unstretched.
        Mat input = new Mat(60, 60, CvType.CV_16UC1, new Scalar(1000));
        Imgproc.rectangle(input, new Rect(0, 0, 30, 60), new Scalar(3000), -1);

        Mat result = dehaze.apply8BitImage(input, 15, 3, 0.0001, 20, 20, 0.85);

        assertEquals(CvType.CV_8UC1, result.type());
        assertTrue(Core.minMaxLoc(result).minVal < 128);
    }

    @Test
    void airlightEqualToTheBoundsLeavesTheImageAsItIs() {
        // Specks narrower than the window vanish from the dark channel, so the airlight is 20.
        Mat input = new Mat(60, 60, CvType.CV_8UC1, new Scalar(20));
        Imgproc.rectangle(input, new Rect(10, 10, 3, 3), new Scalar(200), -1);
        Imgproc.rectangle(input, new Rect(40, 30, 2, 2), new Scalar(5), -1);

        Mat result = dehaze.apply8BitImage(input, 15, 3, 0.0001, 20, 20, 0.85);

        // Airlight 20 equals both bounds, so transmission is 1 everywhere and (I − 20)/1 + 20
        // returns every pixel, specks included.
        assertEquals(0, Core.norm(input, result, Core.NORM_INF));
    }
}
