package org.nordavia.lib.filter.gpu.normal;

import org.nordavia.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Tone curves drawn as an image (setBitmap): along its width run the input levels 0..1, and its
 * red, green and blue give each channel's output level.
 */
public class GPUImageToneCurveMapFilter extends GPUImageTwoInputFilter {

    private static final String TONE_CURVE_MAP_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    gl_FragColor = vec4(texture2D(inputImageTexture2, vec2(color.r, 0.5)).r,\n" +
            "                        texture2D(inputImageTexture2, vec2(color.g, 0.5)).g,\n" +
            "                        texture2D(inputImageTexture2, vec2(color.b, 0.5)).b, color.a);\n" +
            "}";

    public GPUImageToneCurveMapFilter() {
        super(TONE_CURVE_MAP_FRAGMENT_SHADER);
    }
}
