/*
 * Runs the abdomen pre-processing pipeline over four raw test images through both its 8-bit and
 * 16-bit paths, and writes each result as a PNG. Each raw file is loaded once and cloned for the
 * 16-bit pass. The original then goes through process8BitImages and the clone through
 * process16BitImages, and each returned PreProcessingOutput supplies the Mat to save. Outputs keep
 * the input's file number, under output/test/8Bit/abdomen and output/test/16Bit/abdomen.
 */
package com.garlerix.zioxa.testpipeline;

import com.garlerix.zioxa.pipeline.AbdomenPreProcessingPipeline;
import com.garlerix.zioxa.pipeline.PreProcessingOutput;
import com.garlerix.zioxa.utils.RawImageLoader;

import java.io.IOException;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class AbdomenPreProcessingPipelineTest {
    static {
        // The OpenCV native library must be loaded before any Mat is created or any OpenCV call is
        // made; otherwise those calls fail with an UnsatisfiedLinkError.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }

    public static void main(String[] args) throws IOException {
        AbdomenPreProcessingPipeline abdomenPreProcessingPipeline = new AbdomenPreProcessingPipeline();

        // Paths are relative to the working directory, and the first three images share one pair
        // of dimensions passed to the loader.
        Mat input8Bit1 = RawImageLoader.loadRawImage("input/test/abdomen/1.raw", 2500, 3052);
        Mat input8Bit2 = RawImageLoader.loadRawImage("input/test/abdomen/2.raw", 2500, 3052);
        Mat input8Bit3 = RawImageLoader.loadRawImage("input/test/abdomen/3.raw", 2500, 3052);
        // Image 4 is loaded with different dimensions from the other three.
        Mat input8Bit4 = RawImageLoader.loadRawImage("input/test/abdomen/4.raw", 2539, 3050);

        // The clones are taken before the 8-bit pass, so the 16-bit pass works on its own copies
        // even if process8BitImages changes its argument in place.
        Mat input16Bit1 = input8Bit1.clone();
        Mat input16Bit2 = input8Bit2.clone();
        Mat input16Bit3 = input8Bit3.clone();
        Mat input16Bit4 = input8Bit4.clone();

        PreProcessingOutput preProcessingOutput8Bit1 = abdomenPreProcessingPipeline.process8BitImages(input8Bit1);
        PreProcessingOutput preProcessingOutput8Bit2 = abdomenPreProcessingPipeline.process8BitImages(input8Bit2);
        PreProcessingOutput preProcessingOutput8Bit3 = abdomenPreProcessingPipeline.process8BitImages(input8Bit3);
        PreProcessingOutput preProcessingOutput8Bit4 = abdomenPreProcessingPipeline.process8BitImages(input8Bit4);

        Imgcodecs.imwrite("output/test/8Bit/abdomen/1.png", preProcessingOutput8Bit1.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/abdomen/2.png", preProcessingOutput8Bit2.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/abdomen/3.png", preProcessingOutput8Bit3.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/abdomen/4.png", preProcessingOutput8Bit4.getOutputMat());

        PreProcessingOutput preProcessingOutput16Bit1 = abdomenPreProcessingPipeline.process16BitImages(input16Bit1);
        PreProcessingOutput preProcessingOutput16Bit2 = abdomenPreProcessingPipeline.process16BitImages(input16Bit2);
        PreProcessingOutput preProcessingOutput16Bit3 = abdomenPreProcessingPipeline.process16BitImages(input16Bit3);
        PreProcessingOutput preProcessingOutput16Bit4 = abdomenPreProcessingPipeline.process16BitImages(input16Bit4);

        Imgcodecs.imwrite("output/test/16Bit/abdomen/1.png", preProcessingOutput16Bit1.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/abdomen/2.png", preProcessingOutput16Bit2.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/abdomen/3.png", preProcessingOutput16Bit3.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/abdomen/4.png", preProcessingOutput16Bit4.getOutputMat());
    }
}
