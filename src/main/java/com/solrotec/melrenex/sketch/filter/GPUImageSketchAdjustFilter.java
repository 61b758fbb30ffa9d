package com.solrotec.melrenex.sketch.filter;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * Levels for the pencil look, after the screen blend has lightened the picture: input levels
 * from 0.15 to 0.9 stretch to 0..1, so lines deepen and the paper comes out white.
 */
public class GPUImageSketchAdjustFilter extends GPUImageFilter {

    private static final String SKETCH_ADJUST_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(clamp((color.rgb - 0.15) / 0.75, 0.0, 1.0), color.a);\n" +
            "}";

    public GPUImageSketchAdjustFilter() {
        super(NO_FILTER_VERTEX_SHADER, SKETCH_ADJUST_FRAGMENT_SHADER);
    }
}
