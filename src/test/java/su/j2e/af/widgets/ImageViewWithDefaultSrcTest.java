/*
 * Checks that ImageViewWithDefaultSrc, built from XML attributes, shows its defaultSrc drawable on
 * showDefaultDrawable() and tints it only when defaultTint is given.
 */
package su.j2e.af.widgets;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.util.ReflectionHelpers;

import su.j2e.af.R;
import su.j2e.af.base.TestActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageViewWithDefaultSrcTest {

    @Test
    public void defaultDrawableIsShownTinted() {
        TestActivity activity = Robolectric.setupActivity(TestActivity.class);
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.defaultSrc, "@android:drawable/ic_delete");
        // This view is built before the tint attribute is added to the shared builder, so it gets
        // defaultSrc only.
        ImageViewWithDefaultSrc plain = new ImageViewWithDefaultSrc(activity, attrs.build());
        ImageViewWithDefaultSrc tinted = new ImageViewWithDefaultSrc(activity,
                attrs.addAttribute(R.attr.defaultTint, "#ff0000").build());
        tinted.showDefaultDrawable();
        plain.showDefaultDrawable();
        Drawable drawable = tinted.getDrawable();
        assertEquals(android.R.drawable.ic_delete, shadowOf(drawable).getCreatedFromResId());
        // The "#ff0000" attribute comes back as a tint whose default color is Color.RED.
        assertEquals(Color.RED, tint(drawable).getDefaultColor());
        assertEquals(android.R.drawable.ic_delete, shadowOf(plain.getDrawable()).getCreatedFromResId());
        // Without defaultTint, the drawable's state holds no tint at all.
        assertNull(tint(plain.getDrawable()));
    }

    /** The tint the drawable's state holds; Drawable has no public getter for it. */
    private static ColorStateList tint(Drawable drawable) {
        // Reads the private field by name, so this depends on the drawable's state class declaring
        // mTint.
        return ReflectionHelpers.getField(drawable.getConstantState(), "mTint");
    }
}
