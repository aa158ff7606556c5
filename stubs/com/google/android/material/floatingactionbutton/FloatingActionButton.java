/*
 * Stand-in for Material Components' FloatingActionButton under the shrunk build's names: an ImageButton
 * with the compat-padding flag l, its size, and the shadow delegate b_2 that pads the button.
 */
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.widget.ImageButton;

import shadow.ShadowDelegate;

public class FloatingActionButton extends ImageButton {
    /** Compat padding on: room is left around the button for its shadow. */
    public boolean l;

    public FloatingActionButton(Context context) {
        super(context);
    }

    /** The button's size in pixels (56dp). */
    public int getSizeDimension() {
        return Math.round(56 * getResources().getDisplayMetrics().density);
    }

    public static final class b_2 implements ShadowDelegate {
        public final FloatingActionButton this$0;

        public b_2(FloatingActionButton button) {
            this$0 = button;
        }

        @Override
        public void setShadowPadding(int left, int top, int right, int bottom) {
            this$0.setPadding(left, top, right, bottom);
        }
    }
}
