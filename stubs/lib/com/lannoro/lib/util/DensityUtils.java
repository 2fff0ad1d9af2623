// Stand-in for the density helper of the com.lannoro.lib utility library (proprietary, served by
// no registry): pixel to dip conversion.
package com.lannoro.lib.util;

import android.content.Context;

public final class DensityUtils {

    private DensityUtils() {
    }

    public static int px2dip(Context context, float pxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5f);
    }
}
