package com.garlerix.zioxa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * Runs Main in surefire's working directory (target/test-run), with a raw input written here.
 */
class MainTest {

    @Test
    void writesBothTspineImages() throws IOException {
        int width = 2500;
        int height = 3052;
        // A bright band across the middle of a darker, graded frame.
        ByteBuffer raw = ByteBuffer.allocate(width * height * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                raw.putShort((short) (x > 800 && x < 1700 ? 40000 : 5000 + y * 4));
            }
        }
        Files.createDirectories(Path.of("input/raw"));
        Files.write(Path.of("input/raw/1.raw"), raw.array());
        Files.createDirectories(Path.of("output"));
        File output16Bit = new File("output/5objecttspineimage16Bit.png");
        File output8Bit = new File("output/5objecttspineimage8Bit.png");
        output16Bit.delete();
        output8Bit.delete();

        Main.main(new String[0]);

        Mat result16Bit = Imgcodecs.imread(output16Bit.getPath(), Imgcodecs.IMREAD_UNCHANGED);
        Mat result8Bit = Imgcodecs.imread(output8Bit.getPath(), Imgcodecs.IMREAD_UNCHANGED);
        assertEquals(CvType.CV_16UC1, result16Bit.type());
        assertEquals(CvType.CV_8UC1, result8Bit.type());
        assertEquals(width, result16Bit.cols());
        assertEquals(height, result8Bit.rows());
    }
}
