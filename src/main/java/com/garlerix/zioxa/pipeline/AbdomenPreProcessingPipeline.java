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

public class AbdomenPreProcessingPipeline {

    static {
        // Every Mat call below needs the OpenCV native library, which is loaded once when the
        // class loads.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }

    public PreProcessingOutput process8BitImages(Mat sourceImage) {
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();
        Dehaze dehaze = new Dehaze();
        Inversion inv = new Inversion();
        CLAHE clahe = new CLAHE();
        BrightnessContrast brc = new BrightnessContrast();
        Mean mean = new Mean();
        DetailEnhancement detEn = new DetailEnhancement();
        PixelNormalization pixNorm = new PixelNormalization();



        // This is the caller's Mat itself, not a copy, so any stage that works in place writes
        // into sourceImage.
        Mat cloneMat = sourceImage;

        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20);
        preProcessingOutput.setAirlightLowerBound(20);
        preProcessingOutput.setDehazeGammaValue(0.7f);

        preProcessingOutput.setClaheClipLimit(30.0);
        preProcessingOutput.setClaheTilesGridSize(2);
        preProcessingOutput.setBrightnessValue(50.0);
        preProcessingOutput.setContrastValue(1.0);
        preProcessingOutput.setMeanFilterKernelSize(5);
        preProcessingOutput.setDetailEnhancementKernel(9);
        preProcessingOutput.setDetailEnhancementBrightness(8);

        cloneMat = clahe.apply8BitImage(cloneMat, preProcessingOutput.getClaheClipLimit(), preProcessingOutput.getClaheTilesGridSize());
        cloneMat = mean.apply8BitImage(cloneMat, preProcessingOutput.getMeanFilterKernelSize());
        // Inversion works in place, but here it acts on the new Mat returned by mean, so it does
        // not touch sourceImage.
        cloneMat = inv.apply8BitImage(cloneMat);


        // This overwrites the first-pass CLAHE settings (30.0 and 2), so the returned output
        // records only the second pass.
        preProcessingOutput.setClaheClipLimit(1.0);
        preProcessingOutput.setClaheTilesGridSize(1);


        cloneMat = clahe.apply8BitImage(cloneMat, preProcessingOutput.getClaheClipLimit(), preProcessingOutput.getClaheTilesGridSize());
        cloneMat = dehaze.apply8BitImage(cloneMat, preProcessingOutput.getAirlightWindowSize(), preProcessingOutput.getBoundaryWindowSize(), preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(), preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        cloneMat = mean.apply8BitImage(cloneMat, preProcessingOutput.getMeanFilterKernelSize());
        cloneMat = detEn.apply8BitImage(cloneMat, preProcessingOutput.getDetailEnhancementKernel(), preProcessingOutput.getDetailEnhancementBrightness());
        cloneMat = brc.apply8BitImage(cloneMat, preProcessingOutput.getBrightnessValue(), preProcessingOutput.getContrastValue());
        // This method never sets the normalization factor, so pixNorm receives the
        // PreProcessingOutput default.
        cloneMat = pixNorm.apply8BitImage(cloneMat, preProcessingOutput.getNormalizationBrightnessFactor());
        // This is the third mean filter in this path, each with kernel 5.
        cloneMat = mean.apply8BitImage(cloneMat, preProcessingOutput.getMeanFilterKernelSize());

        preProcessingOutput.setOutputMat(cloneMat);

        return preProcessingOutput;
    }

    public PreProcessingOutput process16BitImages(Mat sourceImage) {
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();
        Dehaze dehaze = new Dehaze();
        Inversion inv = new Inversion();
        CLAHE clahe = new CLAHE();
        BrightnessContrast brc = new BrightnessContrast();
        Mean mean = new Mean();
        DetailEnhancement detEn = new DetailEnhancement();
        PixelNormalization pixNorm = new PixelNormalization();



        Mat cloneMat = sourceImage;

        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20);
        preProcessingOutput.setAirlightLowerBound(20);
        preProcessingOutput.setDehazeGammaValue(0.7f);

        preProcessingOutput.setClaheClipLimit(15.0);
        preProcessingOutput.setClaheTilesGridSize(2);
        preProcessingOutput.setBrightnessValue(6000.0);
        preProcessingOutput.setContrastValue(1.0);
        preProcessingOutput.setMeanFilterKernelSize(5);
        preProcessingOutput.setDetailEnhancementKernel(7);
        preProcessingOutput.setDetailEnhancementBrightness(11);
        preProcessingOutput.setNormalizationBrightnessFactor(1.5);

        // The caller's image is stretched in place to 0..65535 and keeps its type before any other
        // stage runs.
        Core.normalize(cloneMat, cloneMat, 0, 65535, Core.NORM_MINMAX);
        cloneMat = clahe.apply16BitImage(cloneMat, preProcessingOutput.getClaheClipLimit(), preProcessingOutput.getClaheTilesGridSize());
        cloneMat = mean.apply16BitImage(cloneMat, preProcessingOutput.getMeanFilterKernelSize());
        cloneMat = inv.apply16BitImage(cloneMat);


        // As in the 8-bit path, this replaces the first-pass settings (15.0 and 2) in the returned
        // output.
        preProcessingOutput.setClaheClipLimit(1.0);
        preProcessingOutput.setClaheTilesGridSize(1);

        cloneMat = clahe.apply16BitImage(cloneMat, preProcessingOutput.getClaheClipLimit(), preProcessingOutput.getClaheTilesGridSize());
        cloneMat = dehaze.apply16BitImage(cloneMat, preProcessingOutput.getAirlightWindowSize(), preProcessingOutput.getBoundaryWindowSize(), preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(), preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        // Unlike the 8-bit path, there is no mean filter after dehaze or after normalization.
        cloneMat = detEn.apply16BitImage(cloneMat, preProcessingOutput.getDetailEnhancementKernel(), preProcessingOutput.getDetailEnhancementBrightness());
        cloneMat = brc.apply16BitImage(cloneMat, preProcessingOutput.getBrightnessValue(), preProcessingOutput.getContrastValue());
        cloneMat = pixNorm.apply16BitImage(cloneMat, preProcessingOutput.getNormalizationBrightnessFactor());

        preProcessingOutput.setOutputMat(cloneMat);

        return preProcessingOutput;
    }

}
