/*
 * Runs a five-step chain on a Mat after min-max normalizing it into a separate Mat of the target
 * depth: brightness/contrast, mean filter, CLAHE, inversion and dehaze, with no sharpening step.
 * Here brightness/contrast and smoothing come before equalization. The 16-bit path differs from
 * the 8-bit one in contrast (1.2 vs 1.05), CLAHE clip limit and tile grid (5 and 1 vs 7 and 7),
 * and dehaze gamma (0.7f vs 0.85f). Each call returns a new PreProcessingOutput with its
 * parameters and the final Mat.
 */
package com.garlerix.zioxa.pipeline;

import com.garlerix.zioxa.brightness.BrightnessContrast;
import com.garlerix.zioxa.clahe.CLAHE;
import com.garlerix.zioxa.dehaze.Dehaze;
import com.garlerix.zioxa.inversion.Inversion;
import com.garlerix.zioxa.mean.Mean;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class KneePreProcessingPipeline {
    static {
        // The library is loaded at class initialization, so OpenCV's native code is available
        // before either method runs.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }

    public KneePreProcessingPipeline() {
    }

    /**
     * Normalization writes into a new Mat, so inputImage itself is not modified by this 8-bit
     * path.
     */
    public PreProcessingOutput process8BitImages(Mat inputImage){
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();

        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        CLAHE clahe = new CLAHE();
        BrightnessContrast brightnessContrast = new BrightnessContrast();
        Mean mean = new Mean();

        // Values are recorded on the holder first because each step below reads its arguments
        // through the getters.
        preProcessingOutput.setBrightnessValue(0);
        preProcessingOutput.setContrastValue(1.05);
        preProcessingOutput.setMeanFilterKernelSize(4);
        preProcessingOutput.setClaheClipLimit(7);
        preProcessingOutput.setClaheTilesGridSize(7);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20);
        preProcessingOutput.setAirlightLowerBound(20);
        preProcessingOutput.setDehazeGammaValue(0.85f);

        Mat outputImage = new Mat();


        // Maps the input's minimum to 0 and its maximum to 255. For example, with an input
        // spanning 0..1023, a pixel of 512 becomes 512·255/1023 ≈ 127.6, stored as 128.
        Core.normalize(inputImage, outputImage, 0,255,Core.NORM_MINMAX, CvType.CV_8UC1  );


        outputImage = brightnessContrast.apply8BitImage(outputImage, preProcessingOutput.getBrightnessValue(), preProcessingOutput.getContrastValue());
        // The mean filter runs after the contrast change and before CLAHE, so equalization sees
        // the smoothed image.
        outputImage = mean.apply8BitImage(outputImage, preProcessingOutput.getMeanFilterKernelSize());
        outputImage = clahe.apply8BitImage(outputImage,preProcessingOutput.getClaheClipLimit(),preProcessingOutput.getClaheTilesGridSize());
        outputImage = inversion.apply8BitImage(outputImage);
        // Dehaze is the last step and works on the inverted image; its result is what the caller
        // receives.
        outputImage = dehaze.apply8BitImage(outputImage,preProcessingOutput.getAirlightWindowSize(),preProcessingOutput.getBoundaryWindowSize(),preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(),preProcessingOutput.getAirlightUpperBound(),preProcessingOutput.getDehazeGammaValue());



        preProcessingOutput.setOutputMat(outputImage);
        return preProcessingOutput;
    }

    /**
     * The 16-bit path normalizes into a new CV_16UC1 Mat over 0..65535 and uses its own contrast,
     * CLAHE and dehaze gamma values, set just below.
     */
    public PreProcessingOutput process16BitImages(Mat inputImage){
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();

        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        CLAHE clahe = new CLAHE();
        BrightnessContrast brightnessContrast = new BrightnessContrast();
        Mean mean = new Mean();

        preProcessingOutput.setBrightnessValue(0);
        preProcessingOutput.setContrastValue(1.2);
        preProcessingOutput.setMeanFilterKernelSize(4);
        preProcessingOutput.setClaheClipLimit(5);
        preProcessingOutput.setClaheTilesGridSize(1);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20);
        preProcessingOutput.setAirlightLowerBound(20);
        preProcessingOutput.setDehazeGammaValue(0.7f);

        Mat outputImage = new Mat();


        Core.normalize(inputImage, outputImage, 0,65535,Core.NORM_MINMAX, CvType.CV_16UC1  );


        outputImage = brightnessContrast.apply16BitImage(outputImage, preProcessingOutput.getBrightnessValue(), preProcessingOutput.getContrastValue());
        outputImage = mean.apply16BitImage(outputImage, preProcessingOutput.getMeanFilterKernelSize());
        outputImage = clahe.apply16BitImage(outputImage,preProcessingOutput.getClaheClipLimit(),preProcessingOutput.getClaheTilesGridSize());
        outputImage = inversion.apply16BitImage(outputImage);
        outputImage = dehaze.apply16BitImage(outputImage,preProcessingOutput.getAirlightWindowSize(),preProcessingOutput.getBoundaryWindowSize(),preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(),preProcessingOutput.getAirlightUpperBound(),preProcessingOutput.getDehazeGammaValue());



        preProcessingOutput.setOutputMat(outputImage);
        return preProcessingOutput;
    }

}
