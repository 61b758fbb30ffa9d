package org.nordavia.lib.filter.gpu.father;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * GPUImage's filter with a public setFloat and a mix factor, the uniform "mixturePercent" (1.0 at
 * first) of a shader that declares one. A type renamed from a GPUImage filter hands that filter
 * in, and it draws in this one's place; otherwise this filter draws its own shaders.
 */
public class GPUImageFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {

    protected final jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter renamed;
    private final Map<String, Float> uniforms = new HashMap<String, Float>();

    {
        uniforms.put("mixturePercent", 1.0f);
    }

    public GPUImageFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
        renamed = null;
    }

    protected GPUImageFilter(jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter renamed) {
        this.renamed = renamed;
    }

    @Override
    public void onInit() {
        if (renamed == null) {
            super.onInit();
        } else {
            renamed.ifNeedInit();
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        for (Map.Entry<String, Float> uniform : uniforms.entrySet()) {
            setUniformOnDraw(uniform.getKey(), uniform.getValue());
        }
    }

    @Override
    public int getProgram() {
        return renamed == null ? super.getProgram() : renamed.getProgram();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        if (renamed != null) {
            renamed.onOutputSizeChanged(width, height);
        }
    }

    /**
     * A renamed filter draws after the values set on this one reach its program.
     */
    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (renamed == null) {
            super.onDraw(textureId, cubeBuffer, textureBuffer);
            return;
        }
        GLES20.glUseProgram(getProgram());
        runPendingOnDrawTasks();
        renamed.onDraw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (renamed != null) {
            renamed.destroy();
        }
    }

    public void setMix(float mix) {
        setUniform("mixturePercent", mix);
    }

    @Override
    public void setFloat(int location, float value) {
        super.setFloat(location, value);
    }

    /**
     * Sets the named float uniform of this filter's program, now or as soon as the program exists.
     */
    protected void setUniform(String name, float value) {
        uniforms.put(name, value);
        if (isInitialized()) {
            setUniformOnDraw(name, value);
        }
    }

    private void setUniformOnDraw(String name, float value) {
        runOnDraw(() -> GLES20.glUniform1f(GLES20.glGetUniformLocation(getProgram(), name), value));
    }
}
