/*
 * Builds a two-input GPU filter from a single multiply fragment shader that blends the pencil
 * texture into the base image.
 */
package com.solrotec.melrenex.sketch.filter;

import org.nordavia.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Multiplies the pencil texture (setBitmap) into the picture: its white leaves the picture, its
 * strokes darken it.
 */
public class GPUSketchPartOneFilter extends GPUImageTwoInputFilter {

    /**
     * Multiplies each channel in the 0..1 range, so the result is never brighter than the base;
     * for example base 0.8 times pencil 0.5 gives 0.4. Alpha comes from the base alone.
     */
    private static final String MULTIPLY_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 pencil = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    gl_FragColor = vec4(base.rgb * pencil.rgb, base.a);\n" +
            "}";

    public GPUSketchPartOneFilter() {
        super(MULTIPLY_FRAGMENT_SHADER);
    }
}
