/*
 * Turns a 0 to 100 slider value into the setting of whichever GPUImage filter an adjuster wraps,
 * by straight linear interpolation over a range fixed for each filter type.
 */
package com.miterix.nightphotovideo.utils;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;

public class GPUImageFilterTools {

    /**
     * Maps a slider's 0..100 onto the filter it was made for. The screens' default positions give
     * the neutral values: exposure 0 -> 0, saturation 50 -> 1, brightness 50 -> 0, contrast 25 -> 1, hue 0 -> 0.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Checks the filter's type in turn and sets the first match; a filter of any other type is
         * left unchanged.
         */
        public void adjust(int percent) {
            if (filter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) filter).setExposure(range(percent, 0f, 3f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percent, 0f, 2f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percent, -1f, 1f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percent, 0f, 4f));
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(range(percent, 0f, 360f));
            }
        }

        private static float range(int percent, float start, float end) {
            // For example, exposure at 50 gives 0 + 3 * 50 / 100 = 1.5, and brightness at 25 gives
            // -1 + 2 * 25 / 100 = -0.5. Nothing is clamped, so a value outside 0 to 100 maps
            // outside the range.
            return start + (end - start) * percent / 100f;
        }
    }
}
