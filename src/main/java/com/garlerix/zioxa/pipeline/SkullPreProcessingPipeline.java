/*
 * Preprocesses an image through a fixed five-stage chain of inversion, CLAHE, dehazing, mean
 * filtering and unsharp masking. It has 8-bit and 16-bit entry points, which differ mainly in how
 * the input is first brought into range. Each method fills a new PreProcessingOutput with
 * parameters, reads the stage arguments back out of it, and stores the final Mat there. No stage
 * is wrapped in a try block, so any exception reaches the caller and no partial result is
 * returned.
 */
package com.garlerix.zioxa.pipeline;

import com.garlerix.zioxa.clahe.CLAHE;
import com.garlerix.zioxa.dehaze.Dehaze;
import com.garlerix.zioxa.detailEnhancement.DetailEnhancement;
import com.garlerix.zioxa.inversion.Inversion;
import com.garlerix.zioxa.mean.Mean;
import com.garlerix.zioxa.usm.USM;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class SkullPreProcessingPipeline {

    //8-bit input processing function
    public PreProcessingOutput process8BitImages(Mat inputImage) {

        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();
        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        USM usm = new USM();
        CLAHE clahe = new CLAHE();
        Mean mean = new Mean();
        DetailEnhancement detailEnhancement = new DetailEnhancement();

        preProcessingOutput.setMeanFilterKernelSize(3.0);
        preProcessingOutput.setBrightnessValue(30.0);
        preProcessingOutput.setContrastValue(1.0);
        preProcessingOutput.setClaheClipLimit(7.0);
        preProcessingOutput.setClaheTilesGridSize(7.0);
        preProcessingOutput.setGammaValue(1.2);
        preProcessingOutput.setUsmKernelSize(5);
        preProcessingOutput.setUsmSigma(1.0);
        preProcessingOutput.setUsmAmount(5.0);
        preProcessingOutput.setUsmThreshold(0);
        preProcessingOutput.setNormalizationBrightnessFactor(1.5);
        preProcessingOutput.setGammaValue(1.2);
        preProcessingOutput.setEdgeSharpeningAmount(7.0);
        preProcessingOutput.setEdgeBrightnessOffset(5.0);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20.0);
        preProcessingOutput.setAirlightLowerBound(20.0);
        preProcessingOutput.setDehazeGammaValue(0.85f);
        // These override the USM values set a few lines up, because the last setter call wins: the
        // unsharp mask runs with kernel 3 and amount 3.0, not 5 and 5.0.
        preProcessingOutput.setUsmKernelSize(3);
        preProcessingOutput.setUsmSigma(1.0);
        preProcessingOutput.setUsmAmount(3.0);
        preProcessingOutput.setUsmThreshold(0);
        // Min-max rescales the input to float 0..1 and writes the result into the caller's Mat,
        // which now holds a 32-bit float buffer; the following pow and conversion rely on this
        // range.
        Core.normalize(inputImage, inputImage, 0, 1, Core.NORM_MINMAX, CvType.CV_32F);  // Normalize to range [0, 1] (floating-point)
        // Raises each value to 1/2.2, about 0.4545, which lifts dark tones: 0.25 becomes about
        // 0.53, while 0 and 1 stay fixed, so the range stays 0..1.
        Core.pow(inputImage, 1 / 2.2, inputImage);  // Apply gamma correction in floating-point
        // Scales by 255 into single-channel 8-bit, so 0.53 becomes about 136; with every value
        // inside 0..1, nothing is clipped.
        inputImage.convertTo(inputImage, CvType.CV_8UC1, 255.0);
        // Inversion comes before CLAHE here, so equalization with clip 7 and grid 7 works on the
        // flipped image.
        Mat outputImage = inversion.apply8BitImage(inputImage);
        outputImage = clahe.apply8BitImage(outputImage, preProcessingOutput.getClaheClipLimit(),
                preProcessingOutput.getClaheTilesGridSize());
        outputImage = dehaze.apply8BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(),
                preProcessingOutput.getBoundaryWindowSize(),
                preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(),
                preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        outputImage = mean.apply8BitImage(outputImage, preProcessingOutput.getMeanFilterKernelSize());
        // Unsharp masking is the last stage; its result is the image the output object carries.
        outputImage = usm.apply8BitImage(outputImage, preProcessingOutput.getUsmKernelSize(),
                preProcessingOutput.getUsmSigma(), preProcessingOutput.getUsmAmount(),
                preProcessingOutput.getUsmThreshold());

        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }

    //16-bit input processing function
    public PreProcessingOutput process16BitImages(Mat inputImage) {

        // Same preset and stage order as the 8-bit method; only the input preparation differs,
        // with no gamma step and no change of depth.
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();
        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        USM usm = new USM();
        CLAHE clahe = new CLAHE();
        Mean mean = new Mean();
        DetailEnhancement detailEnhancement = new DetailEnhancement();

        preProcessingOutput.setMeanFilterKernelSize(3.0);
        preProcessingOutput.setBrightnessValue(30.0);
        preProcessingOutput.setContrastValue(1.0);
        preProcessingOutput.setClaheClipLimit(7.0);
        preProcessingOutput.setClaheTilesGridSize(7.0);
        preProcessingOutput.setGammaValue(1.2);
        preProcessingOutput.setUsmKernelSize(5);
        preProcessingOutput.setUsmSigma(1.0);
        preProcessingOutput.setUsmAmount(5.0);
        preProcessingOutput.setUsmThreshold(0);
        preProcessingOutput.setNormalizationBrightnessFactor(1.5);
        preProcessingOutput.setGammaValue(1.2);
        preProcessingOutput.setEdgeSharpeningAmount(7.0);
        preProcessingOutput.setEdgeBrightnessOffset(5.0);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20.0);
        preProcessingOutput.setAirlightLowerBound(20.0);
        preProcessingOutput.setDehazeGammaValue(0.85f);
        preProcessingOutput.setUsmKernelSize(3);
        preProcessingOutput.setUsmSigma(1.0);
        preProcessingOutput.setUsmAmount(3.0);
        preProcessingOutput.setUsmThreshold(0);
        preProcessingOutput.setMeanFilterKernelSize(3.0);

        // With no depth argument, the Mat keeps its type and is stretched in place to 0..65535,
        // which changes the caller's Mat; a range of 200 to 1200 becomes 0 to 65535, with 700
        // landing near 32768.
        Core.normalize(inputImage, inputImage, 0, 65535, Core.NORM_MINMAX);

        Mat outputImage = inversion.apply16BitImage(inputImage);
        outputImage = clahe.apply16BitImage(outputImage, preProcessingOutput.getClaheClipLimit(),
                preProcessingOutput.getClaheTilesGridSize());
        outputImage = dehaze.apply16BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(),
                preProcessingOutput.getBoundaryWindowSize(),
                preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(),
                preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        outputImage = mean.apply16BitImage(outputImage, preProcessingOutput.getMeanFilterKernelSize());
        outputImage = usm.apply16BitImage(outputImage, preProcessingOutput.getUsmKernelSize(),
                preProcessingOutput.getUsmSigma(), preProcessingOutput.getUsmAmount(),
                preProcessingOutput.getUsmThreshold());

        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }
}
