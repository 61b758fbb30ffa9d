/*
 * Blurs an image in one shader pass by averaging each pixel with its eight neighbours, which sit
 * one step away horizontally, vertically and diagonally. The constructor sets the blur size to 1,
 * and the setters only store uniforms that the shader reads when drawing.
 */
package org.nordavia.lib.filter.gpu.newfilter;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * One blur pass in both directions: a 3x3 (1 2 1) weighted average of samples one step apart,
 * a step being the texel offsets times the blur size. Several passes of falling size blur
 * wide and smooth.
 */
public class GPUImagePIPBlurAllFilter extends GPUImageFilter {

    /**
     * The weights are 4 for the centre, 2 for each side sample and 1 for each corner, 16 in all,
     * so dividing by 16 keeps a flat area at its colour. With texelWidthOffset 1/720 and blurSize
     * 2, x is 2/720 and the side samples lie two pixels left and right.
     */
    private static final String BLUR_ALL_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float texelWidthOffset;\n" +
            "uniform highp float texelHeightOffset;\n" +
            "uniform highp float blurSize;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 x = vec2(texelWidthOffset * blurSize, 0.0);\n" +
            "    highp vec2 y = vec2(0.0, texelHeightOffset * blurSize);\n" +
            "    highp vec2 c = textureCoordinate;\n" +
            "    lowp vec4 sum = 4.0 * texture2D(inputImageTexture, c);\n" +
            "    sum += 2.0 * (texture2D(inputImageTexture, c - x) + texture2D(inputImageTexture, c + x)\n" +
            "            + texture2D(inputImageTexture, c - y) + texture2D(inputImageTexture, c + y));\n" +
            "    sum += texture2D(inputImageTexture, c - x - y) + texture2D(inputImageTexture, c + x - y)\n" +
            "            + texture2D(inputImageTexture, c - x + y) + texture2D(inputImageTexture, c + x + y);\n" +
            "    gl_FragColor = sum / 16.0;\n" +
            "}";

    public GPUImagePIPBlurAllFilter() {
        super(NO_FILTER_VERTEX_SHADER, BLUR_ALL_FRAGMENT_SHADER);
        // A blur size of 1 makes one step equal to the texel offsets themselves, until setBlurSize
        // changes it.
        setUniform("blurSize", 1.0f);
    }

    /**
     * This is the horizontal distance in texture coordinates per unit of blur size; 0 puts the
     * left and right samples on the centre column.
     */
    public void setTexelWidthOffset(float offset) {
        setUniform("texelWidthOffset", offset);
    }

    public void setTexelHeightOffset(float offset) {
        setUniform("texelHeightOffset", offset);
    }

    /**
     * This scales both offsets; 0 collapses all nine samples onto the pixel, so sum is 16 times
     * the colour and the image comes out unchanged.
     */
    public void setBlurSize(float size) {
        setUniform("blurSize", size);
    }
}
