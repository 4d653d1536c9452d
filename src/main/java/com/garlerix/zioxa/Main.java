/*
 * Loads a raw image, runs TspinePreProcessingPipeline on it twice, once on the full-depth Mat and
 * once on a min-max-scaled 8-bit copy, and writes each pipeline's output Mat to a PNG under
 * output/.
 */
package com.garlerix.zioxa;

import com.garlerix.zioxa.pipeline.PreProcessingOutput;
import com.garlerix.zioxa.pipeline.TspinePreProcessingPipeline;
import com.garlerix.zioxa.utils.RawImageLoader;

import java.io.IOException;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main {
    static Logger logger;
    static {
        // The OpenCV native library must be loaded before any Mat is built, so it runs in the
        // static block ahead of main.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
        logger = LoggerFactory.getLogger(Main.class);
    }
    public static void main(String[] args) throws IOException {
        logger.info("Started main method");
        TspinePreProcessingPipeline tspinePreProcessingPipeline = new TspinePreProcessingPipeline();
        // Load the raw image as a mat
        Mat input = RawImageLoader.loadRawImage("input/raw/1.raw", 2500, 3052);
        // The 8-bit copy is cloned before either pipeline runs, so it is scaled from the raw
        // pixels whatever process16BitImages later does to input.
        Mat input8Bit = input.clone();
        Core.normalize(input8Bit, input8Bit, 0, 255, Core.NORM_MINMAX, CvType.CV_8U);
        input8Bit.convertTo(input8Bit, CvType.CV_8UC1);

        PreProcessingOutput preProcessingOutput16Bit = tspinePreProcessingPipeline.process16BitImages(input);
        PreProcessingOutput preProcessingOutput8Bit = tspinePreProcessingPipeline.process8BitImages(input8Bit);

        Mat result = preProcessingOutput16Bit.getOutputMat();
        Mat result8Bit = preProcessingOutput8Bit.getOutputMat();

        // Save the result
        Imgcodecs.imwrite("output/5objecttspineimage16Bit.png", result);

        Imgcodecs.imwrite("output/5objecttspineimage8Bit.png", result8Bit);

    }
}
