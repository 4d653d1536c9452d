/*
 * Runs an eight-step chain on a Mat after first min-max normalizing it into a separate Mat of the
 * target depth: CLAHE, inversion, dehaze, gamma, unsharp masking, brightness/contrast, detail
 * enhancement and bilateral filtering. Unlike in CoccyxPreProcessingPipeline and
 * CspinePreProcessingPipeline, CLAHE here runs before inversion. The 8-bit and 16-bit entry points
 * use identical parameter values and step order, differing only in the normalization range and in
 * which apply variant each filter gets. Each call returns a new PreProcessingOutput holding its
 * parameters and the final Mat.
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

public class HandPreProcessingPipeline {
    static {
        // The native library is loaded in a static initializer, so OpenCV's native code is
        // available as soon as this class is initialized, before either method runs.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }

    /**
     * The class holds no state; all work happens in the per-call methods.
     */
    public HandPreProcessingPipeline() {
    }

    /**
     * The 8-bit path normalizes into a new Mat, so the caller's inputImage is left unchanged, and
     * then runs the chain with apply8BitImage calls.
     */
    public PreProcessingOutput process8BitImages(Mat inputImage){
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();

        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        Gamma gamma = new Gamma();
        USM usm = new USM();
        CLAHE clahe = new CLAHE();
        BrightnessContrast brightnessContrast = new BrightnessContrast();
        DetailEnhancement detailEnhancement = new DetailEnhancement();
        Bilateral bilateral = new Bilateral();

        // CLAHE gets clip limit 1 and tile grid size 1 here, against 7 and 7 in
        // CoccyxPreProcessingPipeline and CspinePreProcessingPipeline.
        preProcessingOutput.setClaheClipLimit(1);
        preProcessingOutput.setClaheTilesGridSize(1);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20);
        preProcessingOutput.setAirlightLowerBound(20);
        preProcessingOutput.setDehazeGammaValue(0.85f);
        // The value 0.9 is what the standalone gamma step receives; the dehaze step gets its own
        // gamma value, 0.85f, set above.
        preProcessingOutput.setGammaValue(0.9);
        preProcessingOutput.setUsmKernelSize(5);
        preProcessingOutput.setUsmSigma(1);
        preProcessingOutput.setUsmAmount(3);
        preProcessingOutput.setUsmThreshold(0);
        preProcessingOutput.setBrightnessValue(0);
        preProcessingOutput.setContrastValue(1.05);
        preProcessingOutput.setDetailEnhancementKernel(9.0);
        preProcessingOutput.setDetailEnhancementBrightness(8.0);
        // Both sigmas are 75.0, so the color-then-space argument order in the bilateral call below
        // cannot change the result as long as the two stay equal.
        preProcessingOutput.setBilateralFilterDiameter(2);
        preProcessingOutput.setBilateralFilterSigmaSpace(75.0);
        preProcessingOutput.setBilateralFilterSigmaColor(75.0);

        Mat outputImage = new Mat();


        // Min-max normalization into CV_8UC1 maps the input's minimum to 0 and its maximum to 255,
        // whatever the source depth. For example, a 16-bit input spanning 200..4200 puts 2300 at
        // (2100/4000)·255 ≈ 133.9, stored as 134.
        Core.normalize(inputImage, outputImage, 0,255,Core.NORM_MINMAX, CvType.CV_8UC1  );


        // CLAHE acts on the normalized, not-yet-inverted image; inversion follows, and dehaze then
        // works on the inverted result.
        outputImage = clahe.apply8BitImage(outputImage,preProcessingOutput.getClaheClipLimit(),preProcessingOutput.getClaheTilesGridSize());
        outputImage = inversion.apply8BitImage(outputImage);
        outputImage = dehaze.apply8BitImage(outputImage,preProcessingOutput.getAirlightWindowSize(),preProcessingOutput.getBoundaryWindowSize(),preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(),preProcessingOutput.getAirlightUpperBound(),preProcessingOutput.getDehazeGammaValue());
        outputImage = gamma.apply8BitImage(outputImage,preProcessingOutput.getGammaValue());
        outputImage = usm.apply8BitImage(outputImage, preProcessingOutput.getUsmKernelSize(), preProcessingOutput.getUsmSigma(), preProcessingOutput.getUsmAmount(), preProcessingOutput.getUsmThreshold());
        // Brightness/contrast runs after sharpening and before detail enhancement, so it acts on
        // the sharpened image.
        outputImage = brightnessContrast.apply8BitImage(outputImage, preProcessingOutput.getBrightnessValue(), preProcessingOutput.getContrastValue());
        outputImage = detailEnhancement.apply8BitImage(outputImage, preProcessingOutput.getDetailEnhancementKernel(), preProcessingOutput.getDetailEnhancementBrightness());
        // Bilateral filtering is the last step, so its output is the image returned to the caller.
        outputImage = bilateral.apply8BitImage(outputImage, preProcessingOutput.getBilateralFilterDiameter(), preProcessingOutput.getBilateralFilterSigmaColor(), preProcessingOutput.getBilateralFilterSigmaSpace());



        preProcessingOutput.setOutputMat(outputImage);
        return preProcessingOutput;
    }

    /**
     * The 16-bit path uses the same parameters and order as the 8-bit path. It normalizes into a
     * new CV_16UC1 Mat spanning 0..65535, leaving inputImage unchanged, and then calls each
     * filter's apply16BitImage variant.
     */
    public PreProcessingOutput process16BitImages(Mat inputImage){
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();

        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        Gamma gamma = new Gamma();
        USM usm = new USM();
        CLAHE clahe = new CLAHE();
        BrightnessContrast brightnessContrast = new BrightnessContrast();
        DetailEnhancement detailEnhancement = new DetailEnhancement();
        Bilateral bilateral = new Bilateral();

        preProcessingOutput.setClaheClipLimit(1);
        preProcessingOutput.setClaheTilesGridSize(1);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20);
        preProcessingOutput.setAirlightLowerBound(20);
        preProcessingOutput.setDehazeGammaValue(0.85f);
        preProcessingOutput.setGammaValue(0.9);
        preProcessingOutput.setUsmKernelSize(5);
        preProcessingOutput.setUsmSigma(1);
        preProcessingOutput.setUsmAmount(3);
        preProcessingOutput.setUsmThreshold(0);
        preProcessingOutput.setBrightnessValue(0);
        preProcessingOutput.setContrastValue(1.05);
        preProcessingOutput.setDetailEnhancementKernel(9.0);
        preProcessingOutput.setDetailEnhancementBrightness(8.0);
        preProcessingOutput.setBilateralFilterDiameter(2);
        preProcessingOutput.setBilateralFilterSigmaSpace(75.0);
        preProcessingOutput.setBilateralFilterSigmaColor(75.0);

        Mat outputImage = new Mat();


        Core.normalize(inputImage, outputImage, 0,65535,Core.NORM_MINMAX, CvType.CV_16UC1  );

        outputImage = clahe.apply16BitImage(outputImage,preProcessingOutput.getClaheClipLimit(),preProcessingOutput.getClaheTilesGridSize());
        outputImage = inversion.apply16BitImage(outputImage);
        outputImage = dehaze.apply16BitImage(outputImage,preProcessingOutput.getAirlightWindowSize(),preProcessingOutput.getBoundaryWindowSize(),preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(),preProcessingOutput.getAirlightUpperBound(),preProcessingOutput.getDehazeGammaValue());
        outputImage = gamma.apply16BitImage(outputImage,preProcessingOutput.getGammaValue());
        outputImage = usm.apply16BitImage(outputImage, preProcessingOutput.getUsmKernelSize(), preProcessingOutput.getUsmSigma(), preProcessingOutput.getUsmAmount(), preProcessingOutput.getUsmThreshold());
        outputImage = brightnessContrast.apply16BitImage(outputImage, preProcessingOutput.getBrightnessValue(), preProcessingOutput.getContrastValue());
        outputImage = detailEnhancement.apply16BitImage(outputImage, preProcessingOutput.getDetailEnhancementKernel(), preProcessingOutput.getDetailEnhancementBrightness());
        outputImage = bilateral.apply16BitImage(outputImage, preProcessingOutput.getBilateralFilterDiameter(), preProcessingOutput.getBilateralFilterSigmaColor(), preProcessingOutput.getBilateralFilterSigmaSpace());



        preProcessingOutput.setOutputMat(outputImage);
        return preProcessingOutput;
    }

}
