/*
 * Runs an image through a fixed chain of filters, with one method for 8-bit and one for 16-bit
 * input. Each method writes a parameter preset into a fresh PreProcessingOutput, reads the values
 * back as stage arguments, passes one Mat from stage to stage, and stores the last Mat in that
 * same object. Every stage has its own try block, so a failing stage prints its stack trace and
 * the chain continues from the previous stage's image.
 */
package com.garlerix.zioxa.pipeline;

import com.garlerix.zioxa.brightness.BrightnessContrast;
import com.garlerix.zioxa.clahe.CLAHE;
import com.garlerix.zioxa.dehaze.Dehaze;
import com.garlerix.zioxa.detailEnhancement.DetailEnhancement;
import com.garlerix.zioxa.inversion.Inversion;
import com.garlerix.zioxa.mean.Mean;
import com.garlerix.zioxa.pixelNormalization.PixelNormalization;

import org.opencv.core.Core;
import org.opencv.core.Mat;

/**
 * Holds no fields; each call builds its own filter objects and output object.
 */
public class ShoulderPreProcessingPipeline {

    static {
        // Loads the OpenCV native library once, at class initialization, before any Core or Mat
        // call in this class can run.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }

    //8-bit input processing function
    public PreProcessingOutput process8BitImages(Mat inputImage) {

        // The output object is both the parameter store the stages read and the result returned,
        // so the caller gets the final image along with the values the object holds at the end.
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();
        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        CLAHE clahe = new CLAHE();
        BrightnessContrast brightnessContrast = new BrightnessContrast();
        Mean mean = new Mean();
        DetailEnhancement detailEnhancement = new DetailEnhancement();
        PixelNormalization pixelNormalization = new PixelNormalization();

        // Starts as the caller's own Mat; if every stage throws, that same Mat is returned.
        Mat outputImage = inputImage;

        try {
            preProcessingOutput.setAirlightWindowSize(15);
            preProcessingOutput.setBoundaryWindowSize(3);
            preProcessingOutput.setTransmissionThreshold(0.0001);
            preProcessingOutput.setAirlightUpperBound(20.0);
            preProcessingOutput.setAirlightLowerBound(20.0);
            preProcessingOutput.setDehazeGammaValue(0.75);
            preProcessingOutput.setClaheClipLimit(30.0);
            preProcessingOutput.setClaheTilesGridSize(2.0);
            preProcessingOutput.setBrightnessValue(50.0);
            preProcessingOutput.setContrastValue(1.0);
            preProcessingOutput.setMeanFilterKernelSize(5.0);
            preProcessingOutput.setDetailEnhancementKernel(9.0);
            preProcessingOutput.setDetailEnhancementBrightness(8.0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The first CLAHE pass uses the strong preset, clip limit 30 and grid 2, and runs
            // before inversion, on the original intensities.
            outputImage = clahe.apply8BitImage(outputImage, preProcessingOutput.getClaheClipLimit(),
                    preProcessingOutput.getClaheTilesGridSize());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Kernel size 5; the same Mean instance and size are used again after dehazing.
            outputImage = mean.apply8BitImage(outputImage, preProcessingOutput.getMeanFilterKernelSize());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            outputImage = inversion.apply8BitImage(outputImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Changes the CLAHE pair after the only 8-bit CLAHE pass has read it, so the returned
            // object reports 1.0 and 1.0 instead of the 30.0 and 2.0 that were applied.
            preProcessingOutput.setClaheClipLimit(1.0);
            preProcessingOutput.setClaheTilesGridSize(1.0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            outputImage = dehaze.apply8BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(),
                    preProcessingOutput.getBoundaryWindowSize(),
                    preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(),
                    preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            outputImage = mean.apply8BitImage(outputImage, preProcessingOutput.getMeanFilterKernelSize());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            outputImage = detailEnhancement.apply8BitImage(outputImage, preProcessingOutput.getDetailEnhancementKernel(),
                    preProcessingOutput.getDetailEnhancementBrightness());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            outputImage = brightnessContrast.apply8BitImage(outputImage, preProcessingOutput.getBrightnessValue(),
                    preProcessingOutput.getContrastValue());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            outputImage = pixelNormalization.apply8BitImage(outputImage, preProcessingOutput.getNormalizationBrightnessFactor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }


    //16-bit input processing function
    public PreProcessingOutput process16BitImages(Mat inputImage) {

        // Same stage pattern as the 8-bit method but with a 16-bit preset: CLAHE clip 15 instead
        // of 30, brightness 2000 instead of 50, detail brightness 15 instead of 8, plus a
        // normalization factor of 1.5.
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();
        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        CLAHE clahe = new CLAHE();
        BrightnessContrast brightnessContrast = new BrightnessContrast();
        Mean mean = new Mean();
        DetailEnhancement detailEnhancement = new DetailEnhancement();
        PixelNormalization pixelNormalization = new PixelNormalization();

        Mat outputImage = inputImage;

        try {
            preProcessingOutput.setAirlightWindowSize(15);
            preProcessingOutput.setBoundaryWindowSize(3);
            preProcessingOutput.setTransmissionThreshold(0.0001);
            preProcessingOutput.setAirlightUpperBound(20.0);
            preProcessingOutput.setAirlightLowerBound(20.0);
            preProcessingOutput.setDehazeGammaValue(0.75);
            preProcessingOutput.setClaheClipLimit(15.0);
            preProcessingOutput.setClaheTilesGridSize(2.0);
            preProcessingOutput.setBrightnessValue(2000.0);
            preProcessingOutput.setContrastValue(1.0);
            preProcessingOutput.setMeanFilterKernelSize(5.0);
            preProcessingOutput.setDetailEnhancementKernel(9.0);
            preProcessingOutput.setDetailEnhancementBrightness(15.0);
            preProcessingOutput.setNormalizationBrightnessFactor(1.5);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Min-max stretches the input in place to 0..65535, so values spanning 1000 to 5000
            // map 1000 to 0, 3000 to about 32768 and 5000 to 65535. Since outputImage still refers
            // to the caller's Mat, the caller's input is rewritten too.
            Core.normalize(outputImage, outputImage, 0, 65535, Core.NORM_MINMAX);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            outputImage = clahe.apply16BitImage(outputImage, preProcessingOutput.getClaheClipLimit(),
                    preProcessingOutput.getClaheTilesGridSize());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            outputImage = mean.apply16BitImage(outputImage, preProcessingOutput.getMeanFilterKernelSize());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Inversion sits between two CLAHE passes, so the second pass equalizes the flipped
            // image.
            outputImage = inversion.apply16BitImage(outputImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Switches to a mild preset, clip 1.0 and grid 1.0, which the second CLAHE pass reads;
            // the returned object keeps these values.
            preProcessingOutput.setClaheClipLimit(1.0);
            preProcessingOutput.setClaheTilesGridSize(1.0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            outputImage = clahe.apply16BitImage(outputImage, preProcessingOutput.getClaheClipLimit(),
                    preProcessingOutput.getClaheTilesGridSize());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Unlike the 8-bit method, no mean filter follows dehazing here, so detail enhancement
            // receives the dehazed image directly.
            outputImage = dehaze.apply16BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(),
                    preProcessingOutput.getBoundaryWindowSize(),
                    preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(),
                    preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            outputImage = detailEnhancement.apply16BitImage(outputImage, preProcessingOutput.getDetailEnhancementKernel(),
                    preProcessingOutput.getDetailEnhancementBrightness());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            outputImage = brightnessContrast.apply16BitImage(outputImage, preProcessingOutput.getBrightnessValue(),
                    preProcessingOutput.getContrastValue());
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Uses the 1.5 factor set at the top; this result is the image that is stored and
            // returned.
            outputImage = pixelNormalization.apply16BitImage(outputImage, preProcessingOutput.getNormalizationBrightnessFactor());
        } catch (Exception e) {
            e.printStackTrace();
        }

        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }
}
