// Stand-in for the Mapbox map renderer's IconFactory, which can't run here: wraps a drawable as an Icon.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class IconFactory {
    public static IconFactory getInstance(Context context) {
        return new IconFactory();
    }

    public Icon fromDrawable(Drawable drawable) {
        return new Icon(drawable);
    }
}
