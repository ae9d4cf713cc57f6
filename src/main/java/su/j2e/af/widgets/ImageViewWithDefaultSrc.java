/*
 * Reads a default drawable and a tint from XML attributes when the view is inflated, and combines
 * them once. showDefaultDrawable later swaps that combined drawable into the view.
 */
package su.j2e.af.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import su.j2e.af.R;

public class ImageViewWithDefaultSrc extends AppCompatImageView {

    private final Drawable mDefDrawable;

    public ImageViewWithDefaultSrc(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(
                attrs, R.styleable.ImageViewWithDefaultSrc, 0,0);

        // recycle sits in finally so the TypedArray is released even if reading an attribute
        // throws.
        try {
            ColorStateList colorStateList = typedArray.getColorStateList(R.styleable.ImageViewWithDefaultSrc_defaultTint);
            Drawable defaultDrawable = typedArray.getDrawable(R.styleable.ImageViewWithDefaultSrc_defaultSrc);
            mDefDrawable = TintUtils.applyTint(colorStateList, defaultDrawable);
        } finally {
            typedArray.recycle();
        }
    }

    public void showDefaultDrawable() {
        setImageDrawable(mDefDrawable);
    }

}
