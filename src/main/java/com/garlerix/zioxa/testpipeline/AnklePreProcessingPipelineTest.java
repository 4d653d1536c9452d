/*
 * Runs the ankle pre-processing pipeline on two raw test images through both the 8-bit and 16-bit
 * paths and saves each result as a PNG. It follows the same load, clone, process and write order
 * as the abdomen test.
 */
package com.garlerix.zioxa.testpipeline;

import com.garlerix.zioxa.pipeline.AnklePreProcessingPipeline;
import com.garlerix.zioxa.pipeline.PreProcessingOutput;
import com.garlerix.zioxa.utils.RawImageLoader;

import java.io.IOException;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class AnklePreProcessingPipelineTest {
    static {
        // Loads OpenCV's native code before the first Mat is made.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }

    public static void main(String[] args) throws IOException {
        AnklePreProcessingPipeline anklePreProcessingPipeline = new AnklePreProcessingPipeline();

        Mat input8Bit1 = RawImageLoader.loadRawImage("input/test/ankle/1.raw", 2500, 3052);
        Mat input8Bit2 = RawImageLoader.loadRawImage("input/test/ankle/2.raw", 2500, 3052);

        // Separate copies for the 16-bit pass, taken before process8BitImages can touch the
        // originals.
        Mat input16Bit1 = input8Bit1.clone();
        Mat input16Bit2 = input8Bit2.clone();

        PreProcessingOutput preProcessingOutput8Bit1 = anklePreProcessingPipeline.process8BitImages(input8Bit1);
        PreProcessingOutput preProcessingOutput8Bit2 = anklePreProcessingPipeline.process8BitImages(input8Bit2);

        Imgcodecs.imwrite("output/test/8Bit/ankle/1.png", preProcessingOutput8Bit1.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/ankle/2.png", preProcessingOutput8Bit2.getOutputMat());

        PreProcessingOutput preProcessingOutput16Bit1 = anklePreProcessingPipeline.process16BitImages(input16Bit1);
        PreProcessingOutput preProcessingOutput16Bit2 = anklePreProcessingPipeline.process16BitImages(input16Bit2);

        // Outputs keep the input's file number, under output/test/16Bit/ankle here and
        // output/test/8Bit/ankle above.
        Imgcodecs.imwrite("output/test/16Bit/ankle/1.png", preProcessingOutput16Bit1.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/ankle/2.png", preProcessingOutput16Bit2.getOutputMat());
    }
}
