/*
 * Enhances a chest image in three phases: a fixed tone curve on the source, then a chain of
 * brightness/contrast, inversion, CLAHE, dehazing and edge enhancement, then a final gamma step.
 * Parameters are stored in a PreProcessingOutput, read back for each stage and returned with the
 * final Mat. Both methods rewrite the caller's sourceImage in place before the chain starts. This
 * class does not load the OpenCV native library itself, so that has to be done before either
 * method is called.
 */
package com.garlerix.zioxa.pipeline;

import com.garlerix.zioxa.brightness.BrightnessContrast;
import com.garlerix.zioxa.clahe.CLAHE;
import com.garlerix.zioxa.dehaze.Dehaze;
import com.garlerix.zioxa.edgeEnhancement.EdgeEnhancement;
import com.garlerix.zioxa.gamma.Gamma;
import com.garlerix.zioxa.inversion.Inversion;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class ChestPreProcessingPipeline {

    public PreProcessingOutput process8BitImages(Mat sourceImage) {
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();
        Dehaze dehaze = new Dehaze();
        Inversion inv = new Inversion();
        Gamma gamma = new Gamma();
        CLAHE clahe = new CLAHE();
        BrightnessContrast brc = new BrightnessContrast();
        EdgeEnhancement edgeEnhancement = new EdgeEnhancement();


        preProcessingOutput.setBrightnessValue(40);
        preProcessingOutput.setContrastValue(1.0);

        preProcessingOutput.setClaheClipLimit(3.0);
        preProcessingOutput.setClaheTilesGridSize(3);

        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(70);
        preProcessingOutput.setAirlightLowerBound(70);
        preProcessingOutput.setDehazeGammaValue(0.7f);

        preProcessingOutput.setEdgeSharpeningAmount(3);
        preProcessingOutput.setEdgeBrightnessOffset(5);

        preProcessingOutput.setGammaValue(1.2);

        // Works in place on the caller's Mat, scaling it to 0..1 and changing its depth to 32-bit
        // float, so the power below works on fractions rather than raw intensities.
        Core.normalize(sourceImage, sourceImage , 0, 1, Core.NORM_MINMAX, CvType.CV_32F);
        // Raising to 1/2.2 lifts dark and mid tones: 0.25 becomes about 0.53, which becomes about
        // 136 after the ×255 conversion below.
        Core.pow(sourceImage, 1.0 / 2.2, sourceImage);
        // From here on, the caller's sourceImage holds this 8-bit image.
        sourceImage.convertTo(sourceImage, CvType.CV_8UC1, 255.0);

        // Brightness 40 and contrast 1.0 are applied here and again after edge enhancement, so the
        // offset takes effect twice.
        Mat outputImage = brc.apply8BitImage(sourceImage, preProcessingOutput.getBrightnessValue(), preProcessingOutput.getContrastValue());

        outputImage = inv.apply8BitImage(outputImage);
        outputImage = clahe.apply8BitImage(outputImage, preProcessingOutput.getClaheClipLimit(), preProcessingOutput.getClaheTilesGridSize());
        outputImage = dehaze.apply8BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(), preProcessingOutput.getBoundaryWindowSize(), preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(), preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        outputImage = edgeEnhancement.apply8BitImage(outputImage, preProcessingOutput.getEdgeSharpeningAmount(), preProcessingOutput.getEdgeBrightnessOffset());
        outputImage = brc.apply8BitImage(outputImage, preProcessingOutput.getBrightnessValue(), preProcessingOutput.getContrastValue());
        // A gamma of 1.2 means exponent 1/1.2 ≈ 0.83 in Gamma's table, so 128 becomes about 144.
        outputImage = gamma.apply8BitImage(outputImage, preProcessingOutput.getGammaValue());

        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }

    /**
     * The 16-bit variant uses its own brightness, contrast, CLAHE and edge values. It skips the
     * 1/2.2 curve and the second brightness pass, and uses the private power step below in place
     * of the Gamma class.
     */
    public PreProcessingOutput process16BitImages(Mat sourceImage) {
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();
        Dehaze dehaze = new Dehaze();
        Inversion inv = new Inversion();
        Gamma gamma = new Gamma();
        CLAHE clahe = new CLAHE();
        BrightnessContrast brc = new BrightnessContrast();
        EdgeEnhancement edgeEnhancement = new EdgeEnhancement();


        preProcessingOutput.setBrightnessValue(3000);
        preProcessingOutput.setContrastValue(1.2);

        preProcessingOutput.setClaheClipLimit(2.0);
        preProcessingOutput.setClaheTilesGridSize(8);

        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(70);
        preProcessingOutput.setAirlightLowerBound(70);
        preProcessingOutput.setDehazeGammaValue(0.7f);

        preProcessingOutput.setEdgeSharpeningAmount(1.5);
        preProcessingOutput.setEdgeBrightnessOffset(0.5);

        // A min-max stretch in place on the caller's Mat, keeping its depth.
        Core.normalize(sourceImage, sourceImage, 0, 65535, Core.NORM_MINMAX);

        Mat outputImage = brc.apply16BitImage(sourceImage, preProcessingOutput.getBrightnessValue(), preProcessingOutput.getContrastValue());

        outputImage = inv.apply16BitImage(outputImage);
        outputImage = clahe.apply16BitImage(outputImage, preProcessingOutput.getClaheClipLimit(), preProcessingOutput.getClaheTilesGridSize());
        outputImage = dehaze.apply16BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(), preProcessingOutput.getBoundaryWindowSize(), preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(), preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        outputImage = edgeEnhancement.apply16BitImage(outputImage, preProcessingOutput.getEdgeSharpeningAmount(), preProcessingOutput.getEdgeBrightnessOffset());
        // The exponent 0.9 is applied directly, not inverted, so 0.5 becomes about 0.536; a pixel
        // at 32768 turns into about 35100.
        outputImage = applyGammaCorrection(outputImage, 0.9);
        // Restretches the result so the darkest pixel is 0 and the brightest is 65535.
        Core.normalize(outputImage, outputImage, 0, 65535, Core.NORM_MINMAX);

        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }

    /**
     * Scales a 16-bit image to 0..1 in float, raises every pixel to gamma as given, and scales
     * back to 16-bit in a new Mat, leaving input16 unchanged.
     */
    private Mat applyGammaCorrection(Mat input16, double gamma) {
        Mat floatImg = new Mat();
        input16.convertTo(floatImg, CvType.CV_32F, 1.0 / 65535.0);
        Core.pow(floatImg, gamma, floatImg);
        Mat corrected = new Mat();
        floatImg.convertTo(corrected, CvType.CV_16U, 65535.0);
        return corrected;
    }
}
