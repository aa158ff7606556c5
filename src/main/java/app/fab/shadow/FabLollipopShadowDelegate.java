package app.fab.shadow;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.floatingactionbutton.d_2;

import java.util.ArrayList;
import java.util.List;

import shadow.ShadowDelegate;

public final class FabLollipopShadowDelegate extends d_2 {

    /**
     * Delegate constructor
     *
     * @param fab                  The FloatingActionButton which uses this delegate
     * @param shadowViewDelegate   The shadow delegate handed to the base class
     *
     */
    public FabLollipopShadowDelegate(FloatingActionButton fab, ShadowDelegate shadowViewDelegate) {
        super(fab, shadowViewDelegate);
    }

    @Override
    public final void j() {
       t();
    }

    @Override
    public final void s() {
        // no-op
    }

    @Override
    public final void k(int[] state) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            if (r.isEnabled()) {
                r.setElevation(d);
                if (r.isPressed()) {
                    r.setTranslationZ(f);
                } else if (r.isFocused() || r.isHovered()) {
                    r.setTranslationZ(e);
                } else {
                    r.setTranslationZ(0);
                }
            } else {
                r.setElevation(0);
                r.setTranslationZ(0);
            }
        }
    }

    @Override
    public final void l(float elevation,
                                float focusedTranslationZ, float pressedTranslationZ) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop the drawable state change sets the values instead of an animator
            r.refreshDrawableState();
        } else {
            StateListAnimator stateListAnimator = new StateListAnimator();

            stateListAnimator.addState(d_2.z_3,
                    createElevationAnimator(elevation, pressedTranslationZ));

            stateListAnimator.addState(d_2.A,
                    createElevationAnimator(elevation, focusedTranslationZ));

            stateListAnimator.addState(d_2.B,
                    createElevationAnimator(elevation, focusedTranslationZ));

            stateListAnimator.addState(d_2.C,
                    createElevationAnimator(elevation, focusedTranslationZ));

            // Set the elevation at once, then animate translationZ back to 0
            AnimatorSet set = new AnimatorSet();
            List<Animator> animators = new ArrayList<>();

            animators.add(ObjectAnimator.ofFloat(r, "elevation", elevation).setDuration(0));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                    && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                // On API 22 to 24 translationZ is first animated to its current value
                animators.add(ObjectAnimator.ofFloat(r, View.TRANSLATION_Z,
                        r.getTranslationZ()).setDuration(100));
            }

            animators.add(ObjectAnimator.ofFloat(r, View.TRANSLATION_Z, 0)
                    .setDuration(100));

            set.playSequentially(animators.toArray(new Animator[] {}));
            set.setInterpolator(d_2.y);

            stateListAnimator.addState(d_2.D, set);

            // Elevation and translationZ of 0 for the remaining state set
            stateListAnimator.addState(d_2.E,
                    createElevationAnimator(0, 0));

            r.setStateListAnimator(stateListAnimator);
        }
        if (q()) {
                t();
        }
    }

    @Override
    public final void i() {}
    @Override
    public final boolean q() {

        if (((FloatingActionButton.b_2) s).this$0.l) {
                return true;
        }

        // Otherwise padding is only needed when the bounds are expanded and the size is negative
        return b && r.getSizeDimension() < 0;
    }

    @Override
    public final void f(Rect padding) {
        if (((FloatingActionButton.b_2) s).this$0.l) {
            super.f(padding);
        } else if (!b || r.getSizeDimension() >= 0) {
            // Without expanded bounds or with a non-negative size no extra padding is added.
            padding.set(0, 0, 0, 0);
        } else {
            // Otherwise pad each side by half of the missing size
            final int halfMissingSize = -r.getSizeDimension() / 2;
            padding.set(halfMissingSize, halfMissingSize, halfMissingSize, halfMissingSize);
        }
    }

    @Override
    public final float e() {
        return r.getElevation();
    }

    @Override
    public final void p() {
        // no-op
    }

    public final Animator createElevationAnimator(float elevation, float translationZ) {
        AnimatorSet set = new AnimatorSet();
        set.play(ObjectAnimator.ofFloat(r, "elevation", elevation).setDuration(0))
                .with(ObjectAnimator.ofFloat(r, View.TRANSLATION_Z, translationZ)
                        .setDuration(100));
        set.setInterpolator(d_2.y);
        return set;
    }
}
