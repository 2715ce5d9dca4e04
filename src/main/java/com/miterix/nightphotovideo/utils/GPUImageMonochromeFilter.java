/*
 * Keeps the intensity and colour in fields so they can be given before the GL program exists.
 * onInit looks up both uniform locations once the program is linked and pushes the stored values;
 * after that, each setter sends its value to the shader straight away.
 */
package com.miterix.nightphotovideo.utils;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Turns the picture into shades of one colour: the luminance times the colour, mixed with the
 * original by intensity (1 = fully tinted).
 */
public class GPUImageMonochromeFilter extends GPUImageFilter {
    /**
     * The luma weights sum to 1, and the source alpha is passed through unchanged; at intensity 0
     * the output equals the input.
     */
    public static final String MONOCHROME_FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float intensity;\n"
            + "uniform vec4 filterColor;\n"
            + "void main() {\n"
            + "    vec4 source = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    float luma = dot(source.rgb, vec3(0.2125, 0.7154, 0.0721));\n"
            + "    gl_FragColor = vec4(mix(source.rgb, luma * filterColor.rgb, intensity), source.a);\n"
            + "}";

    private float intensity;
    private float[] color;
    /**
     * Both stay -1 until onInit finds them; glGetUniformLocation also returns -1 for a name the
     * program lacks, and the setters then only store the value.
     */
    private int intensityLocation = -1;
    private int colorLocation = -1;

    /**
     * color goes to a vec4 uniform, so it needs four values; only the first three change the
     * output, as the shader uses filterColor.rgb.
     */
    public GPUImageMonochromeFilter(float intensity, float[] color) {
        super(NO_FILTER_VERTEX_SHADER, MONOCHROME_FRAGMENT_SHADER);
        this.intensity = intensity;
        this.color = color;
    }

    @Override
    public void onInit() {
        // super.onInit builds and links the program, and the uniform lookups below need it.
        super.onInit();
        intensityLocation = GLES20.glGetUniformLocation(getProgram(), "intensity");
        colorLocation = GLES20.glGetUniformLocation(getProgram(), "filterColor");
        // Sends the values given to the constructor, or to a setter before init, now that the
        // locations are known.
        setIntensity(intensity);
        setColor(color);
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        if (intensityLocation != -1) setFloat(intensityLocation, intensity);
    }

    public void setColor(float[] color) {
        this.color = color;
        if (colorLocation != -1) setFloatVec4(colorLocation, color);
    }
}
