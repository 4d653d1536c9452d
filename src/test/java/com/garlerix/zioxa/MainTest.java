/*
 * End-to-end tests write a synthetic raw frame, run Main and the coccyx driver in the working
 * directory, and read back the PNG files they leave under output. Both tests call writeRawInput
 * first, which also creates the input and output directories. One test checks the type and size of
 * two tspine images; the other checks that the bright band comes out darker than the rest of the
 * frame in two coccyx images.
 */
package com.garlerix.zioxa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import com.garlerix.zioxa.testpipeline.CoccyxPreProcessingPipelineTest;

import org.junit.jupiter.api.Test;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * Runs Main and the coccyx driver in surefire's working directory (target/test-run), with a raw
 * input written here.
 */
class MainTest {

    private static final int width = 2500;
    private static final int height = 3052;

    /** Writes input/raw/1.raw: a bright band (x 801..1699) across the middle of a darker, graded frame. */
    private static void writeRawInput() throws IOException {
        // 2500 × 3052 pixels at two bytes each is 15,260,000 bytes, written low byte first.
        ByteBuffer raw = ByteBuffer.allocate(width * height * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Outside the band, 5000 + 4y runs from 5000 on the first row to 17204 on the
                // last; 40000 is stored as its unsigned bit pattern.
                raw.putShort((short) (x > 800 && x < 1700 ? 40000 : 5000 + y * 4));
            }
        }
        Files.createDirectories(Path.of("input/raw"));
        Files.write(Path.of("input/raw/1.raw"), raw.array());
        Files.createDirectories(Path.of("output"));
    }

    @Test
    void writesBothTspineImages() throws IOException {
        writeRawInput();
        File output16Bit = new File("output/5objecttspineimage16Bit.png");
        File output8Bit = new File("output/5objecttspineimage8Bit.png");
        // Removing earlier outputs stops a stale file from passing the checks; delete just returns
        // false when the file is absent.
        output16Bit.delete();
        output8Bit.delete();

        Main.main(new String[0]);

        // IMREAD_UNCHANGED keeps the 16-bit depth and single channel that the type asserts expect.
        Mat result16Bit = Imgcodecs.imread(output16Bit.getPath(), Imgcodecs.IMREAD_UNCHANGED);
        Mat result8Bit = Imgcodecs.imread(output8Bit.getPath(), Imgcodecs.IMREAD_UNCHANGED);
        assertEquals(CvType.CV_16UC1, result16Bit.type());
        assertEquals(CvType.CV_8UC1, result8Bit.type());
        assertEquals(width, result16Bit.cols());
        assertEquals(height, result8Bit.rows());
    }

    @Test
    void coccyxDriverInvertsBothImages() throws IOException {
        writeRawInput();
        CoccyxPreProcessingPipelineTest.main(new String[0]);

        for (String path : new String[] {"output/object8hand19_05.png", "output/object16hand19_05noise.png"}) {
            Mat result = Imgcodecs.imread(path, Imgcodecs.IMREAD_UNCHANGED);
            // Columns 900..1599 lie inside the band (x 801..1699) and columns 0..699 lie wholly in
            // the darker frame.
            double band = Core.mean(result.submat(0, height, 900, 1600)).val[0];
            double frame = Core.mean(result.submat(0, height, 0, 700)).val[0];
            // The band was brighter than the frame in the input, so darker here means the image
            // was inverted.
            assertTrue(band < frame, path + ": band " + band + ", frame " + frame);
        }
    }
}
