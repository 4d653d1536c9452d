/*
 * Runs a fixed batch of thirty raw chest images through both the 8-bit and the 16-bit paths of one
 * ChestPreProcessingPipeline and writes every result as a PNG. All thirty files are loaded first
 * and each is then cloned. The originals go through process8BitImages and are written under
 * output/test/8Bit/chest. Only after that do the clones go through process16BitImages, written
 * under output/test/16Bit/chest. Input n.raw ends up as n.png in both output folders, and the
 * class's static initializer loads the OpenCV native library before any Mat is built.
 */
package com.garlerix.zioxa.testpipeline;

import com.garlerix.zioxa.pipeline.ChestPreProcessingPipeline;
import com.garlerix.zioxa.pipeline.PreProcessingOutput;
import com.garlerix.zioxa.utils.RawImageLoader;

import java.io.IOException;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * Has no fields, only a static initializer and main, so each run keeps all of its state in main's
 * local variables.
 */
public class ChestPreProcessingPipelineTest {

    static{
        // Core.NATIVE_LIBRARY_NAME names the native OpenCV library matching the Java bindings on
        // the classpath, and loadLibrary searches java.library.path for it. If it is not found, an
        // UnsatisfiedLinkError fails class initialization before main starts. Without this load,
        // the first Mat call would fail, since Mat's work is done in native methods.
        System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
    }

    /**
     * A checked IOException from any call ends main at once. Because all thirty loads happen
     * before any processing, a failure reading any input leaves no PNG written at all.
     */
    public static void main(String[] args) throws IOException {
        // One pipeline instance serves all sixty calls below, 8-bit and 16-bit alike. Each call
        // returns its own PreProcessingOutput, which is held in its own local until its image is
        // written.
        ChestPreProcessingPipeline chestPreProcessingPipeline = new ChestPreProcessingPipeline();
        // Files 1 to 4 are read with the dimension pair 2500, 3052 and files 5 to 30 with 2539,
        // 3050. Each pair has to match the raw layout of its own file, so a new test image needs
        // its own dimensions rather than a copy of a neighbour's line. A frame of this first size
        // holds 2500 × 3052 = 7,630,000 pixels.
        Mat input8Bit1 = RawImageLoader.loadRawImage("input/test/chest/1.raw", 2500, 3052);
        Mat input8Bit2 = RawImageLoader.loadRawImage("input/test/chest/2.raw", 2500, 3052);
        Mat input8Bit3 = RawImageLoader.loadRawImage("input/test/chest/3.raw", 2500, 3052);
        Mat input8Bit4 = RawImageLoader.loadRawImage("input/test/chest/4.raw", 2500, 3052);
        // From this file on, the second pair applies: 2539 × 3050 = 7,743,950 pixels per frame,
        // slightly more than the first four.
        Mat input8Bit5 = RawImageLoader.loadRawImage("input/test/chest/5.raw", 2539, 3050);
        Mat input8Bit6 = RawImageLoader.loadRawImage("input/test/chest/6.raw", 2539, 3050);
        Mat input8Bit7 = RawImageLoader.loadRawImage("input/test/chest/7.raw", 2539, 3050);
        Mat input8Bit8 = RawImageLoader.loadRawImage("input/test/chest/8.raw", 2539, 3050);
        Mat input8Bit9 = RawImageLoader.loadRawImage("input/test/chest/9.raw", 2539, 3050);
        Mat input8Bit10 = RawImageLoader.loadRawImage("input/test/chest/10.raw", 2539, 3050);
        Mat input8Bit11 = RawImageLoader.loadRawImage("input/test/chest/11.raw", 2539, 3050);
        Mat input8Bit12 = RawImageLoader.loadRawImage("input/test/chest/12.raw", 2539, 3050);
        Mat input8Bit13 = RawImageLoader.loadRawImage("input/test/chest/13.raw", 2539, 3050);
        Mat input8Bit14 = RawImageLoader.loadRawImage("input/test/chest/14.raw", 2539, 3050);
        Mat input8Bit15 = RawImageLoader.loadRawImage("input/test/chest/15.raw", 2539, 3050);
        Mat input8Bit16 = RawImageLoader.loadRawImage("input/test/chest/16.raw", 2539, 3050);
        Mat input8Bit17 = RawImageLoader.loadRawImage("input/test/chest/17.raw", 2539, 3050);
        Mat input8Bit18 = RawImageLoader.loadRawImage("input/test/chest/18.raw", 2539, 3050);
        Mat input8Bit19 = RawImageLoader.loadRawImage("input/test/chest/19.raw", 2539, 3050);
        Mat input8Bit20 = RawImageLoader.loadRawImage("input/test/chest/20.raw", 2539, 3050);
        Mat input8Bit21 = RawImageLoader.loadRawImage("input/test/chest/21.raw", 2539, 3050);
        Mat input8Bit22 = RawImageLoader.loadRawImage("input/test/chest/22.raw", 2539, 3050);
        Mat input8Bit23 = RawImageLoader.loadRawImage("input/test/chest/23.raw", 2539, 3050);
        Mat input8Bit24 = RawImageLoader.loadRawImage("input/test/chest/24.raw", 2539, 3050);
        Mat input8Bit25 = RawImageLoader.loadRawImage("input/test/chest/25.raw", 2539, 3050);
        Mat input8Bit26 = RawImageLoader.loadRawImage("input/test/chest/26.raw", 2539, 3050);
        Mat input8Bit27 = RawImageLoader.loadRawImage("input/test/chest/27.raw", 2539, 3050);
        Mat input8Bit28 = RawImageLoader.loadRawImage("input/test/chest/28.raw", 2539, 3050);
        Mat input8Bit29 = RawImageLoader.loadRawImage("input/test/chest/29.raw", 2539, 3050);
        Mat input8Bit30 = RawImageLoader.loadRawImage("input/test/chest/30.raw", 2539, 3050);
        // Each clone is a deep copy of the pixel data, taken before any pipeline call. This way
        // the 16-bit call for image n starts from the loaded pixels even if the 8-bit call changes
        // its input in place. clone keeps size and type unchanged, so both Mats of a pair start
        // out identical and no bit-depth conversion happens in this file despite the variable
        // names.
        Mat input16Bit1 = input8Bit1.clone();
        Mat input16Bit2 = input8Bit2.clone();
        Mat input16Bit3 = input8Bit3.clone();
        Mat input16Bit4 = input8Bit4.clone();
        Mat input16Bit5 = input8Bit5.clone();
        Mat input16Bit6 = input8Bit6.clone();
        Mat input16Bit7 = input8Bit7.clone();
        Mat input16Bit8 = input8Bit8.clone();
        Mat input16Bit9 = input8Bit9.clone();
        Mat input16Bit10 = input8Bit10.clone();
        Mat input16Bit11 = input8Bit11.clone();
        Mat input16Bit12 = input8Bit12.clone();
        Mat input16Bit13 = input8Bit13.clone();
        Mat input16Bit14 = input8Bit14.clone();
        Mat input16Bit15 = input8Bit15.clone();
        Mat input16Bit16 = input8Bit16.clone();
        Mat input16Bit17 = input8Bit17.clone();
        Mat input16Bit18 = input8Bit18.clone();
        Mat input16Bit19 = input8Bit19.clone();
        Mat input16Bit20 = input8Bit20.clone();
        Mat input16Bit21 = input8Bit21.clone();
        Mat input16Bit22 = input8Bit22.clone();
        Mat input16Bit23 = input8Bit23.clone();
        Mat input16Bit24 = input8Bit24.clone();
        Mat input16Bit25 = input8Bit25.clone();
        Mat input16Bit26 = input8Bit26.clone();
        Mat input16Bit27 = input8Bit27.clone();
        Mat input16Bit28 = input8Bit28.clone();
        Mat input16Bit29 = input8Bit29.clone();
        // Adding or removing an image means editing all six blocks (load, clone, 8-bit process,
        // 8-bit write, 16-bit process, 16-bit write) with the same index. Otherwise inputs and
        // output file names drift apart.
        Mat input16Bit30 = input8Bit30.clone();

        // The 8-bit pass runs on the originals, in file order, one image per call. Results stay in
        // separate locals and are written only after all thirty calls are done.
        PreProcessingOutput preProcessingOutput8Bit1 = chestPreProcessingPipeline.process8BitImages(input8Bit1);
        PreProcessingOutput preProcessingOutput8Bit2 = chestPreProcessingPipeline.process8BitImages(input8Bit2);
        PreProcessingOutput preProcessingOutput8Bit3 = chestPreProcessingPipeline.process8BitImages(input8Bit3);
        PreProcessingOutput preProcessingOutput8Bit4 = chestPreProcessingPipeline.process8BitImages(input8Bit4);
        PreProcessingOutput preProcessingOutput8Bit5 = chestPreProcessingPipeline.process8BitImages(input8Bit5);
        PreProcessingOutput preProcessingOutput8Bit6 = chestPreProcessingPipeline.process8BitImages(input8Bit6);
        PreProcessingOutput preProcessingOutput8Bit7 = chestPreProcessingPipeline.process8BitImages(input8Bit7);
        PreProcessingOutput preProcessingOutput8Bit8 = chestPreProcessingPipeline.process8BitImages(input8Bit8);
        PreProcessingOutput preProcessingOutput8Bit9 = chestPreProcessingPipeline.process8BitImages(input8Bit9);
        PreProcessingOutput preProcessingOutput8Bit10 = chestPreProcessingPipeline.process8BitImages(input8Bit10);
        PreProcessingOutput preProcessingOutput8Bit11 = chestPreProcessingPipeline.process8BitImages(input8Bit11);
        PreProcessingOutput preProcessingOutput8Bit12 = chestPreProcessingPipeline.process8BitImages(input8Bit12);
        PreProcessingOutput preProcessingOutput8Bit13 = chestPreProcessingPipeline.process8BitImages(input8Bit13);
        PreProcessingOutput preProcessingOutput8Bit14 = chestPreProcessingPipeline.process8BitImages(input8Bit14);
        PreProcessingOutput preProcessingOutput8Bit15 = chestPreProcessingPipeline.process8BitImages(input8Bit15);
        PreProcessingOutput preProcessingOutput8Bit16 = chestPreProcessingPipeline.process8BitImages(input8Bit16);
        PreProcessingOutput preProcessingOutput8Bit17 = chestPreProcessingPipeline.process8BitImages(input8Bit17);
        PreProcessingOutput preProcessingOutput8Bit18 = chestPreProcessingPipeline.process8BitImages(input8Bit18);
        PreProcessingOutput preProcessingOutput8Bit19 = chestPreProcessingPipeline.process8BitImages(input8Bit19);
        PreProcessingOutput preProcessingOutput8Bit20 = chestPreProcessingPipeline.process8BitImages(input8Bit20);
        PreProcessingOutput preProcessingOutput8Bit21 = chestPreProcessingPipeline.process8BitImages(input8Bit21);
        PreProcessingOutput preProcessingOutput8Bit22 = chestPreProcessingPipeline.process8BitImages(input8Bit22);
        PreProcessingOutput preProcessingOutput8Bit23 = chestPreProcessingPipeline.process8BitImages(input8Bit23);
        PreProcessingOutput preProcessingOutput8Bit24 = chestPreProcessingPipeline.process8BitImages(input8Bit24);
        PreProcessingOutput preProcessingOutput8Bit25 = chestPreProcessingPipeline.process8BitImages(input8Bit25);
        PreProcessingOutput preProcessingOutput8Bit26 = chestPreProcessingPipeline.process8BitImages(input8Bit26);
        PreProcessingOutput preProcessingOutput8Bit27 = chestPreProcessingPipeline.process8BitImages(input8Bit27);
        PreProcessingOutput preProcessingOutput8Bit28 = chestPreProcessingPipeline.process8BitImages(input8Bit28);
        PreProcessingOutput preProcessingOutput8Bit29 = chestPreProcessingPipeline.process8BitImages(input8Bit29);
        // After this last 8-bit call, no pipeline call has yet touched any of the thirty clones.
        PreProcessingOutput preProcessingOutput8Bit30 = chestPreProcessingPipeline.process8BitImages(input8Bit30);

        // imwrite chooses the PNG encoder from the .png extension. It reports a failed write by
        // returning false rather than throwing, and the result is not checked here. So
        // output/test/8Bit/chest must already exist, or the images are not written and the run
        // still finishes normally.
        Imgcodecs.imwrite("output/test/8Bit/chest/1.png", preProcessingOutput8Bit1.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/2.png", preProcessingOutput8Bit2.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/3.png", preProcessingOutput8Bit3.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/4.png", preProcessingOutput8Bit4.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/5.png", preProcessingOutput8Bit5.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/6.png", preProcessingOutput8Bit6.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/7.png", preProcessingOutput8Bit7.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/8.png", preProcessingOutput8Bit8.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/9.png", preProcessingOutput8Bit9.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/10.png", preProcessingOutput8Bit10.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/11.png", preProcessingOutput8Bit11.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/12.png", preProcessingOutput8Bit12.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/13.png", preProcessingOutput8Bit13.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/14.png", preProcessingOutput8Bit14.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/15.png", preProcessingOutput8Bit15.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/16.png", preProcessingOutput8Bit16.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/17.png", preProcessingOutput8Bit17.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/18.png", preProcessingOutput8Bit18.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/19.png", preProcessingOutput8Bit19.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/20.png", preProcessingOutput8Bit20.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/21.png", preProcessingOutput8Bit21.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/22.png", preProcessingOutput8Bit22.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/23.png", preProcessingOutput8Bit23.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/24.png", preProcessingOutput8Bit24.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/25.png", preProcessingOutput8Bit25.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/26.png", preProcessingOutput8Bit26.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/27.png", preProcessingOutput8Bit27.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/28.png", preProcessingOutput8Bit28.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/29.png", preProcessingOutput8Bit29.getOutputMat());
        Imgcodecs.imwrite("output/test/8Bit/chest/30.png", preProcessingOutput8Bit30.getOutputMat());

        // The 16-bit pass works only on the clones, so it never sees changes the 8-bit calls may
        // have made to the originals. It runs in the same file order and with the same pipeline
        // instance.
        PreProcessingOutput preProcessingOutput16Bit1 = chestPreProcessingPipeline.process16BitImages(input16Bit1);
        PreProcessingOutput preProcessingOutput16Bit2 = chestPreProcessingPipeline.process16BitImages(input16Bit2);
        PreProcessingOutput preProcessingOutput16Bit3 = chestPreProcessingPipeline.process16BitImages(input16Bit3);
        PreProcessingOutput preProcessingOutput16Bit4 = chestPreProcessingPipeline.process16BitImages(input16Bit4);
        PreProcessingOutput preProcessingOutput16Bit5 = chestPreProcessingPipeline.process16BitImages(input16Bit5);
        PreProcessingOutput preProcessingOutput16Bit6 = chestPreProcessingPipeline.process16BitImages(input16Bit6);
        PreProcessingOutput preProcessingOutput16Bit7 = chestPreProcessingPipeline.process16BitImages(input16Bit7);
        PreProcessingOutput preProcessingOutput16Bit8 = chestPreProcessingPipeline.process16BitImages(input16Bit8);
        PreProcessingOutput preProcessingOutput16Bit9 = chestPreProcessingPipeline.process16BitImages(input16Bit9);
        PreProcessingOutput preProcessingOutput16Bit10 = chestPreProcessingPipeline.process16BitImages(input16Bit10);
        PreProcessingOutput preProcessingOutput16Bit11 = chestPreProcessingPipeline.process16BitImages(input16Bit11);
        PreProcessingOutput preProcessingOutput16Bit12 = chestPreProcessingPipeline.process16BitImages(input16Bit12);
        PreProcessingOutput preProcessingOutput16Bit13 = chestPreProcessingPipeline.process16BitImages(input16Bit13);
        PreProcessingOutput preProcessingOutput16Bit14 = chestPreProcessingPipeline.process16BitImages(input16Bit14);
        PreProcessingOutput preProcessingOutput16Bit15 = chestPreProcessingPipeline.process16BitImages(input16Bit15);
        PreProcessingOutput preProcessingOutput16Bit16 = chestPreProcessingPipeline.process16BitImages(input16Bit16);
        PreProcessingOutput preProcessingOutput16Bit17 = chestPreProcessingPipeline.process16BitImages(input16Bit17);
        PreProcessingOutput preProcessingOutput16Bit18 = chestPreProcessingPipeline.process16BitImages(input16Bit18);
        PreProcessingOutput preProcessingOutput16Bit19 = chestPreProcessingPipeline.process16BitImages(input16Bit19);
        PreProcessingOutput preProcessingOutput16Bit20 = chestPreProcessingPipeline.process16BitImages(input16Bit20);
        PreProcessingOutput preProcessingOutput16Bit21 = chestPreProcessingPipeline.process16BitImages(input16Bit21);
        PreProcessingOutput preProcessingOutput16Bit22 = chestPreProcessingPipeline.process16BitImages(input16Bit22);
        PreProcessingOutput preProcessingOutput16Bit23 = chestPreProcessingPipeline.process16BitImages(input16Bit23);
        PreProcessingOutput preProcessingOutput16Bit24 = chestPreProcessingPipeline.process16BitImages(input16Bit24);
        PreProcessingOutput preProcessingOutput16Bit25 = chestPreProcessingPipeline.process16BitImages(input16Bit25);
        PreProcessingOutput preProcessingOutput16Bit26 = chestPreProcessingPipeline.process16BitImages(input16Bit26);
        PreProcessingOutput preProcessingOutput16Bit27 = chestPreProcessingPipeline.process16BitImages(input16Bit27);
        PreProcessingOutput preProcessingOutput16Bit28 = chestPreProcessingPipeline.process16BitImages(input16Bit28);
        PreProcessingOutput preProcessingOutput16Bit29 = chestPreProcessingPipeline.process16BitImages(input16Bit29);
        // Every Mat here stays referenced until main returns. All thirty inputs, thirty clones and
        // sixty outputs are therefore alive together, each frame holding about 7.6 to 7.7 million
        // pixels.
        PreProcessingOutput preProcessingOutput16Bit30 = chestPreProcessingPipeline.process16BitImages(input16Bit30);

        // PNG can store unsigned 8-bit or 16-bit samples, so a 16-bit unsigned output keeps its
        // depth in the file. As with the 8-bit writes, output/test/16Bit/chest must exist
        // beforehand. Each result reuses the n.png name from the 8Bit folder, so the two passes
        // can be compared file by file.
        Imgcodecs.imwrite("output/test/16Bit/chest/1.png", preProcessingOutput16Bit1.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/2.png", preProcessingOutput16Bit2.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/3.png", preProcessingOutput16Bit3.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/4.png", preProcessingOutput16Bit4.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/5.png", preProcessingOutput16Bit5.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/6.png", preProcessingOutput16Bit6.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/7.png", preProcessingOutput16Bit7.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/8.png", preProcessingOutput16Bit8.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/9.png", preProcessingOutput16Bit9.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/10.png", preProcessingOutput16Bit10.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/11.png", preProcessingOutput16Bit11.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/12.png", preProcessingOutput16Bit12.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/13.png", preProcessingOutput16Bit13.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/14.png", preProcessingOutput16Bit14.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/15.png", preProcessingOutput16Bit15.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/16.png", preProcessingOutput16Bit16.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/17.png", preProcessingOutput16Bit17.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/18.png", preProcessingOutput16Bit18.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/19.png", preProcessingOutput16Bit19.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/20.png", preProcessingOutput16Bit20.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/21.png", preProcessingOutput16Bit21.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/22.png", preProcessingOutput16Bit22.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/23.png", preProcessingOutput16Bit23.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/24.png", preProcessingOutput16Bit24.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/25.png", preProcessingOutput16Bit25.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/26.png", preProcessingOutput16Bit26.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/27.png", preProcessingOutput16Bit27.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/28.png", preProcessingOutput16Bit28.getOutputMat());
        Imgcodecs.imwrite("output/test/16Bit/chest/29.png", preProcessingOutput16Bit29.getOutputMat());
        // This is the last of the sixty writes. Nothing calls release on any Mat, so their native
        // memory is freed only by garbage collection or process exit.
        Imgcodecs.imwrite("output/test/16Bit/chest/30.png", preProcessingOutput16Bit30.getOutputMat());

    }
}
