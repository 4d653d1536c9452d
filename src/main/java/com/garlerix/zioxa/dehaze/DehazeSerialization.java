/*
 * Holds a single Mat reference, DS, set by a constructor or the setter; the Mat is stored as
 * passed, not copied, so later changes to it show through.
 */
package com.garlerix.zioxa.dehaze;

import org.opencv.core.Mat;

public class DehazeSerialization {
    Mat DS;

    // Constructor
    public DehazeSerialization(Mat darkChannel) {
        this.DS = darkChannel;
    }

    public DehazeSerialization() {}

    // Getters and Setters
    public Mat getDS() {
        return DS;
    }

    public void setDS(Mat darkChannel) {
        this.DS = darkChannel;
    }

    @Override
    public String toString() {
        return "DehazeSerialization{" +
                "DS=" + DS +
                '}';
    }
}
