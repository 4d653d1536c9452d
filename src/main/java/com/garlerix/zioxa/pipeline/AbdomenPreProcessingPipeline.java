/*
 * Runs a fixed two-pass chain of enhancement filters over an abdomen image and returns the result,
 * together with the parameters it used, in a PreProcessingOutput. The first pass applies strong
 * CLAHE, a mean blur and inversion. The second pass applies mild CLAHE, dehazing, detail
 * enhancement, brightness/contrast and pixel normalization, and the 8-bit path adds mean blurs
 * along the way. Each stage takes the Mat the previous one returned, so reordering the calls
 * changes the image.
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

public class AbdomenPreProcessingPipeline {

    static {
        // Loads the OpenCV native library when the class is initialized, before any Mat or Core
        // call in this class can run.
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



        // No copy is made here: outputImage starts as the caller's Mat, so any stage that writes
        // into its input also alters sourceImage.
        Mat outputImage = sourceImage;

        preProcessingOutput.setAirlightWindowSize(15);
        preProcessingOutput.setBoundaryWindowSize(3);
        preProcessingOutput.setTransmissionThreshold(0.0001);
        preProcessingOutput.setAirlightUpperBound(20);
        // The upper and lower airlight bounds are equal, and the dehaze call receives them in the
        // order lower, then upper.
        preProcessingOutput.setAirlightLowerBound(20);
        preProcessingOutput.setDehazeGammaValue(0.7f);

        // These settings apply to the first CLAHE pass only. They are set again before the second
        // pass, so the returned object carries the second pass's values (clip 1.0, grid 1).
        preProcessingOutput.setClaheClipLimit(30.0);
        preProcessingOutput.setClaheTilesGridSize(2);
        preProcessingOutput.setBrightnessValue(50.0);
        preProcessingOutput.setContrastValue(1.0);
        preProcessingOutput.setMeanFilterKernelSize(5);
        preProcessingOutput.setDetailEnhancementKernel(9);
        preProcessingOutput.setDetailEnhancementBrightness(8);

        outputImage = clahe.apply8BitImage(outputImage, preProcessingOutput.getClaheClipLimit(), preProcessingOutput.getClaheTilesGridSize());
        // mean.apply8BitImage writes into a fresh Mat, so the in-place inversion that follows
        // works on that new Mat rather than on sourceImage.
        outputImage = mean.apply8BitImage(outputImage, preProcessingOutput.getMeanFilterKernelSize());
        outputImage = inv.apply8BitImage(outputImage);


        preProcessingOutput.setClaheClipLimit(1.0);
        preProcessingOutput.setClaheTilesGridSize(1);


        outputImage = clahe.apply8BitImage(outputImage, preProcessingOutput.getClaheClipLimit(), preProcessingOutput.getClaheTilesGridSize());
        outputImage = dehaze.apply8BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(), preProcessingOutput.getBoundaryWindowSize(), preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(), preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        outputImage = mean.apply8BitImage(outputImage, preProcessingOutput.getMeanFilterKernelSize());
        outputImage = detEn.apply8BitImage(outputImage, preProcessingOutput.getDetailEnhancementKernel(), preProcessingOutput.getDetailEnhancementBrightness());
        outputImage = brc.apply8BitImage(outputImage, preProcessingOutput.getBrightnessValue(), preProcessingOutput.getContrastValue());
        // This method never sets the normalization factor, so the value passed here is the one
        // PreProcessingOutput starts with.
        outputImage = pixNorm.apply8BitImage(outputImage, preProcessingOutput.getNormalizationBrightnessFactor());
        // A third 5 × 5 mean blur smooths the normalized output; the 16-bit path ends without this
        // step.
        outputImage = mean.apply8BitImage(outputImage, preProcessingOutput.getMeanFilterKernelSize());

        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }

    /**
     * Runs the same two-pass chain for 16-bit images, with differences: a lower first-pass clip
     * limit, a brightness offset on the 16-bit scale, an explicit normalization factor of 1.5, and
     * no mean blur after dehazing or at the end.
     */
    public PreProcessingOutput process16BitImages(Mat sourceImage) {
        PreProcessingOutput preProcessingOutput = new PreProcessingOutput();
        Dehaze dehaze = new Dehaze();
        Inversion inv = new Inversion();
        CLAHE clahe = new CLAHE();
        BrightnessContrast brc = new BrightnessContrast();
        Mean mean = new Mean();
        DetailEnhancement detEn = new DetailEnhancement();
        PixelNormalization pixNorm = new PixelNormalization();



        Mat outputImage = sourceImage;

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

        // Stretches the source in place so its minimum becomes 0 and its maximum 65535; for
        // example, values 1000..5000 become 0..65535, with 3000 landing at about 32768. This also
        // rewrites the caller's Mat.
        Core.normalize(outputImage, outputImage, 0, 65535, Core.NORM_MINMAX);
        outputImage = clahe.apply16BitImage(outputImage, preProcessingOutput.getClaheClipLimit(), preProcessingOutput.getClaheTilesGridSize());
        // mean.apply16BitImage blurs in place and returns the Mat it was given, so this step
        // allocates no new image.
        outputImage = mean.apply16BitImage(outputImage, preProcessingOutput.getMeanFilterKernelSize());
        outputImage = inv.apply16BitImage(outputImage);


        preProcessingOutput.setClaheClipLimit(1.0);
        preProcessingOutput.setClaheTilesGridSize(1);

        outputImage = clahe.apply16BitImage(outputImage, preProcessingOutput.getClaheClipLimit(), preProcessingOutput.getClaheTilesGridSize());
        outputImage = dehaze.apply16BitImage(outputImage, preProcessingOutput.getAirlightWindowSize(), preProcessingOutput.getBoundaryWindowSize(), preProcessingOutput.getTransmissionThreshold(), preProcessingOutput.getAirlightLowerBound(), preProcessingOutput.getAirlightUpperBound(), preProcessingOutput.getDehazeGammaValue());
        outputImage = detEn.apply16BitImage(outputImage, preProcessingOutput.getDetailEnhancementKernel(), preProcessingOutput.getDetailEnhancementBrightness());
        outputImage = brc.apply16BitImage(outputImage, preProcessingOutput.getBrightnessValue(), preProcessingOutput.getContrastValue());
        outputImage = pixNorm.apply16BitImage(outputImage, preProcessingOutput.getNormalizationBrightnessFactor());

        preProcessingOutput.setOutputMat(outputImage);

        return preProcessingOutput;
    }

}
