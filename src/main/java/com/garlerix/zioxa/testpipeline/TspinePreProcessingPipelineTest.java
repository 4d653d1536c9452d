/*
 * Loads eight raw images, runs each through process8BitImages and, on a separate copy, through
 * process16BitImages of one shared TspinePreProcessingPipeline. It writes every output Mat as a
 * PNG under output/test/8Bit/tspine or output/test/16Bit/tspine. All eight 8-bit passes and their
 * writes finish before any 16-bit pass starts, so the copies made up front are what the 16-bit
 * passes see.
 */
package com.garlerix.zioxa.testpipeline;

import com.garlerix.zioxa.pipeline.PreProcessingOutput;
import com.garlerix.zioxa.pipeline.TspinePreProcessingPipeline;
import com.garlerix.zioxa.utils.RawImageLoader;

import java.io.IOException;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class TspinePreProcessingPipelineTest {

  static {
    // OpenCV's Java classes call into the native library, so it must be loaded before main creates
    // any Mat; a static initializer runs this once, when the class is initialized.
    System.loadLibrary(Core.NATIVE_LIBRARY_NAME);
  }

  public static void main(String[] args) throws IOException {
    TspinePreProcessingPipeline tspinePreProcessingPipeline = new TspinePreProcessingPipeline();
    // Each file is read as width × height pixels of two bytes, so a single read must deliver 2500
    // × 3052 × 2 = 15,260,000 bytes for the first three, or loadRawImage throws IOException and
    // main stops.
    Mat input8Bit1 =RawImageLoader.loadRawImage("input/test/tspine/1.raw", 2500, 3052);
    Mat input8Bit2 =RawImageLoader.loadRawImage("input/test/tspine/2.raw", 2500, 3052);
    Mat input8Bit3 =RawImageLoader.loadRawImage("input/test/tspine/3.raw", 2500, 3052);
    // Images 4 to 8 use a different size, 2539 × 3050, so they need 15,487,900 bytes each.
    Mat input8Bit4 =RawImageLoader.loadRawImage("input/test/tspine/4.raw", 2539, 3050);
    Mat input8Bit5 =RawImageLoader.loadRawImage("input/test/tspine/5.raw", 2539, 3050);
    Mat input8Bit6 =RawImageLoader.loadRawImage("input/test/tspine/6.raw", 2539, 3050);
    Mat input8Bit7 =RawImageLoader.loadRawImage("input/test/tspine/7.raw", 2539, 3050);
    Mat input8Bit8 =RawImageLoader.loadRawImage("input/test/tspine/8.raw", 2539, 3050);


    // The clones are taken before any 8-bit processing, so the 16-bit passes start from the loaded
    // pixels even if process8BitImages changes the Mat it is given.
    Mat input16Bit1 = input8Bit1.clone();
    Mat input16Bit2 = input8Bit2.clone();
    Mat input16Bit3 = input8Bit3.clone();
    Mat input16Bit4 = input8Bit4.clone();
    Mat input16Bit5 = input8Bit5.clone();
    Mat input16Bit6 = input8Bit6.clone();
    Mat input16Bit7 = input8Bit7.clone();
    Mat input16Bit8 = input8Bit8.clone();

    // The same pipeline instance handles all sixteen calls, so any state it keeps between calls is
    // shared across images and both bit depths.
    PreProcessingOutput preProcessingOutput8Bit1 = tspinePreProcessingPipeline.process8BitImages(input8Bit1);
    PreProcessingOutput preProcessingOutput8Bit2 = tspinePreProcessingPipeline.process8BitImages(input8Bit2);
    PreProcessingOutput preProcessingOutput8Bit3 = tspinePreProcessingPipeline.process8BitImages(input8Bit3);
    PreProcessingOutput preProcessingOutput8Bit4 = tspinePreProcessingPipeline.process8BitImages(input8Bit4);
    PreProcessingOutput preProcessingOutput8Bit5 = tspinePreProcessingPipeline.process8BitImages(input8Bit5);
    PreProcessingOutput preProcessingOutput8Bit6 = tspinePreProcessingPipeline.process8BitImages(input8Bit6);
    PreProcessingOutput preProcessingOutput8Bit7 = tspinePreProcessingPipeline.process8BitImages(input8Bit7);
    PreProcessingOutput preProcessingOutput8Bit8 = tspinePreProcessingPipeline.process8BitImages(input8Bit8);
    
    

    // Each output keeps the number of its input file, so n.png here comes from n.raw.
    Imgcodecs.imwrite("output/test/8Bit/tspine/1.png", preProcessingOutput8Bit1.getOutputMat());
    Imgcodecs.imwrite("output/test/8Bit/tspine/2.png", preProcessingOutput8Bit2.getOutputMat());
    Imgcodecs.imwrite("output/test/8Bit/tspine/3.png", preProcessingOutput8Bit3.getOutputMat());
    Imgcodecs.imwrite("output/test/8Bit/tspine/4.png", preProcessingOutput8Bit4.getOutputMat());
    Imgcodecs.imwrite("output/test/8Bit/tspine/5.png", preProcessingOutput8Bit5.getOutputMat());
    Imgcodecs.imwrite("output/test/8Bit/tspine/6.png", preProcessingOutput8Bit6.getOutputMat());
    Imgcodecs.imwrite("output/test/8Bit/tspine/7.png", preProcessingOutput8Bit7.getOutputMat());
    Imgcodecs.imwrite("output/test/8Bit/tspine/8.png", preProcessingOutput8Bit8.getOutputMat());

    // These calls get the clones, not the Mats already passed to process8BitImages.
    PreProcessingOutput preProcessingOutput16Bit1 = tspinePreProcessingPipeline.process16BitImages(input16Bit1);
    PreProcessingOutput preProcessingOutput16Bit2 = tspinePreProcessingPipeline.process16BitImages(input16Bit2);
    PreProcessingOutput preProcessingOutput16Bit3 = tspinePreProcessingPipeline.process16BitImages(input16Bit3);
    PreProcessingOutput preProcessingOutput16Bit4 = tspinePreProcessingPipeline.process16BitImages(input16Bit4);
    PreProcessingOutput preProcessingOutput16Bit5 = tspinePreProcessingPipeline.process16BitImages(input16Bit5);
    PreProcessingOutput preProcessingOutput16Bit6 = tspinePreProcessingPipeline.process16BitImages(input16Bit6);
    PreProcessingOutput preProcessingOutput16Bit7 = tspinePreProcessingPipeline.process16BitImages(input16Bit7);
    PreProcessingOutput preProcessingOutput16Bit8 = tspinePreProcessingPipeline.process16BitImages(input16Bit8);
    
    

    // PNG accepts 16-bit unsigned data, so a CV_16U result from process16BitImages is written
    // without being reduced to 8 bits.
    Imgcodecs.imwrite("output/test/16Bit/tspine/1.png", preProcessingOutput16Bit1.getOutputMat());
    Imgcodecs.imwrite("output/test/16Bit/tspine/2.png", preProcessingOutput16Bit2.getOutputMat());
    Imgcodecs.imwrite("output/test/16Bit/tspine/3.png", preProcessingOutput16Bit3.getOutputMat());
    Imgcodecs.imwrite("output/test/16Bit/tspine/4.png", preProcessingOutput16Bit4.getOutputMat());
    Imgcodecs.imwrite("output/test/16Bit/tspine/5.png", preProcessingOutput16Bit5.getOutputMat());
    Imgcodecs.imwrite("output/test/16Bit/tspine/6.png", preProcessingOutput16Bit6.getOutputMat());
    Imgcodecs.imwrite("output/test/16Bit/tspine/7.png", preProcessingOutput16Bit7.getOutputMat());
    Imgcodecs.imwrite("output/test/16Bit/tspine/8.png", preProcessingOutput16Bit8.getOutputMat());
    
  }

}
