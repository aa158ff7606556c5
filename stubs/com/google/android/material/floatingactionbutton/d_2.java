/*
 * Stand-in for Material Components' floating-action-button base class under the shrunk build's name d_2:
 * the fields, state sets and methods that app.fab.shadow.FabLollipopShadowDelegate uses.
 */
package com.google.android.material.floatingactionbutton;

import android.animation.TimeInterpolator;
import android.graphics.Rect;
import android.view.animation.AccelerateDecelerateInterpolator;

import shadow.ShadowDelegate;

public abstract class d_2 {
    public static final TimeInterpolator y = new AccelerateDecelerateInterpolator();

    public static final int[] z_3 = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    public static final int[] A = {android.R.attr.state_hovered, android.R.attr.state_focused,
            android.R.attr.state_enabled};
    public static final int[] B = {android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final int[] C = {android.R.attr.state_hovered, android.R.attr.state_enabled};
    public static final int[] D = {android.R.attr.state_enabled};
    public static final int[] E = new int[0];

    public final FloatingActionButton r;
    public final ShadowDelegate s;
    /** Expanded touch bounds. */
    public boolean b;
    /** Elevation. */
    public float d;
    /** TranslationZ when hovered or focused. */
    public float e;
    /** TranslationZ when pressed. */
    public float f;

    public d_2(FloatingActionButton button, ShadowDelegate shadowDelegate) {
        r = button;
        s = shadowDelegate;
    }

    /** Compat padding changed. */
    public abstract void j();

    public abstract void s();

    /** Drawable state changed. */
    public abstract void k(int[] state);

    /** Elevations changed. */
    public abstract void l(float elevation, float focusedTranslationZ, float pressedTranslationZ);

    public abstract void i();

    /** Whether the button needs padding. */
    public abstract boolean q();

    /** The elevation shown. */
    public abstract float e();

    public abstract void p();

    /** The room the shadow needs on each side: the elevation plus the pressed translationZ. */
    public void f(Rect padding) {
        int side = (int) Math.ceil(d + f);
        padding.set(side, side, side, side);
    }

    /** Updates the button's padding. */
    public final void t() {
        Rect padding = new Rect();
        f(padding);
        s.setShadowPadding(padding.left, padding.top, padding.right, padding.bottom);
    }
}
