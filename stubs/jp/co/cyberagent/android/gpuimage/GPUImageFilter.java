// Stand-in for GPUImage's GPUImageFilter (the library is not served). No GL program is built and no
// shader runs: the shader texts are accepted and dropped, getProgram() is 0, the uniform setters do nothing.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    public static final String NO_FILTER_VERTEX_SHADER = ""
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";

    public GPUImageFilter() {
    }

    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }

    /** Called by a GL renderer once the program exists; nothing calls it in this stand-in. */
    public void onInit() {
    }

    public int getProgram() {
        return 0;
    }

    protected void setFloat(int location, float value) {
    }

    protected void setFloatVec4(int location, float[] value) {
    }
}
