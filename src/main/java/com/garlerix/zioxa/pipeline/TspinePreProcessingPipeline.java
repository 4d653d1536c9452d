/*
 * Runs an image through CLAHE, inversion, dehazing, mean filtering and detail enhancement in that
 * fixed order, with one method for 8-bit and one for 16-bit input. Each method writes its preset
 * into a new PreProcessingOutput, passes the getters to the stages, chains each stage's returned
 * Mat into the next, and stores the last Mat in the same object it returns. Nothing is caught, so
 * a failing stage throws to the caller.
 */
package com.garlerix.zioxa.pipeline;

import com.garlerix.zioxa.clahe.CLAHE;
import com.garlerix.zioxa.dehaze.Dehaze;
import com.garlerix.zioxa.detailEnhancement.DetailEnhancement;
import com.garlerix.zioxa.inversion.Inversion;
import com.garlerix.zioxa.mean.Mean;

import org.opencv.core.Mat;

public class TspinePreProcessingPipeline {

    //8-bit input processing function
    public PreProcessingOutput process8BitImages(Mat inputImage) {

        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();
        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        CLAHE clahe = new CLAHE();
        Mean mean = new Mean();
        DetailEnhancement detailEnhancement = new DetailEnhancement();

        preProcessingOutput.setClaheClipLimit(7.0);
        preProcessingOutput.setClaheTilesGridSize(7.0);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20.0);
        preProcessingOutput.setAirlightLowerBound(20.0);
        preProcessingOutput.setDehazeGammaValue(0.75f);
        // Mean kernel is 4.0 here versus 6.0 in the 16-bit method; every other value in the preset
        // matches.
        preProcessingOutput.setMeanFilterKernelSize(4.0);
        preProcessingOutput.setDetailEnhancementKernel(9.0);
        preProcessingOutput.setDetailEnhancementBrightness(8.0);

        // CLAHE reads the caller's Mat directly, with no range normalization first, at clip limit
        // 7 and grid 7, and it runs before inversion.
        Mat outputImage = clahe.apply8BitImage(inputImage, preProcessingOutput.getClaheClipLimit(),
                preProcessingOutput.getClaheTilesGridSize());
        outputImage= inversion.apply8BitImage(outputImage);
        // The dehaze preset matches the shoulder pipeline's: windows 15 and 3, threshold 0.0001,
        // both airlight bounds 20.0, and gamma 0.75.
        outputImage = dehaze.apply8BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(),
                preProcessingOutput.getBoundaryWindowSize(),
                preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(),
                preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        outputImage = mean.apply8BitImage(outputImage, preProcessingOutput.getMeanFilterKernelSize());
        // Kernel 9 and brightness 8.0; this last stage's result is the image that is stored and
        // returned.
        outputImage = detailEnhancement.apply8BitImage(outputImage, preProcessingOutput.getDetailEnhancementKernel(),
                preProcessingOutput.getDetailEnhancementBrightness());

        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }

    //16-bit input processing function
    public PreProcessingOutput process16BitImages(Mat inputImage) {

        // Mirrors the 8-bit method, using the 16-bit stage variants and a mean kernel of 6.0.
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();
        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        CLAHE clahe = new CLAHE();
        Mean mean = new Mean();
        DetailEnhancement detailEnhancement = new DetailEnhancement();

        preProcessingOutput.setClaheClipLimit(7.0);
        preProcessingOutput.setClaheTilesGridSize(7.0);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20.0);
        preProcessingOutput.setAirlightLowerBound(20.0);
        preProcessingOutput.setDehazeGammaValue(0.75f);
        preProcessingOutput.setMeanFilterKernelSize(6.0);
        preProcessingOutput.setDetailEnhancementKernel(9.0);
        preProcessingOutput.setDetailEnhancementBrightness(8.0);

        // As in the 8-bit method, the raw input goes straight into CLAHE and is only inverted
        // afterwards.
        Mat outputImage = clahe.apply16BitImage(inputImage, preProcessingOutput.getClaheClipLimit(),
                preProcessingOutput.getClaheTilesGridSize());
        outputImage= inversion.apply16BitImage(outputImage);
        outputImage = dehaze.apply16BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(),
                preProcessingOutput.getBoundaryWindowSize(),
                preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(),
                preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        outputImage = mean.apply16BitImage(outputImage, preProcessingOutput.getMeanFilterKernelSize());
        outputImage = detailEnhancement.apply16BitImage(outputImage, preProcessingOutput.getDetailEnhancementKernel(),
                preProcessingOutput.getDetailEnhancementBrightness());

        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }
}
