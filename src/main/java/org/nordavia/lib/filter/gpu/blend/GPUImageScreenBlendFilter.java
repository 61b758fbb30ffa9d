package org.nordavia.lib.filter.gpu.blend;

import org.nordavia.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Screen blend of the second image (setBitmap) over the first: 1 - (1 - a)(1 - b), which only
 * lightens; the mix is how much of the blend replaces the first image.
 */
public class GPUImageScreenBlendFilter extends GPUImageTwoInputFilter {

    private static final String SCREEN_BLEND_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "varying highp vec2 textureCoordinate2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float mixturePercent;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    lowp vec4 overlay = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    lowp vec3 screen = 1.0 - (1.0 - base.rgb) * (1.0 - overlay.rgb);\n" +
            "    gl_FragColor = vec4(mix(base.rgb, screen, mixturePercent), base.a);\n" +
            "}";

    public GPUImageScreenBlendFilter() {
        super(SCREEN_BLEND_FRAGMENT_SHADER);
    }
}
