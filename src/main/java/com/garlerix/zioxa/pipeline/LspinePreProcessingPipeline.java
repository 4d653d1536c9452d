/*
 * Runs a fixed chain of image stages over an OpenCV Mat and returns the result along with the
 * parameters it used. Each method writes its constants into a new PreProcessingOutput, then reads
 * them back through getters as stage arguments, so the returned object records the settings behind
 * its output Mat. The stages run in the order inversion, CLAHE, dehaze, mean, USM, each taking the
 * previous stage's Mat. The two methods differ in how they rescale the input first, which
 * overwrites the caller's Mat, and in which stage variants they call.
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

public class LspinePreProcessingPipeline {

    public PreProcessingOutput process8BitImages(Mat inputImage) {
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();

        //Initialize processes
        Dehaze dehaze = new Dehaze();
        // Stage objects are built fresh on every call and the class keeps no fields, so calls
        // share no state through this class.
        Inversion inversion = new Inversion();
        USM usm = new USM();
        CLAHE clahe = new CLAHE();
        Mean mean = new Mean();

        //Optimum best values
        preProcessingOutput.setClaheClipLimit(7.0);
        preProcessingOutput.setClaheTilesGridSize(7.0);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20.0);
        // Both airlight bounds are 20.0, and the dehaze call below takes the lower bound before
        // the upper one, so keep that argument order if the two values are ever set apart.
        preProcessingOutput.setAirlightLowerBound(20.0);
        preProcessingOutput.setDehazeGammaValue(0.85F);
        preProcessingOutput.setMeanFilterKernelSize(3.0);
        preProcessingOutput.setUsmKernelSize(3);
        preProcessingOutput.setUsmSigma(1.0);
        preProcessingOutput.setUsmAmount(3.0);
        preProcessingOutput.setUsmThreshold(0);

        //Sequence of processes that will be applied to input image
        Core.normalize(inputImage, inputImage, 0.0, 1.0, Core.NORM_MINMAX, CvType.CV_32FC1);
        // The min-max normalize above mapped the darkest pixel to 0 and the brightest to 1 as
        // 32-bit floats, writing into the caller's Mat. Raising each value to 1/2.2 then lifts
        // mid-tones, so 0.25 becomes about 0.533.
        Core.pow(inputImage, 1.0 / 2.2, inputImage);
        // Scaling by 255 with saturation turns the 0..1 floats into CV_8UC1 values for the 8-bit
        // stages below, so the 0.533 example becomes 136 and 1.0 becomes 255.
        inputImage.convertTo(inputImage, CvType.CV_8UC1, 255);

        // From here each stage's return value is the next stage's input, so swapping two lines
        // changes what every later stage sees.
        Mat outputImage = inversion.apply8BitImage(inputImage);
        outputImage = clahe.apply8BitImage(outputImage, preProcessingOutput.getClaheClipLimit(), preProcessingOutput.getClaheTilesGridSize());
        outputImage = dehaze.apply8BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(), preProcessingOutput.getBoundaryWindowSize(), preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(), preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        outputImage = mean.apply8BitImage(outputImage, preProcessingOutput.getMeanFilterKernelSize());
        outputImage = usm.apply8BitImage(outputImage, preProcessingOutput.getUsmKernelSize(), preProcessingOutput.getUsmSigma(), preProcessingOutput.getUsmAmount(), preProcessingOutput.getUsmThreshold());

        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }

    public PreProcessingOutput process16BitImages(Mat inputImage) {
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();

        //Initialize processes
        Dehaze dehaze = new Dehaze();
        Inversion inversion = new Inversion();
        USM usm = new USM();
        CLAHE clahe = new CLAHE();
        Mean mean = new Mean();

        //Optimum best values
        preProcessingOutput.setClaheClipLimit(7.0);
        preProcessingOutput.setClaheTilesGridSize(7.0);
        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20.0);
        preProcessingOutput.setAirlightLowerBound(20.0);
        preProcessingOutput.setDehazeGammaValue(0.85F);
        preProcessingOutput.setMeanFilterKernelSize(3.0);
        preProcessingOutput.setUsmKernelSize(3);
        preProcessingOutput.setUsmSigma(1.0);
        preProcessingOutput.setUsmAmount(3.0);
        preProcessingOutput.setUsmThreshold(0);

        //Sequence of processes that will be applied to input image
        Core.normalize(inputImage, inputImage, 0.0, 65535, Core.NORM_MINMAX);
        // The normalize above stretches the input to 0..65535 in its own depth, with no gamma
        // step. A pixel at 3000 in a 1000..5000 range becomes (3000-1000)/4000*65535, about 32768.
        Mat outputImage = inversion.apply16BitImage(inputImage);
        outputImage = clahe.apply16BitImage(outputImage, preProcessingOutput.getClaheClipLimit(), preProcessingOutput.getClaheTilesGridSize());
        outputImage = dehaze.apply16BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(), preProcessingOutput.getBoundaryWindowSize(), preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(), preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        outputImage = mean.apply16BitImage(outputImage, preProcessingOutput.getMeanFilterKernelSize());
        outputImage = usm.apply16BitImage(outputImage, preProcessingOutput.getUsmKernelSize(), preProcessingOutput.getUsmSigma(), preProcessingOutput.getUsmAmount(), preProcessingOutput.getUsmThreshold());
        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }
}
