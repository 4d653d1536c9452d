/*
 * Holds one run's stage settings together with the resulting Mat, as a plain mutable bean with a
 * getter and a setter for each field. The pipelines create a fresh instance per call, set the
 * values they need, read them back as stage arguments and finally attach the output Mat. Fields a
 * pipeline never sets stay at the Java defaults of 0, 0.0 or null. No validation or copying
 * happens, and setters store exactly what they receive.
 */
package com.garlerix.zioxa.pipeline;

import org.opencv.core.Mat;

public class PreProcessingOutput {

    private double brightnessValue;
    private double contrastValue;
    /**
     * The mean filter kernel size is stored as a double: 3.0 in the spine pipeline and 4.0 in the
     * pelvis pipeline.
     */
    private double meanFilterKernelSize;
    /**
     * The CLAHE clip limit and tile grid size are both doubles, set to 7.0 by the spine and pelvis
     * pipelines and to 3.0 by the mandible one.
     */
    private double claheClipLimit;
    private double claheTilesGridSize;
    /**
     * The USM kernel size is an int, unlike the double mean and CLAHE sizes; the pipelines store 3
     * or 5.
     */
    private int usmKernelSize;
    private double usmSigma;
    private double usmAmount;
    private int usmThreshold;
    /**
     * Gamma for the separate gamma stage, set to 0.9 by the mandible pipeline; the dehaze stage
     * has its own dehazeGammaValue.
     */
    private double gammaValue;
    /**
     * The bilateral diameter is an int. Only the mandible 8-bit path sets it, to 2, with both
     * sigmas at 75.0.
     */
    private int bilateralFilterDiameter;
    private double bilateralFilterSigmaColor;
    private double bilateralFilterSigmaSpace;
    private double edgeBrightnessOffset;
    private double edgeSharpeningAmount;
    /**
     * The dehaze window sizes are ints; the pipelines use 15 for the airlight window and 3 for the
     * boundary window.
     */
    private int airlightWindowSize;
    private int boundaryWindowSize;
    private double transmissionThreshold;
    /**
     * The lower and upper airlight bounds are separate fields, although every pipeline shown sets
     * both to 20.0.
     */
    private double airlightLowerBound;
    private double airlightUpperBound;
    /**
     * Stored as a double, although the pipelines pass the float literal 0.85F, which widens to
     * 0.8500000238418579.
     */
    private double dehazeGammaValue;
    /**
     * The detail-enhancement kernel is a double, not an int like the USM kernel; the pipelines set
     * it to 9.0 with brightness 8.0.
     */
    private double detailEnhancementKernel;
    private double detailEnhancementBrightness;
    private double normalizationBrightnessFactor;
    /**
     * Holds the reference passed to setOutputMat, not a copy, so changes made to that Mat through
     * another reference show up here. It is null until set.
     */
    private Mat outputMat;

    public double getDetailEnhancementBrightness() {
        return detailEnhancementBrightness;
    }

    public void setDetailEnhancementBrightness(double detailEnhancementBrightness) {
        this.detailEnhancementBrightness = detailEnhancementBrightness;
    }

    public double getDetailEnhancementKernel() {
        return detailEnhancementKernel;
    }

    public void setDetailEnhancementKernel(double detailEnhancementKernel) {
        this.detailEnhancementKernel = detailEnhancementKernel;
    }

    public double getDehazeGammaValue() {
        return dehazeGammaValue;
    }

    public void setDehazeGammaValue(double dehazeGammaValue) {
        this.dehazeGammaValue = dehazeGammaValue;
    }

    public double getAirlightUpperBound() {
        return airlightUpperBound;
    }

    public void setAirlightUpperBound(double airlightUpperBound) {
        this.airlightUpperBound = airlightUpperBound;
    }

    public double getAirlightLowerBound() {
        return airlightLowerBound;
    }

    public void setAirlightLowerBound(double airlightLowerBound) {
        this.airlightLowerBound = airlightLowerBound;
    }

    public double getTransmissionThreshold() {
        return transmissionThreshold;
    }

    public void setTransmissionThreshold(double transmissionThreshold) {
        this.transmissionThreshold = transmissionThreshold;
    }

    public int getBoundaryWindowSize() {
        return boundaryWindowSize;
    }

    public void setBoundaryWindowSize(int boundaryWindowSize) {
        this.boundaryWindowSize = boundaryWindowSize;
    }

    public int getAirlightWindowSize() {
        return airlightWindowSize;
    }

    public void setAirlightWindowSize(int airlightWindowSize) {
        this.airlightWindowSize = airlightWindowSize;
    }

    public double getEdgeBrightnessOffset() {
        return edgeBrightnessOffset;
    }

    public void setEdgeBrightnessOffset(double edgeBrightnessOffset) {
        this.edgeBrightnessOffset = edgeBrightnessOffset;
    }

    public double getEdgeSharpeningAmount() {
        return edgeSharpeningAmount;
    }

    public void setEdgeSharpeningAmount(double edgeSharpeningAmount) {
        this.edgeSharpeningAmount = edgeSharpeningAmount;
    }

    public double getNormalizationBrightnessFactor() {
        return normalizationBrightnessFactor;
    }

    public void setNormalizationBrightnessFactor(double normalizationBrightnessFactor) {
        this.normalizationBrightnessFactor = normalizationBrightnessFactor;
    }

    /**
     * Returns the primitive field boxed as a Double, which is never null. Comparing two results
     * with == compares objects rather than values. The getters below, down to
     * getClaheTilesGridSize, box in the same way.
     */
    public Double getBrightnessValue() {
        return brightnessValue;
    }

    /**
     * This setter and the others down to setClaheTilesGridSize take a primitive double, so the
     * pipelines can pass whole numbers such as 40 or 7.
     */
    public void setBrightnessValue(double brightnessValue) {
        this.brightnessValue = brightnessValue;
    }

    public Double getContrastValue() {
        return contrastValue;
    }

    public void setContrastValue(double contrastValue) {
        this.contrastValue = contrastValue;
    }

    public Double getMeanFilterKernelSize() {
        return meanFilterKernelSize;
    }

    public void setMeanFilterKernelSize(double meanFilterKernelSize) {
        this.meanFilterKernelSize = meanFilterKernelSize;
    }

    public Double getClaheClipLimit() {
        return claheClipLimit;
    }

    public void setClaheClipLimit(double claheClipLimit) {
        this.claheClipLimit = claheClipLimit;
    }

    public Double getClaheTilesGridSize() {
        return claheTilesGridSize;
    }

    public void setClaheTilesGridSize(double claheTilesGridSize) {
        this.claheTilesGridSize = claheTilesGridSize;
    }

    public int getUsmKernelSize() {
        return usmKernelSize;
    }

    public void setUsmKernelSize(int usmKernelSize) {
        this.usmKernelSize = usmKernelSize;
    }

    public double getUsmSigma() {
        return usmSigma;
    }

    public void setUsmSigma(double usmSigma) {
        this.usmSigma = usmSigma;
    }

    public double getUsmAmount() {
        return usmAmount;
    }

    public void setUsmAmount(double usmAmount) {
        this.usmAmount = usmAmount;
    }

    public int getUsmThreshold() {
        return usmThreshold;
    }

    public void setUsmThreshold(int usmThreshold) {
        this.usmThreshold = usmThreshold;
    }

    public double getGammaValue() {
        return gammaValue;
    }

    public void setGammaValue(double gammaValue) {
        this.gammaValue = gammaValue;
    }

    public int getBilateralFilterDiameter() {
        return bilateralFilterDiameter;
    }

    public void setBilateralFilterDiameter(int bilateralFilterDiameter) {
        this.bilateralFilterDiameter = bilateralFilterDiameter;
    }

    public double getBilateralFilterSigmaColor() {
        return bilateralFilterSigmaColor;
    }

    public void setBilateralFilterSigmaColor(double bilateralFilterSigmaColor) {
        this.bilateralFilterSigmaColor = bilateralFilterSigmaColor;
    }

    public double getBilateralFilterSigmaSpace() {
        return bilateralFilterSigmaSpace;
    }

    public void setBilateralFilterSigmaSpace(double bilateralFilterSigmaSpace) {
        this.bilateralFilterSigmaSpace = bilateralFilterSigmaSpace;
    }

    /**
     * Returns the stored reference itself, so a caller that releases or writes into this Mat
     * changes the result for every other holder of it.
     */
    public Mat getOutputMat() {
        return outputMat;
    }

    public void setOutputMat(Mat outputMat) {
        this.outputMat = outputMat;
    }
}
