/*
 * Preprocesses a Mat with a tone adjustment followed by the chain inversion, CLAHE, dehaze, mean
 * filter and unsharp masking, with the same step order and parameter values for both bit depths.
 * The 8-bit path min-max scales the input to floats in [0,1], applies a 1/2.2 power and rescales
 * to 8-bit. The 16-bit path only stretches the input to the full 0..65535 range. Both write their
 * adjustment back into the caller's Mat before the chain starts, and each returns a new
 * PreProcessingOutput holding the parameters and the final Mat.
 */
package com.garlerix.zioxa.pipeline;

import com.garlerix.zioxa.clahe.CLAHE;
import com.garlerix.zioxa.dehaze.Dehaze;
import com.garlerix.zioxa.inversion.Inversion;
import com.garlerix.zioxa.mean.Mean;
import com.garlerix.zioxa.usm.USM;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class CspinePreProcessingPipeline {

    /**
     * This method converts inputImage in place: after the call, the caller's Mat holds the
     * gamma-adjusted 8-bit image rather than the pixels that were passed in.
     */
    public PreProcessingOutput process8BitImages(Mat inputImage){
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();

        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        USM usm = new USM();
        CLAHE clahe = new CLAHE();
        Mean mean = new Mean();


        // Parameters are set before the chain runs because every step reads its arguments back
        // through these getters.
        preProcessingOutput.setClaheClipLimit(7);
        preProcessingOutput.setClaheTilesGridSize(7);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20);
        preProcessingOutput.setAirlightLowerBound(20);
        preProcessingOutput.setDehazeGammaValue(0.85f);

        preProcessingOutput.setMeanFilterKernelSize(3);
        preProcessingOutput.setUsmKernelSize(3);
        preProcessingOutput.setUsmSigma(1);
        preProcessingOutput.setUsmAmount(3);
        preProcessingOutput.setUsmThreshold(0);

        // Scale to [0,1] as float, apply gamma 1/2.2, then back to 8 bit
        Core.normalize(inputImage, inputImage, 0,1,Core.NORM_MINMAX, CvType.CV_32F   );
        // The exponent 1/2.2 (about 0.4545) lifts mid-tones while 0 and 1 stay fixed. For example,
        // a pixel normalized to 0.25 becomes 0.25^0.4545 ≈ 0.53, which is about 136 after the ×255
        // conversion below.
        Core.pow(inputImage,1.0 / 2.2, inputImage);
        // convertTo multiplies by 255 and saturates into 0..255, restoring the 8-bit depth that
        // the apply8BitImage steps are called with.
        inputImage.convertTo(inputImage,CvType.CV_8UC1,255);

        Mat outputImage;
        // Inversion comes before CLAHE, so contrast equalization and dehazing act on the inverted
        // image.
        outputImage = inversion.apply8BitImage(inputImage);
        outputImage = clahe.apply8BitImage(outputImage,preProcessingOutput.getClaheClipLimit(),preProcessingOutput.getClaheTilesGridSize());
        outputImage = dehaze.apply8BitImage(outputImage,preProcessingOutput.getAirlightWindowSize(),preProcessingOutput.getBoundaryWindowSize(),preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(),preProcessingOutput.getAirlightUpperBound(),preProcessingOutput.getDehazeGammaValue());
        outputImage = mean.apply8BitImage(outputImage,preProcessingOutput.getMeanFilterKernelSize());
        outputImage = usm.apply8BitImage(outputImage,preProcessingOutput.getUsmKernelSize(),preProcessingOutput.getUsmSigma(),preProcessingOutput.getUsmAmount(),preProcessingOutput.getUsmThreshold());

        preProcessingOutput.setOutputMat(outputImage);
        return preProcessingOutput;
    }

    /**
     * The 16-bit path has no gamma step, only the range stretch, followed by the same chain with
     * apply16BitImage calls.
     */
    public PreProcessingOutput process16BitImages(Mat inputImage){
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();

        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        USM usm = new USM();
        CLAHE clahe = new CLAHE();
        Mean mean = new Mean();


        preProcessingOutput.setClaheClipLimit(7);
        preProcessingOutput.setClaheTilesGridSize(7);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20);
        preProcessingOutput.setAirlightLowerBound(20);
        preProcessingOutput.setDehazeGammaValue(0.85f);

        preProcessingOutput.setMeanFilterKernelSize(3);
        preProcessingOutput.setUsmKernelSize(3);
        preProcessingOutput.setUsmSigma(1);
        preProcessingOutput.setUsmAmount(3);
        preProcessingOutput.setUsmThreshold(0);

        // Stretches the caller's Mat in place, keeping its type, so its minimum maps to 0 and its
        // maximum to 65535. For example, with values spanning 1000..5000, a pixel of 3000 becomes
        // (2000/4000)·65535 ≈ 32768.
        Core.normalize(inputImage, inputImage, 0, 65535, Core.NORM_MINMAX);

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
