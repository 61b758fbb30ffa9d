/*
 * Turns the image into dots by reusing the pixelation filter's block grid and uniforms, then
 * blacking out each pixel that lies outside a circle around its block centre. The constructor
 * passes this shader to the parent and sets the dot scaling to 0.9.
 */
package org.nordavia.lib.filter.gpu.normal;

/**
 * Polka dots: each mosaic block becomes a round dot of its centre colour on black; the dot
 * scaling is the dot's diameter over the block's width.
 */
public class GPUImagePolkaDotFilter extends GPUImagePixelationFilter {

    /**
     * distance multiplies the vertical offset by aspectRatio so that both axes are measured in
     * widths and the dots stay round. With a block width of 0.05 and a scaling of 0.9, the dot
     * radius is 0.5 * 0.05 * 0.9 = 0.0225.
     */
    private static final String POLKA_DOT_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform highp float fractionalWidthOfPixel;\n" +
            "uniform highp float aspectRatio;\n" +
            "uniform lowp float outBitmap;\n" +
            "uniform highp float dotScaling;\n" +
            "void main()\n" +
            "{\n" +
            "    highp vec2 block = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatio);\n" +
            "    highp vec2 centre = (floor(textureCoordinate / block) + 0.5) * block;\n" +
            "    highp float distance = length((textureCoordinate - centre) * vec2(1.0, aspectRatio));\n" +
            "    lowp float inDot = step(distance, 0.5 * fractionalWidthOfPixel * dotScaling);\n" +
            "    lowp vec4 color = texture2D(inputImageTexture, centre);\n" +
            "    gl_FragColor = vec4(color.rgb * inDot, mix(1.0, color.a, outBitmap));\n" +
            "}";

    public GPUImagePolkaDotFilter() {
        super(POLKA_DOT_FRAGMENT_SHADER);
        setUniform("dotScaling", 0.9f);
    }

    /**
     * At 1 a dot's edge touches the sides of its block.
     */
    public void setDotScaling(float scaling) {
        setUniform("dotScaling", scaling);
    }
}
