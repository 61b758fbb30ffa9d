/*
 * Adds a brightness lift to every pixel that depends on its distance from a centre point; all
 * values are set once in the constructor as shader uniforms. The lift moves smoothly from the
 * centre value to the edge value between the start and end distances, each colour channel is
 * clamped to 0..1, and alpha is kept.
 */
package org.nordavia.lib.filter.gpu.vignette;

import android.graphics.PointF;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * Lightens around a centre (fractions of width and height): by centreBrightness up to the start
 * distance, by edgeBrightness from the end distance on, smoothly in between.
 */
public class GPUImageVignetteBrightnessFilter extends GPUImageFilter {

    /**
     * d is measured in texture coordinates, so on a non-square output the rings stretch into
     * ellipses. With start 0.3, end 0.7 and d 0.5, smoothstep gives 0.5, so the lift is halfway
     * between the two brightness values; negative brightness values darken.
     */
    private static final String VIGNETTE_BRIGHTNESS_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float centerX;\n" +
            "uniform highp float centerY;\n" +
            "uniform lowp float centreBrightness;\n" +
            "uniform lowp float edgeBrightness;\n" +
            "uniform highp float vignetteStart;\n" +
            "uniform highp float vignetteEnd;\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp float d = distance(textureCoordinate, vec2(centerX, centerY));\n" +
            "    lowp float lift = mix(centreBrightness, edgeBrightness, smoothstep(vignetteStart, vignetteEnd, d));\n" +
            "    gl_FragColor = vec4(clamp(color.rgb + lift, 0.0, 1.0), color.a);\n" +
            "}";

    /**
     * center is read at once, so it must not be null; (0.5, 0.5) is the middle of the image.
     */
    public GPUImageVignetteBrightnessFilter(PointF center, float centreBrightness, float edgeBrightness, float start, float end) {
        super(NO_FILTER_VERTEX_SHADER, VIGNETTE_BRIGHTNESS_FRAGMENT_SHADER);
        setUniform("centerX", center.x);
        setUniform("centerY", center.y);
        setUniform("centreBrightness", centreBrightness);
        setUniform("edgeBrightness", edgeBrightness);
        setUniform("vignetteStart", start);
        setUniform("vignetteEnd", end);
    }
}
