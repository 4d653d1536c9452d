/*
 * Enhances an ankle image with a single fixed chain: min-max normalization into a fresh Mat, mild
 * CLAHE, inversion, dehazing, gamma correction, unsharp masking, brightness/contrast, detail
 * enhancement and a final bilateral filter. The 8-bit and 16-bit methods set identical parameters
 * in a PreProcessingOutput, read them back for each stage and return the final Mat inside that
 * same object. They differ only in target depth and in the per-depth stage methods they call.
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

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class AnklePreProcessingPipeline {

    static {
        // Loads the OpenCV native library when the class is initialized, which has to happen
        // before any Core or Mat call below.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }

    public PreProcessingOutput process8BitImages(Mat sourceImage) {
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();
        Dehaze dehaze = new Dehaze();
        Inversion inv = new Inversion();
        Gamma gamma = new Gamma();
        USM usm = new USM();
        CLAHE clahe = new CLAHE();
        BrightnessContrast brc = new BrightnessContrast();
        DetailEnhancement deten = new DetailEnhancement();
        Bilateral bilat = new Bilateral();

        // A separate destination Mat keeps the normalize step from writing into the caller's
        // sourceImage.
        Mat outputImage = new Mat();

        // Only one CLAHE pass runs in this pipeline, using clip limit 1.0 and tile grid size 1.
        preProcessingOutput.setClaheClipLimit(1.0);
        preProcessingOutput.setClaheTilesGridSize(1);

        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20);
        preProcessingOutput.setAirlightLowerBound(20);
        // The dehaze gamma here is 0.85, higher than the 0.7 that the abdomen and chest pipelines
        // use.
        preProcessingOutput.setDehazeGammaValue(0.85f);

        // Gamma's 8-bit table uses exponent 1/0.9 ≈ 1.11, which lowers mid-tones: 128 becomes
        // about 119, while 0 and 255 stay fixed.
        preProcessingOutput.setGammaValue(0.9);
        preProcessingOutput.setUsmKernelSize(5);
        preProcessingOutput.setUsmSigma(1.0);
        preProcessingOutput.setUsmAmount(3.0);
        preProcessingOutput.setUsmThreshold(0);
        preProcessingOutput.setBrightnessValue(0.0);
        preProcessingOutput.setContrastValue(1.05);
        preProcessingOutput.setDetailEnhancementKernel(9);
        preProcessingOutput.setDetailEnhancementBrightness(8);
        // The two sigmas are set space-first but passed to the bilateral stage colour-first. Both
        // are 75.0, so the order does not change the result as long as they stay equal.
        preProcessingOutput.setBilateralFilterDiameter(2);
        preProcessingOutput.setBilateralFilterSigmaSpace(75.0);
        preProcessingOutput.setBilateralFilterSigmaColor(75.0);

        // Min-max normalization also converts the depth to 8-bit: source values 1000..5000 become
        // 0..255, with 3000 landing at 127.5 and rounded to 128.
        Core.normalize(sourceImage, outputImage, 0, 255, Core.NORM_MINMAX, CvType.CV_8U);

        outputImage = clahe.apply8BitImage(outputImage, preProcessingOutput.getClaheClipLimit(), preProcessingOutput.getClaheTilesGridSize());
        outputImage = inv.apply8BitImage(outputImage);
        outputImage = dehaze.apply8BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(), preProcessingOutput.getBoundaryWindowSize(), preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(), preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        outputImage = gamma.apply8BitImage(outputImage, preProcessingOutput.getGammaValue());
        outputImage = usm.apply8BitImage(outputImage,preProcessingOutput.getUsmKernelSize(), preProcessingOutput.getUsmSigma(), preProcessingOutput.getUsmAmount() , preProcessingOutput.getUsmThreshold());
        outputImage = brc.apply8BitImage(outputImage, preProcessingOutput.getBrightnessValue(), preProcessingOutput.getContrastValue());
        outputImage = deten.apply8BitImage(outputImage,preProcessingOutput.getDetailEnhancementKernel(), preProcessingOutput.getDetailEnhancementBrightness());
        outputImage = bilat.apply8BitImage(outputImage, preProcessingOutput.getBilateralFilterDiameter(), preProcessingOutput.getBilateralFilterSigmaColor(), preProcessingOutput.getBilateralFilterSigmaSpace());

        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }

    /**
     * Uses exactly the same parameter values as the 8-bit method. Unlike the abdomen and chest
     * pipelines, none of them is changed for the 16-bit range; brightness, for example, stays 0.
     */
    public PreProcessingOutput process16BitImages(Mat sourceImage) {
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();
        Dehaze dehaze = new Dehaze();
        Inversion inv = new Inversion();
        Gamma gamma = new Gamma();
        USM usm = new USM();
        CLAHE clahe = new CLAHE();
        BrightnessContrast brc = new BrightnessContrast();
        DetailEnhancement deten = new DetailEnhancement();
        Bilateral bilat = new Bilateral();

        // A fresh destination again, so sourceImage keeps its original values and depth.
        Mat outputImage = new Mat();

        preProcessingOutput.setClaheClipLimit(1.0);
        preProcessingOutput.setClaheTilesGridSize(1);

        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20);
        preProcessingOutput.setAirlightLowerBound(20);
        preProcessingOutput.setDehazeGammaValue(0.85f);

        preProcessingOutput.setGammaValue(0.9);
        preProcessingOutput.setUsmKernelSize(5);
        preProcessingOutput.setUsmSigma(1.0);
        preProcessingOutput.setUsmAmount(3.0);
        preProcessingOutput.setUsmThreshold(0);
        preProcessingOutput.setBrightnessValue(0.0);
        preProcessingOutput.setContrastValue(1.05);
        preProcessingOutput.setDetailEnhancementKernel(9);
        preProcessingOutput.setDetailEnhancementBrightness(8);
        preProcessingOutput.setBilateralFilterDiameter(2);
        preProcessingOutput.setBilateralFilterSigmaSpace(75.0);
        preProcessingOutput.setBilateralFilterSigmaColor(75.0);

        // Stretches to the full 16-bit range and forces CV_16U: values 1000..5000 map to 0..65535,
        // and 3000 maps to about 32768.
        Core.normalize(sourceImage, outputImage, 0, 65535, Core.NORM_MINMAX, CvType.CV_16U);

        outputImage = clahe.apply16BitImage(outputImage, preProcessingOutput.getClaheClipLimit(), preProcessingOutput.getClaheTilesGridSize());
        outputImage = inv.apply16BitImage(outputImage);
        outputImage = dehaze.apply16BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(), preProcessingOutput.getBoundaryWindowSize(), preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(), preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        // Gamma.apply16BitImage applies exponent 1/0.9 and then min-max normalizes, so its output
        // is restretched to 0..65535 before USM sees it.
        outputImage = gamma.apply16BitImage(outputImage, preProcessingOutput.getGammaValue());
        outputImage = usm.apply16BitImage(outputImage,preProcessingOutput.getUsmKernelSize(), preProcessingOutput.getUsmSigma(), preProcessingOutput.getUsmAmount() , preProcessingOutput.getUsmThreshold());
        outputImage = brc.apply16BitImage(outputImage, preProcessingOutput.getBrightnessValue(), preProcessingOutput.getContrastValue());
        outputImage = deten.apply16BitImage(outputImage,preProcessingOutput.getDetailEnhancementKernel(), preProcessingOutput.getDetailEnhancementBrightness());
        outputImage = bilat.apply16BitImage(outputImage, preProcessingOutput.getBilateralFilterDiameter(), preProcessingOutput.getBilateralFilterSigmaColor(), preProcessingOutput.getBilateralFilterSigmaSpace());

        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }

}
