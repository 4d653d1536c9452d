/*
 * A parameterized test runs each of the thirteen body-part pipelines at both bit depths on one
 * synthetic image and checks that the output keeps the input's size and type and shows the two
 * bright regions darker than the body strip between them. pipelines supplies each name with its
 * 8-bit and 16-bit method references, bodyImage draws the scene, and assertInverted holds the
 * checks. Each path receives a clone, so a pipeline that changes its input cannot alter the Mat
 * used for the size check.
 */
package com.garlerix.zioxa.pipeline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

class PreProcessingPipelinesTest {
    static {
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }

    // Inside the two bright regions, and a strip of body between them.
    private static final Rect LEFT_REGION = new Rect(55, 60, 20, 40);
    /**
     * LEFT_REGION spans x 55..74, y 60..99, inside the left ellipse (x 47..83, y 45..115);
     * RIGHT_REGION mirrors it about x = 100.
     */
    private static final Rect RIGHT_REGION = new Rect(125, 60, 20, 40);
    /**
     * BODY spans x 92..107, between the bright ellipses (which end at x 83 and start at x 117), so
     * it holds only the body level 110.
     */
    private static final Rect BODY = new Rect(92, 50, 16, 60);

    /**
     * Each entry creates separate pipeline instances for the two paths, and the method references
     * are bound to those instances.
     */
    static Stream<Arguments> pipelines() {
        return Stream.of(
                pipeline("Abdomen", new AbdomenPreProcessingPipeline()::process8BitImages, new AbdomenPreProcessingPipeline()::process16BitImages),
                pipeline("Ankle", new AnklePreProcessingPipeline()::process8BitImages, new AnklePreProcessingPipeline()::process16BitImages),
                pipeline("Chest", new ChestPreProcessingPipeline()::process8BitImages, new ChestPreProcessingPipeline()::process16BitImages),
                pipeline("Coccyx", new CoccyxPreProcessingPipeline()::process8BitImages, new CoccyxPreProcessingPipeline()::process16BitImages),
                pipeline("Cspine", new CspinePreProcessingPipeline()::process8BitImages, new CspinePreProcessingPipeline()::process16BitImages),
                pipeline("Hand", new HandPreProcessingPipeline()::process8BitImages, new HandPreProcessingPipeline()::process16BitImages),
                pipeline("Knee", new KneePreProcessingPipeline()::process8BitImages, new KneePreProcessingPipeline()::process16BitImages),
                pipeline("Lspine", new LspinePreProcessingPipeline()::process8BitImages, new LspinePreProcessingPipeline()::process16BitImages),
                pipeline("Mandible", new MandiblePreProcessingPipeline()::process8BitImages, new MandiblePreProcessingPipeline()::process16BitImages),
                pipeline("Pelvis", new PelvisPreProcessingPipeline()::process8BitImages, new PelvisPreProcessingPipeline()::process16BitImages),
                pipeline("Shoulder", new ShoulderPreProcessingPipeline()::process8BitImages, new ShoulderPreProcessingPipeline()::process16BitImages),
                pipeline("Skull", new SkullPreProcessingPipeline()::process8BitImages, new SkullPreProcessingPipeline()::process16BitImages),
                pipeline("Tspine", new TspinePreProcessingPipeline()::process8BitImages, new TspinePreProcessingPipeline()::process16BitImages));
    }

    private static Arguments pipeline(String name, Function<Mat, PreProcessingOutput> path8Bit, Function<Mat, PreProcessingOutput> path16Bit) {
        return Arguments.of(name, path8Bit, path16Bit);
    }

    /**
     * A 200 x 160 image: a dark margin, a mid-grey body and two bright regions, at the given scale.
     */
    private static Mat bodyImage(int type, double scale) {
        // The Mat has 160 rows and 200 columns: a margin at 20, a body at 110, bright regions at
        // 220 and cores at 235, each times the scale.
        Mat image = new Mat(160, 200, type, new Scalar(20 * scale));
        Imgproc.ellipse(image, new Point(100, 80), new Size(85, 70), 0, 0, 360, new Scalar(110 * scale), -1);
        Imgproc.ellipse(image, new Point(65, 80), new Size(18, 35), 0, 0, 360, new Scalar(220 * scale), -1);
        Imgproc.ellipse(image, new Point(135, 80), new Size(18, 35), 0, 0, 360, new Scalar(220 * scale), -1);
        // Each core is a 10 × 30 block inset 5 pixels into its region, so the checked region mixes
        // levels 220 and 235.
        Imgproc.rectangle(image, new Rect(LEFT_REGION.x + 5, LEFT_REGION.y + 5, 10, 30), new Scalar(235 * scale), -1);
        Imgproc.rectangle(image, new Rect(RIGHT_REGION.x + 5, RIGHT_REGION.y + 5, 10, 30), new Scalar(235 * scale), -1);
        return image;
    }

    private static void assertInverted(Mat input, Mat output, int type) {
        assertEquals(input.size(), output.size());
        assertEquals(type, output.type());
        // Core.mean returns per-channel means, and val[0] is the only channel here.
        double body = Core.mean(output.submat(BODY)).val[0];
        assertTrue(Core.mean(output.submat(LEFT_REGION)).val[0] < body, "left region not darker than body");
        assertTrue(Core.mean(output.submat(RIGHT_REGION)).val[0] < body, "right region not darker than body");
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("pipelines")
    void bothPathsKeepSizeAndTypeAndInvert(String name, Function<Mat, PreProcessingOutput> path8Bit, Function<Mat, PreProcessingOutput> path16Bit) {
        Mat input8 = bodyImage(CvType.CV_8UC1, 1);
        // The input keeps its size for the comparison because only the clone goes to the pipeline.
        assertInverted(input8, path8Bit.apply(input8.clone()).getOutputMat(), CvType.CV_8UC1);

        // With scale 257 the levels span the 16-bit range: 20 becomes 5140 and 235 becomes 60395.
        Mat input16 = bodyImage(CvType.CV_16UC1, 257);
        assertInverted(input16, path16Bit.apply(input16.clone()).getOutputMat(), CvType.CV_16UC1);
    }
}
