/*
 * Builds a multi-pass GPU filter group that gives a photo a coloured sketch look. First come a
 * pass-through, then a Sobel pass that darkens the original colours along edges, then reduced
 * saturation, a screen blend with sunBitmap, two further sketch passes (the second blended with
 * mImageBitmap) and, for big textures, vignette, saturation and tone-curve passes. The Sobel pass
 * must stay at index 1. onInit caches its edgeStrength uniform location and onInitialized pushes
 * the stored strength, and setEdgeStrength and setLineSize reach it by that index.
 */
package com.solrotec.melrenex.sketch.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.filter.gpu.GPUImageFilterCreator;
import org.nordavia.lib.filter.gpu.adjust.GPUImageSaturationFilter;
import org.nordavia.lib.filter.gpu.blend.GPUImageScreenBlendFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilterGroup;
import org.nordavia.lib.filter.gpu.normal.GPUImage3x3TextureSamplingFilter;
import org.nordavia.lib.filter.gpu.normal.GPUImageToneCurveMapFilter;
import org.nordavia.lib.filter.gpu.vignette.GPUImageVignetteBrightnessFilter;

public class GPUImageSketchFilter extends GPUImageFilterGroup{
    /**
     * Plain Sobel sketch shader: from the red channel of the eight neighbours it computes
     * gradients h and v and outputs grey 1 - length(h, v) * edgeStrength. Flat areas come out
     * white and edges dark; with h = 1, v = 0 and strength 0.7 the pixel is 0.3.
     */
    public static final String SKETCH_FRAGMENT_SHADER = "" +
            "precision mediump float;\n" +
            " \n" +
            " varying vec2 textureCoordinate;\n" +
            " varying vec2 leftTextureCoordinate;\n" +
            " varying vec2 rightTextureCoordinate;\n" +
            " \n" +
            " varying vec2 topTextureCoordinate;\n" +
            " varying vec2 topLeftTextureCoordinate;\n" +
            " varying vec2 topRightTextureCoordinate;\n" +
            " \n" +
            " varying vec2 bottomTextureCoordinate;\n" +
            " varying vec2 bottomLeftTextureCoordinate;\n" +
            " varying vec2 bottomRightTextureCoordinate;\n" +
            " \n" +
            " uniform float edgeStrength;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "     float bottomLeftIntensity = texture2D(inputImageTexture, bottomLeftTextureCoordinate).r;\n" +
            "     float topRightIntensity = texture2D(inputImageTexture, topRightTextureCoordinate).r;\n" +
            "     float topLeftIntensity = texture2D(inputImageTexture, topLeftTextureCoordinate).r;\n" +
            "     float bottomRightIntensity = texture2D(inputImageTexture, bottomRightTextureCoordinate).r;\n" +
            "     float leftIntensity = texture2D(inputImageTexture, leftTextureCoordinate).r;\n" +
            "     float rightIntensity = texture2D(inputImageTexture, rightTextureCoordinate).r;\n" +
            "     float bottomIntensity = texture2D(inputImageTexture, bottomTextureCoordinate).r;\n" +
            "     float topIntensity = texture2D(inputImageTexture, topTextureCoordinate).r;\n" +
            "     float h = -topLeftIntensity - 2.0 * topIntensity - topRightIntensity + bottomLeftIntensity + 2.0 * bottomIntensity + bottomRightIntensity;\n" +
            "     float v = -bottomLeftIntensity - 2.0 * leftIntensity - topLeftIntensity + bottomRightIntensity + 2.0 * rightIntensity + topRightIntensity;\n" +
            "     \n" +
            "     float mag = 1.0 - (length(vec2(h, v)) * edgeStrength);\n" +
            "     \n" +
            "     gl_FragColor = vec4(vec3(mag), 1.0);\n" +
            " }";
    /**
     * Location of edgeStrength in the index-1 pass's program, read in onInit.
     */
    private int mEdgeStrengthLocation;
    /**
     * Current strength, 0.7 by default; kept so onInitialized can push it to the shader.
     */
    private float mEdgeStrength = 0.7f;
    /**
     * The arguments only reach createFilters: sunBitmap feeds the screen blend, mImageBitmap the
     * GPUSketchPartOneFilter pass, and isBigTexture and context the optional extra passes.
     */
    public GPUImageSketchFilter(Bitmap sunBitmap,Bitmap mImageBitmap,boolean isBigTexture,Context context) {
        super(createFilters(sunBitmap,mImageBitmap,isBigTexture,context));
    }

    /**
     * Returns the passes in the order they are added; onInit, setEdgeStrength and setLineSize
     * address index 1 directly, so inserting a pass before the Sobel shader breaks them.
     */
    private static List<GPUImageFilter> createFilters(Bitmap sunBitmap,Bitmap mImageBitmap,boolean isBigTexture,Context context){
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
        // Pass-through first, which puts the next shader at index 1. That shader samples
        // neighbours through mixColor, which for opaque pixels yields the luminance grey: mix with
        // 0.0 returns the grey, and mixing by alpha 1 takes it fully. It merges the edge value mag
        // into each original channel with superimposed, which gives 1-(1-x1)(1-x2)/0.65 above 0.65
        // and x1*x2/0.65 otherwise; c.r 0.5 with mag 0.9 gives about 0.69, and c.r 0.8 with mag
        // 0.9 about 0.97.
        filters.add(new GPUImageFilter());
        // Sobel edge detection overlaid onto the original colors
        filters.add(new GPUImage3x3TextureSamplingFilter("" +
                "precision mediump float;\n" +
                " \n" +
                " varying vec2 textureCoordinate;\n" +
                " varying vec2 leftTextureCoordinate;\n" +
                " varying vec2 rightTextureCoordinate;\n" +
                " \n" +
                " varying vec2 topTextureCoordinate;\n" +
                " varying vec2 topLeftTextureCoordinate;\n" +
                " varying vec2 topRightTextureCoordinate;\n" +
                " \n" +
                " varying vec2 bottomTextureCoordinate;\n" +
                " varying vec2 bottomLeftTextureCoordinate;\n" +
                " varying vec2 bottomRightTextureCoordinate;\n" +
                " \n" +
                " uniform float edgeStrength;\n" +
                "\n" +
                " uniform sampler2D inputImageTexture;\n" +
                " \n" +
                " // Values from \"Graphics Shaders: Theory and Practice\" by Bailey and Cunningham\n" +
                " const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);\n" +
                " \n" +
                " uniform lowp float mixturePercent;\n" +
                " vec4 mixColor(vec2 coordinate){\n" +
                "lowp vec4 textureColor = texture2D(inputImageTexture, coordinate);\n" +
                "    lowp float luminance = dot(textureColor.rgb, luminanceWeighting);\n" +
                "   lowp vec3 greyScaleColor = vec3(luminance);\n" +
                "    \n" +
                "    lowp vec4 textureColor3  = vec4(mix(greyScaleColor, textureColor.rgb, 0.0), textureColor.w);\n" +
                "     vec4 mixColor = vec4(mix(textureColor.rgb, textureColor3.rgb, textureColor3.a), textureColor.a);\n" +
                "return mixColor;\n" +
                "}float superimposed(float x1,float x2){\n" +
                "   float x = x1;\n" +
                "   if(x1 > 0.65){\n" +
                "        x = 1.0 - (1.0 - x1) * (1.0 - x2)/0.65;   }else{\n" +
                "        x = x1 * x2 / 0.65;   }\n" +
                "   return x;\n" +
                "}\n" +
                "void main()\n" +
                " {\n" +
                "     float bottomLeftIntensity = mixColor(bottomLeftTextureCoordinate).r;\n" +
                "     float topRightIntensity = mixColor(topRightTextureCoordinate).r;\n" +
                "     float topLeftIntensity = mixColor(topLeftTextureCoordinate).r;\n" +
                "     float bottomRightIntensity = mixColor(bottomRightTextureCoordinate).r;\n" +
                "     float leftIntensity = mixColor(leftTextureCoordinate).r;\n" +
                "     float rightIntensity = mixColor(rightTextureCoordinate).r;\n" +
                "     float bottomIntensity = mixColor(bottomTextureCoordinate).r;\n" +
                "     float topIntensity = mixColor(topTextureCoordinate).r;\n" +
                "     float h = -topLeftIntensity - 2.0 * topIntensity - topRightIntensity + bottomLeftIntensity + 2.0 * bottomIntensity + bottomRightIntensity;\n" +
                "     float v = -bottomLeftIntensity - 2.0 * leftIntensity - topLeftIntensity + bottomRightIntensity + 2.0 * rightIntensity + topRightIntensity;\n" +
                "     \n" +
                "     float mag = 1.0 - (length(vec2(h, v)) * edgeStrength);\n" +
                "     \n" +
                "    vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
                "float r = superimposed(c.r,mag);\n" +
                "float g = superimposed(c.g,mag);\n" +
                "float b = superimposed(c.b,mag);\n" +
                "gl_FragColor = vec4(r,g,b,1.0);\n" +
                " }"));
        // Saturation 0.65 applied to the edge-darkened colours.
        filters.add(new GPUImageSaturationFilter(0.65f));
        // Screen blend with sunBitmap as second input, mix set to 1.0.
        GPUImageScreenBlendFilter mFilter = new GPUImageScreenBlendFilter();
        mFilter.setBitmap(sunBitmap);
        mFilter.setMix(1.0f);
        filters.add(mFilter);
        filters.add(new GPUImageSketchAdjustFilter());
        // Takes mImageBitmap as the second input of this pass.
        GPUSketchPartOneFilter mBlendFilter = new GPUSketchPartOneFilter();
        mBlendFilter.setBitmap(mImageBitmap);
        filters.add(mBlendFilter);
        // Extra passes only for big textures: three vignette brightness spots at the centres
        // below, saturation 0.0, then a tone-curve map.
        if(isBigTexture){
            PointF mCenterPoint = new PointF();
            mCenterPoint.x = 0.3f;
            mCenterPoint.y = 0.18f;
            GPUImageVignetteBrightnessFilter mVignetteBrightnessFilter = new GPUImageVignetteBrightnessFilter(mCenterPoint, 0.08f, 0.0f, 0.1f, 0.25f);
            filters.add(mVignetteBrightnessFilter);

            mCenterPoint = new PointF();
            mCenterPoint.x = 0.45f;
            mCenterPoint.y = 0.55f;
            mVignetteBrightnessFilter = new GPUImageVignetteBrightnessFilter(mCenterPoint, 0.05f, 0.0f, 0.1f, 0.2f);
            filters.add(mVignetteBrightnessFilter);

            mCenterPoint = new PointF();
            mCenterPoint.x = 0.83f;
            mCenterPoint.y = 0.99f;
            mVignetteBrightnessFilter = new GPUImageVignetteBrightnessFilter(mCenterPoint, 0.1f, 0.0f, 0.1f, 0.25f);
            filters.add(mVignetteBrightnessFilter);

            // Saturation 0.0 on the vignetted image, ahead of the tone curve.
            org.nordavia.lib.filter.gpu.adjust.GPUImageSaturationFilter mSaturationFilter = new org.nordavia.lib.filter.gpu.adjust.GPUImageSaturationFilter(0.0f);
            filters.add(mSaturationFilter);

            // Asset path of the lookup image that GPUImageFilterCreator loads through context as
            // the second input of a GPUImageToneCurveMapFilter.
            String mLookUp = "filter/BW/clarendon/Glacial1.png";
            GPUImageFilter mToneCurveMapFilter = GPUImageFilterCreator.createFilterForTwoInputFilter(context,mLookUp,GPUImageToneCurveMapFilter.class);
            filters.add(mToneCurveMapFilter);
        }
        return filters;
    }

    /**
     * Reads the edgeStrength location from the index-1 pass's program after the group's own init
     * has run. The size check guards index 1 for a group with fewer than two passes.
     */
    @Override
    public void onInit() {
        super.onInit();
        List<GPUImageFilter> mFilters = getFilters();
        if(mFilters.size() > 1) {
            mEdgeStrengthLocation = GLES20.glGetUniformLocation(mFilters.get(1).getProgram(), "edgeStrength");
        }
    }

    /**
     * No per-draw work beyond the group's own.
     */
    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
    }

    /**
     * Reapplies the stored strength so a value set before initialisation still reaches the shader.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setEdgeStrength(mEdgeStrength);
    }

    /**
     * Stores the value and writes it to the index-1 pass's edgeStrength uniform. Larger values
     * darken edges more, since mag = 1 - gradient length * strength.
     */
    public void setEdgeStrength(float mEdgeStrength) {
        this.mEdgeStrength = mEdgeStrength;
        List<GPUImageFilter> mFilters = getFilters();
        if(mFilters.size() > 1) {
            mFilters.get(1).setFloat(mEdgeStrengthLocation, this.mEdgeStrength);
        }
    }

    /**
     * Forwards the size to the index-1 pass as a GPUImage3x3TextureSamplingFilter, which sets how
     * far the sampled neighbour coordinates lie from the centre pixel; the cast relies on
     * createFilters putting that type there.
     */
    public void setLineSize(float size) {
        ((GPUImage3x3TextureSamplingFilter) getFilters().get(1)).setLineSize(size);
        List<GPUImageFilter> mFilters = getFilters();
        if(mFilters.size() > 1) {
            ((GPUImage3x3TextureSamplingFilter)mFilters.get(1)).setLineSize(size);
        }
    }
}
