package su.j2e.af.widgets;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

public class TintUtils {

    /**
     * A null drawable gives null, and a null list leaves the drawable as it is.
     */
    public static Drawable applyTint(ColorStateList tint, Drawable drawable) {
        if (drawable == null || tint == null) {
            return drawable;
        }
        // mutate keeps the tint off other drawables sharing this state; callers must use the
        // returned wrapper.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, tint);
        return wrapped;
    }
}
