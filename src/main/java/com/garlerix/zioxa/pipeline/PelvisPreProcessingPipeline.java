/*
 * Applies a five-stage chain to one image, CLAHE then inversion, dehaze, mean filter and detail
 * enhancement, and returns the result with its settings in a PreProcessingOutput. Both methods
 * fill a fresh output object with identical constants and read them back as stage arguments. They
 * differ only in calling the 8-bit or the 16-bit stage variants. Initialising the class loads the
 * OpenCV native library once, before either method can run.
 */
package com.garlerix.zioxa.pipeline;

import com.garlerix.zioxa.clahe.CLAHE;
import com.garlerix.zioxa.dehaze.Dehaze;
import com.garlerix.zioxa.detailEnhancement.DetailEnhancement;
import com.garlerix.zioxa.inversion.Inversion;
import com.garlerix.zioxa.mean.Mean;

import org.opencv.core.Core;
import org.opencv.core.Mat;

public class PelvisPreProcessingPipeline {
    static {
        // Load the OpenCV native library
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
        // This runs once per class initialisation, after loadLibrary succeeds. If loading fails,
        // the UnsatisfiedLinkError propagates from the static initializer, this line is never
        // reached, and later uses of the class fail with NoClassDefFoundError.
        System.out.println("Loaded OpenCV native library: " + Core.NATIVE_LIBRARY_NAME);
    }
    public PreProcessingOutput process8BitImages(Mat inputImage){
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();

        //Initialize processes
        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        CLAHE clahe = new CLAHE();
        Mean mean = new Mean();
        DetailEnhancement detailEnhancement = new DetailEnhancement();

        //Optimum best values
        preProcessingOutput.setClaheClipLimit(7.0);
        preProcessingOutput.setClaheTilesGridSize(7.0);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20.0);
        preProcessingOutput.setAirlightLowerBound(20.0);
        preProcessingOutput.setDehazeGammaValue(0.85F);
        // The mean kernel size is 4.0 here, where the spine pipeline uses 3.0, and it is read back
        // through a getter that returns a boxed Double.
        preProcessingOutput.setMeanFilterKernelSize(4.0);
        preProcessingOutput.setDetailEnhancementKernel(9.0);
        preProcessingOutput.setDetailEnhancementBrightness(8.0);

        //Sequence of processes that will be applied to input image
        Mat outputImage = clahe.apply8BitImage(inputImage, preProcessingOutput.getClaheClipLimit(), preProcessingOutput.getClaheTilesGridSize());
        outputImage = inversion.apply8BitImage(outputImage);
        outputImage = dehaze.apply8BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(), preProcessingOutput.getBoundaryWindowSize(), preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(), preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        outputImage = mean.apply8BitImage(outputImage, preProcessingOutput.getMeanFilterKernelSize());
        outputImage = detailEnhancement.apply8BitImage(outputImage, preProcessingOutput.getDetailEnhancementKernel(), preProcessingOutput.getDetailEnhancementBrightness());
        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }

    /**
     * Mirrors the 8-bit method value for value, so a tuning change must be made in both setter
     * blocks to keep the two paths alike.
     */
    public PreProcessingOutput process16BitImages(Mat inputImage){
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();

        //Initialize processes
        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        CLAHE clahe = new CLAHE();
        Mean mean = new Mean();
        DetailEnhancement detailEnhancement = new DetailEnhancement();

        //Optimum best values
        preProcessingOutput.setClaheClipLimit(7.0);
        preProcessingOutput.setClaheTilesGridSize(7.0);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20.0);
        preProcessingOutput.setAirlightLowerBound(20.0);
        preProcessingOutput.setDehazeGammaValue(0.85F);
        preProcessingOutput.setMeanFilterKernelSize(4.0);
        preProcessingOutput.setDetailEnhancementKernel(9.0);
        preProcessingOutput.setDetailEnhancementBrightness(8.0);

        //Sequence of processes that will be applied to input image
        Mat outputImage = clahe.apply16BitImage(inputImage, preProcessingOutput.getClaheClipLimit(), preProcessingOutput.getClaheTilesGridSize());
        outputImage = inversion.apply16BitImage(outputImage);
        outputImage = dehaze.apply16BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(), preProcessingOutput.getBoundaryWindowSize(), preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(), preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        outputImage = mean.apply16BitImage(outputImage, preProcessingOutput.getMeanFilterKernelSize());
        outputImage = detailEnhancement.apply16BitImage(outputImage, preProcessingOutput.getDetailEnhancementKernel(), preProcessingOutput.getDetailEnhancementBrightness());
        // Only the detail-enhancement result is stored; the intermediate Mats from earlier stages
        // are not kept in the output.
        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }
}
