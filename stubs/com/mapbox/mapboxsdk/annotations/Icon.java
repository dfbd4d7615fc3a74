// Stand-in for the Mapbox map renderer's Icon, which can't run here: the drawable a marker shows.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.drawable.Drawable;

public class Icon {
    final Drawable drawable;

    Icon(Drawable drawable) {
        this.drawable = drawable;
    }
}
