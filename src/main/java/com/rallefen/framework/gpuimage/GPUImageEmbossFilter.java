package com.rallefen.framework.gpuimage;

/**
 * The intensity box filter applies a three dimensional convolution to an image.
 * The strength of the emboss can be adjusted.
 */
public class GPUImageEmbossFilter extends GPUImage3x3ConvolutionFilter {

    private float mIntensity;

    public GPUImageEmbossFilter() {
        this(1.0f);
    }

    public GPUImageEmbossFilter(final float intensity) {
        mIntensity = intensity;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Reapplies the stored intensity once the filter is initialized, so a value set through
        // the constructor takes effect.
        setIntensity(mIntensity);
    }

    /**
     * Sets the strength of the emboss.
     */
    public void setIntensity(float intensity) {
        mIntensity = intensity;
        // The kernel is antisymmetric around the centre, so flat areas keep their value; with
        // intensity 1 the corners are -2 and 2.
        float convolutionMatrix[] = { //
        -2.0f * intensity, -intensity, 0.0f, //
                -intensity, 1.0f, intensity, //
                0.0f, intensity, 2.0f * intensity //
        };
        setConvolutionKernel(convolutionMatrix);
    }

    /**
     * Returns the strength of the emboss.
     *
     * @return the strength of the emboss
     */
    public float getIntensity() {
        return mIntensity;
    }
}
