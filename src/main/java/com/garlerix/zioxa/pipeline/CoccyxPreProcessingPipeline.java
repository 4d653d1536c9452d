/*
 * Runs a fixed five-step chain over one Mat: inversion, CLAHE, dehaze, mean filter and unsharp
 * masking, in that order, each step taking the Mat returned by the step before. Both entry points
 * build a fresh PreProcessingOutput, fill it with hard-coded parameters, and read each step's
 * arguments back through its getters. They return that holder with the final Mat attached, so it
 * records the settings that produced the image. Nothing carries over between calls, because every
 * filter object and the holder are created per call.
 */
package com.garlerix.zioxa.pipeline;

import com.garlerix.zioxa.clahe.CLAHE;
import com.garlerix.zioxa.dehaze.Dehaze;
import com.garlerix.zioxa.inversion.Inversion;
import com.garlerix.zioxa.mean.Mean;
import com.garlerix.zioxa.usm.USM;

import org.opencv.core.Mat;

public class CoccyxPreProcessingPipeline {

    /**
     * The 8-bit path calls the apply8BitImage variant of every step. No conversion or
     * normalization happens first, so the Mat reaches inversion with whatever depth and range the
     * caller supplied.
     */
    public PreProcessingOutput process8BitImages(Mat inputImage){
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();

        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        USM usm = new USM();
        CLAHE clahe = new CLAHE();
        Mean mean = new Mean();


        // The holder is filled before any filtering because the step calls below take their
        // arguments from its getters; a getter read before its setter would return whatever
        // default PreProcessingOutput holds.
        preProcessingOutput.setMeanFilterKernelSize(3);
        preProcessingOutput.setBrightnessValue(30);
        preProcessingOutput.setContrastValue(1);
        preProcessingOutput.setClaheClipLimit(7);
        preProcessingOutput.setClaheTilesGridSize(7);
        preProcessingOutput.setGammaValue(1.2);
        // These first USM settings (kernel 5, amount 5) are replaced further down; only the last
        // value set for each field reaches the getter.
        preProcessingOutput.setUsmKernelSize(5);
        preProcessingOutput.setUsmSigma(1);
        preProcessingOutput.setUsmAmount(5);
        preProcessingOutput.setUsmThreshold(0);
        preProcessingOutput.setNormalizationBrightnessFactor(1.5);
        preProcessingOutput.setGammaValue(1.2);
        preProcessingOutput.setEdgeSharpeningAmount(7.0);
        preProcessingOutput.setEdgeBrightnessOffset(5.0);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20);
        preProcessingOutput.setAirlightLowerBound(20);
        preProcessingOutput.setDehazeGammaValue(0.85f);
        // These are the USM values the unsharp step actually reads: kernel 3, sigma 1, amount 3,
        // threshold 0, not the earlier 5/1/5/0.
        preProcessingOutput.setUsmKernelSize(3);
        preProcessingOutput.setUsmSigma(1);
        preProcessingOutput.setUsmAmount(3);
        preProcessingOutput.setUsmThreshold(0);

        Mat outputImage;
        // Inversion runs first on the raw input, so CLAHE and dehaze operate on the inverted
        // image; reassigning outputImage at each step means each later filter sees only the
        // previous filter's result.
        outputImage = inversion.apply8BitImage(inputImage);
        outputImage = clahe.apply8BitImage(outputImage,preProcessingOutput.getClaheClipLimit(),preProcessingOutput.getClaheTilesGridSize());
        // Dehaze receives window sizes 15 and 3, transmission threshold 0.0001, the lower then the
        // upper airlight bound, and gamma 0.85f. Both bounds are 20, so swapping their argument
        // order would not change the call.
        outputImage = dehaze.apply8BitImage(outputImage,preProcessingOutput.getAirlightWindowSize(),preProcessingOutput.getBoundaryWindowSize(),preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(),preProcessingOutput.getAirlightUpperBound(),preProcessingOutput.getDehazeGammaValue());
        outputImage = mean.apply8BitImage(outputImage,preProcessingOutput.getMeanFilterKernelSize());
        outputImage = usm.apply8BitImage(outputImage,preProcessingOutput.getUsmKernelSize(),preProcessingOutput.getUsmSigma(),preProcessingOutput.getUsmAmount(),preProcessingOutput.getUsmThreshold());

        // The final Mat is attached to the same holder that carries the parameters, so the caller
        // gets the image and its settings together.
        preProcessingOutput.setOutputMat(outputImage);
        return preProcessingOutput;
    }

    /**
     * The 16-bit path uses the same parameter values and step order as the 8-bit path and differs
     * only in calling each filter's apply16BitImage variant.
     */
    public PreProcessingOutput process16BitImages(Mat inputImage){
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();

        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        USM usm = new USM();
        CLAHE clahe = new CLAHE();
        Mean mean = new Mean();


        preProcessingOutput.setMeanFilterKernelSize(3);
        preProcessingOutput.setBrightnessValue(30);
        preProcessingOutput.setContrastValue(1);
        preProcessingOutput.setClaheClipLimit(7);
        preProcessingOutput.setClaheTilesGridSize(7);
        preProcessingOutput.setGammaValue(1.2);
        preProcessingOutput.setUsmKernelSize(5);
        preProcessingOutput.setUsmSigma(1);
        preProcessingOutput.setUsmAmount(5);
        preProcessingOutput.setUsmThreshold(0);
        preProcessingOutput.setNormalizationBrightnessFactor(1.5);
        preProcessingOutput.setGammaValue(1.2);
        preProcessingOutput.setEdgeSharpeningAmount(7.0);
        preProcessingOutput.setEdgeBrightnessOffset(5.0);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20);
        preProcessingOutput.setAirlightLowerBound(20);
        preProcessingOutput.setDehazeGammaValue(0.85f);
        preProcessingOutput.setUsmKernelSize(3);
        preProcessingOutput.setUsmSigma(1);
        preProcessingOutput.setUsmAmount(3);
        preProcessingOutput.setUsmThreshold(0);

        Mat outputImage;
        outputImage = inversion.apply16BitImage(inputImage);
        outputImage = clahe.apply16BitImage(outputImage,preProcessingOutput.getClaheClipLimit(),preProcessingOutput.getClaheTilesGridSize());
        outputImage = dehaze.apply16BitImage(outputImage,preProcessingOutput.getAirlightWindowSize(),preProcessingOutput.getBoundaryWindowSize(),preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(),preProcessingOutput.getAirlightUpperBound(),preProcessingOutput.getDehazeGammaValue());
        outputImage = mean.apply16BitImage(outputImage,preProcessingOutput.getMeanFilterKernelSize());
        outputImage = usm.apply16BitImage(outputImage,preProcessingOutput.getUsmKernelSize(),preProcessingOutput.getUsmSigma(),preProcessingOutput.getUsmAmount(),preProcessingOutput.getUsmThreshold());

        preProcessingOutput.setOutputMat(outputImage);
        return preProcessingOutput;
    }

}
