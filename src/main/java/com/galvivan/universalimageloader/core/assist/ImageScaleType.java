package com.galvivan.universalimageloader.core.assist;

/**
 * Set of scale types applied when decoding images.
 */
public enum ImageScaleType {
    /**
     * Unlike the constants below, NONE and NONE_SAFE name no sample size or target dimensions.
     */
    NONE,

    NONE_SAFE,
    /**
     * decode image to sample size which is power of 2 (i.e 1,2,4,8,16,...) and produces image with minimal
     * side which is less or equal to appropriate side of ImageView
     */
    IN_SAMPLE_POWER_OF_2,

    /** decode image to sample size which produces image with minimal side which is less or equal to
     * appropriate side of ImageView */
    IN_SAMPLE_INT,

    /** decode image to precise size with proportions in which original image was saved */
    EXACTLY,

    /** decode image to precise size with stretching or compressing original image */
    EXACTLY_STRETCHED
}
