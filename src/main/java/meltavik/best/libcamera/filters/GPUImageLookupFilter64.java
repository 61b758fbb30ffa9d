package meltavik.best.libcamera.filters;

import org.nordavia.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Colour lookup through a 64x64 table (setBitmap) of 4x4 squares of 16x16: blue picks the square
 * (row by row), red and green the place in it. The mix is how much of the looked-up colour
 * replaces the original.
 */
public class GPUImageLookupFilter64 extends GPUImageTwoInputFilter {

    private static final String LOOKUP_64_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform lowp float mixturePercent;\n" +
            "lowp vec4 lookup(highp float square, highp vec2 redGreen)\n" +
            "{\n" +
            "    highp vec2 corner = vec2(mod(square, 4.0), floor(square / 4.0)) * 0.25;\n" +
            "    return texture2D(inputImageTexture2, corner + 0.5 / 64.0 + (0.25 - 1.0 / 64.0) * redGreen);\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float blue = color.b * 15.0;\n" +
            "    lowp vec4 looked = mix(lookup(floor(blue), color.rg), lookup(ceil(blue), color.rg), fract(blue));\n" +
            "    gl_FragColor = mix(color, vec4(looked.rgb, color.a), mixturePercent);\n" +
            "}";

    public GPUImageLookupFilter64() {
        super(LOOKUP_64_FRAGMENT_SHADER);
    }
}
