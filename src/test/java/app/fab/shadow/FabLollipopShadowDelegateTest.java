/*
 * Robolectric tests of FabLollipopShadowDelegate's shadow padding, read back from the button's own
 * padding. b_2 forwards setShadowPadding to setPadding, so that padding is visible there. With d=4
 * and f=2, the expected padding is 6 on each side while the button's l flag is set, and 0 while it
 * is cleared.
 */
package app.fab.shadow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Rect;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FabLollipopShadowDelegateTest {
    FloatingActionButton fab;
    FabLollipopShadowDelegate delegate;

    @Before
    public void setUp() {
        fab = new FloatingActionButton(RuntimeEnvironment.getApplication());
        delegate = new FabLollipopShadowDelegate(fab, new FloatingActionButton.b_2(fab));
        // d_2.f sizes each side as ceil(d + f): 4 + 2 gives the 6 the tests expect.
        delegate.d = 4;
        delegate.f = 2;
    }

    @Test
    public void paddingComesFromShadowOnlyWithCompatPadding() {
        Rect padding = new Rect(1, 1, 1, 1);
        // The rect starts at 1 on every side, so a result of zero shows it was overwritten rather
        // than left unchanged.
        delegate.f(padding);
        assertEquals(new Rect(0, 0, 0, 0), padding);

        fab.l = true;
        delegate.f(padding);
        assertEquals(new Rect(6, 6, 6, 6), padding);
    }

    @Test
    public void elevationChangeSetsStateListAnimatorAndUpdatesPadding() {
        fab.l = true;

        // The expected padding of 6 is the first argument plus the third (4 + 2); the 3 does not
        // enter the padding.
        delegate.l(4, 3, 2);

        assertNotNull(fab.getStateListAnimator());
        assertEquals(6, fab.getPaddingLeft());
        assertEquals(6, fab.getPaddingBottom());
    }

    @Test
    public void compatShadowChangeUpdatesPadding() {
        fab.l = true;
        // j() is expected to reapply the padding from the current flag: 6 with l set and 0 with it
        // cleared.
        delegate.j();
        assertEquals(6, fab.getPaddingTop());

        fab.l = false;
        delegate.j();
        assertEquals(0, fab.getPaddingTop());
    }
}
