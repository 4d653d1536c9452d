/*
 * RawImageLoader.loadRawImage is tested on files in a JUnit temporary directory: a 3 × 2 file must
 * load as a CV_16UC1 Mat of 2 rows and 3 columns, pixels in row order and low byte first, and a
 * file too short for its pixels must raise IOException.
 */
package com.garlerix.zioxa.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

class RawImageLoaderTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void readsLittleEndianPixelsRowByRow() throws IOException {
        Path file = dir.resolve("3x2.raw");
        // Pixels 0x0102, 0xFFFE, 0x0000 / 0x1234, 0x00FF, 0x8000, low byte first.
        Files.write(file, new byte[] {0x02, 0x01, (byte) 0xFE, (byte) 0xFF, 0x00, 0x00,
                0x34, 0x12, (byte) 0xFF, 0x00, 0x00, (byte) 0x80});

        Mat mat = RawImageLoader.loadRawImage(file.toString(), 3, 2);

        assertEquals(CvType.CV_16UC1, mat.type());
        assertEquals(2, mat.rows());
        assertEquals(3, mat.cols());
        short[] pixels = new short[6];
        mat.get(0, 0, pixels);
        // Mat.get copies the raw 16 bits into shorts, so 0xFFFE and 0x8000 are compared as short
        // casts.
        assertArrayEquals(new short[] {0x0102, (short) 0xFFFE, 0, 0x1234, 0x00FF, (short) 0x8000}, pixels);
    }

    @Test
    void shortFileThrows() throws IOException {
        Path file = dir.resolve("short.raw");
        // 11 bytes is one short of the 12 that 3 × 2 pixels at two bytes each need.
        Files.write(file, new byte[11]);

        assertThrows(IOException.class, () -> RawImageLoader.loadRawImage(file.toString(), 3, 2));
    }
}
