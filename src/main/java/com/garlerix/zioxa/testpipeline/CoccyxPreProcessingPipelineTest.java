/*
 * Loads one raw frame and sends it through the coccyx pipeline's 8-bit path, with a copy going
 * through its 16-bit path. It writes both results as PNGs under output and prints the threshold
 * held in the 8-bit result.
 */
package com.garlerix.zioxa.testpipeline;

import com.garlerix.zioxa.pipeline.CoccyxPreProcessingPipeline;
import com.garlerix.zioxa.pipeline.PreProcessingOutput;
import com.garlerix.zioxa.utils.RawImageLoader;

import java.io.IOException;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class CoccyxPreProcessingPipelineTest {

    public static void main(String[] args) throws IOException {
        CoccyxPreProcessingPipeline coccyxPreProcessingPipeline = new CoccyxPreProcessingPipeline();
        // The same dimension pair as the first four chest test files.
        Mat input = RawImageLoader.loadRawImage("input/raw/1.raw", 2500, 3052);

        // Cloned first, so the 16-bit run starts from the loaded pixels even though the 8-bit pass
        // inverts its input in place.
        Mat input16Bit = input.clone();

        PreProcessingOutput preProcessingOutput8Bit = coccyxPreProcessingPipeline.process8BitImages(input);

        PreProcessingOutput preProcessingOutput16Bit = coccyxPreProcessingPipeline.process16BitImages(input16Bit);

        Imgcodecs.imwrite("output/object8hand19_05.png", preProcessingOutput8Bit.getOutputMat());
        Imgcodecs.imwrite("output/object16hand19_05noise.png", preProcessingOutput16Bit.getOutputMat());

        // Only the 8-bit result's getUsmThreshold value is printed; the 16-bit result's value is
        // never read.
        System.out.println(" usm threshold " + preProcessingOutput8Bit.getUsmThreshold());


    }
}
