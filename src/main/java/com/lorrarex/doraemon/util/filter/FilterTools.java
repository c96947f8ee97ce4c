package com.lorrarex.doraemon.util.filter;

import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * The photo filters the user pages through, by position; a filter is kept in the settings by its name.
 */
public class FilterTools {

    public static final List<String> filterNames = Arrays.asList(
            "Original",
            "Vivid",
            "Sepia",
            "Mono",
            "Contrast",
            "Vignette",
            "Toon");

    public static int getFilterCount() {
        return filterNames.size();
    }

    public static String getFilterName(int index) {
        return filterNames.get(index);
    }

    public static int getFilterIndex(String name) {
        return filterNames.indexOf(name);
    }

    // a new filter each time: a filter belongs to the one GPUImage it is set on
    public static GPUImageFilter createFilter(int index) {
        switch (index) {
            case 1:
                return new GPUImageSaturationFilter(1.6f);
            case 2:
                return new GPUImageSepiaFilter();
            case 3:
                return new GPUImageGrayscaleFilter();
            case 4:
                return new GPUImageContrastFilter(1.5f);
            case 5:
                return new GPUImageVignetteFilter();
            case 6:
                return new GPUImageToonFilter();
            default:
                return new GPUImageFilter();
        }
    }
}
