package org.nordavia.lib.filter.gpu.normal;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * Mosaic: square blocks, each a fractional width of the image wide, take the colour at their
 * centre. Output to a bitmap keeps the source's transparency; otherwise it is opaque.
 */
public class GPUImagePixelationFilter extends GPUImageFilter {

    private static final String PIXELATION_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float fractionalWidthOfPixel;\n" +
            "uniform highp float aspectRatio;\n" +
            "uniform lowp float outBitmap;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 block = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, (floor(textureCoordinate / block) + 0.5) * block);\n" +
            "    gl_FragColor = vec4(color.rgb, mix(1.0, color.a, outBitmap));\n" +
            "}";

    public GPUImagePixelationFilter() {
        this(PIXELATION_FRAGMENT_SHADER);
    }

    protected GPUImagePixelationFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        setUniform("fractionalWidthOfPixel", 0.05f);
        setUniform("aspectRatio", 1.0f);
    }

    /**
     * Height over width of the output, so that blocks come out square.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setUniform("aspectRatio", (float) height / width);
    }

    public void setOutBitmap(boolean outBitmap) {
        setUniform("outBitmap", outBitmap ? 1.0f : 0.0f);
    }

    public void setFractionalWidthOfPixel(float fraction) {
        setUniform("fractionalWidthOfPixel", fraction);
    }
}
