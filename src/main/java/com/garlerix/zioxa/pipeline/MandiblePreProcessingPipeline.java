/*
 * Runs a longer fixed chain over one image: brightness/contrast, inversion, dehaze, gamma, USM,
 * brightness/contrast again and detail enhancement, and the 8-bit path adds a bilateral filter at
 * the end. Each method stores its constants in a fresh PreProcessingOutput and passes them to the
 * stages through its getters, so the returned object shows the settings used alongside the output
 * Mat. No normalization or depth conversion happens here, and the input Mat is handed straight to
 * the first stage.
 */
package com.garlerix.zioxa.pipeline;

import com.garlerix.zioxa.bilateral.Bilateral;
import com.garlerix.zioxa.brightness.BrightnessContrast;
import com.garlerix.zioxa.clahe.CLAHE;
import com.garlerix.zioxa.dehaze.Dehaze;
import com.garlerix.zioxa.detailEnhancement.DetailEnhancement;
import com.garlerix.zioxa.gamma.Gamma;
import com.garlerix.zioxa.inversion.Inversion;
import com.garlerix.zioxa.usm.USM;

import org.opencv.core.Mat;

public class MandiblePreProcessingPipeline {

    public PreProcessingOutput process8BitImages(Mat inputImage) {
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();

        //Initialize processes
        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        Gamma gamma = new Gamma();
        USM usm = new USM();
        CLAHE clahe = new CLAHE();
        BrightnessContrast brightnessContrast = new BrightnessContrast();
        DetailEnhancement detailEnhancement = new DetailEnhancement();
        Bilateral bilateral = new Bilateral();

        Mat outputImage;

        //Optimum best values
        preProcessingOutput.setBrightnessValue(0.0);
        preProcessingOutput.setClaheClipLimit(3.0);
        preProcessingOutput.setClaheTilesGridSize(3.0);
        preProcessingOutput.setContrastValue(1.0);
        preProcessingOutput.setGammaValue(0.9);
        preProcessingOutput.setUsmKernelSize(5);
        preProcessingOutput.setUsmSigma(1.0);
        preProcessingOutput.setUsmAmount(3.0);
        preProcessingOutput.setUsmThreshold(0);
        // Bilateral settings are set only on this 8-bit path. The call below passes sigma color
        // before sigma space, the reverse of the order in which they are set here.
        preProcessingOutput.setBilateralFilterDiameter(2);
        preProcessingOutput.setBilateralFilterSigmaSpace(75.0);
        preProcessingOutput.setBilateralFilterSigmaColor(75.0);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20.0);
        preProcessingOutput.setAirlightLowerBound(20.0);
        preProcessingOutput.setDehazeGammaValue(0.85F);
        // Detail enhancement takes kernel 9.0 and brightness 8.0, the same pair the pelvis
        // pipeline uses.
        preProcessingOutput.setDetailEnhancementKernel(9.0);
        preProcessingOutput.setDetailEnhancementBrightness(8.0);


        //Sequence of processes that will be applied to input image
        outputImage = brightnessContrast.apply8BitImage(inputImage, preProcessingOutput.getBrightnessValue(), preProcessingOutput.getContrastValue());
        outputImage = inversion.apply8BitImage(outputImage);
        outputImage = dehaze.apply8BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(), preProcessingOutput.getBoundaryWindowSize(), preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(), preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        outputImage = gamma.apply8BitImage(outputImage, preProcessingOutput.getGammaValue());
        outputImage = usm.apply8BitImage(outputImage, preProcessingOutput.getUsmKernelSize(), preProcessingOutput.getUsmSigma(), preProcessingOutput.getUsmAmount(), preProcessingOutput.getUsmThreshold());
        // This second pass uses the same brightness and contrast as the first, but now runs after
        // sharpening rather than on the raw input.
        outputImage = brightnessContrast.apply8BitImage(outputImage, preProcessingOutput.getBrightnessValue(), preProcessingOutput.getContrastValue());
        outputImage = detailEnhancement.apply8BitImage(outputImage, preProcessingOutput.getDetailEnhancementKernel(), preProcessingOutput.getDetailEnhancementBrightness());
        // Only the 8-bit path ends with this smoothing step, with a diameter of 2, applied after
        // detail enhancement.
        outputImage = bilateral.apply8BitImage(outputImage, preProcessingOutput.getBilateralFilterDiameter(), preProcessingOutput.getBilateralFilterSigmaColor(), preProcessingOutput.getBilateralFilterSigmaSpace());

        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }

    /**
     * Same chain and values as the 8-bit path minus the bilateral stage, so the returned object's
     * three bilateral fields keep their defaults of 0 and 0.0.
     */
    public PreProcessingOutput process16BitImages(Mat inputImage) {

        //Initialize processes
        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        Gamma gamma = new Gamma();
        USM usm = new USM();
        CLAHE clahe = new CLAHE();
        BrightnessContrast brightnessContrast = new BrightnessContrast();
        DetailEnhancement detailEnhancement = new DetailEnhancement();

        Mat outputImage;

        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();
        //Optimum best values
        preProcessingOutput.setBrightnessValue(0.0);
        preProcessingOutput.setClaheClipLimit(3.0);
        preProcessingOutput.setClaheTilesGridSize(3.0);
        preProcessingOutput.setContrastValue(1.0);
        preProcessingOutput.setGammaValue(0.9);
        preProcessingOutput.setUsmKernelSize(5);
        preProcessingOutput.setUsmSigma(1.0);
        preProcessingOutput.setUsmAmount(3.0);
        preProcessingOutput.setUsmThreshold(0);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20.0);
        preProcessingOutput.setAirlightLowerBound(20.0);
        preProcessingOutput.setDehazeGammaValue(0.85F);
        preProcessingOutput.setDetailEnhancementKernel(9.0);
        preProcessingOutput.setDetailEnhancementBrightness(8.0);

        //Sequence of processes that will be applied to input image
        outputImage = brightnessContrast.apply16BitImage(inputImage, preProcessingOutput.getBrightnessValue(), preProcessingOutput.getContrastValue());
        outputImage = inversion.apply16BitImage(outputImage);
        outputImage = dehaze.apply16BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(), preProcessingOutput.getBoundaryWindowSize(), preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(), preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        outputImage = gamma.apply16BitImage(outputImage, preProcessingOutput.getGammaValue());
        outputImage = usm.apply16BitImage(outputImage, preProcessingOutput.getUsmKernelSize(), preProcessingOutput.getUsmSigma(), preProcessingOutput.getUsmAmount(), preProcessingOutput.getUsmThreshold());
        outputImage = brightnessContrast.apply16BitImage(outputImage, preProcessingOutput.getBrightnessValue(), preProcessingOutput.getContrastValue());
        // Detail enhancement is the last stage on this path, and its result is what gets stored as
        // the output Mat.
        outputImage = detailEnhancement.apply16BitImage(outputImage, preProcessingOutput.getDetailEnhancementKernel(), preProcessingOutput.getDetailEnhancementBrightness());
        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }
}
