/*
 * Drives a FabShadowImpl on a real FloatingActionButton under Robolectric, with a fake
 * ShadowViewDelegate that records the last padding it receives and reports compat padding from a
 * switchable field. The single test checks, in order, the padding after the elevations change, the
 * translationZ the button takes when pressed and when focused, and the padding with compat padding
 * off and then with no elevation.
 */
package app.fab.shadow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.shadow.ShadowViewDelegate;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FabShadowImplTest {
    /**
     * Null until the impl first calls setShadowPadding; each call replaces it.
     */
    int[] padding;
    boolean compatPadding = true;

    final ShadowViewDelegate delegate = new ShadowViewDelegate() {
        @Override public float getRadius() { return 0; }
        @Override public void setShadowPadding(int left, int top, int right, int bottom) {
            padding = new int[] {left, top, right, bottom};
        }
        @Override public void setBackgroundDrawable(Drawable background) { }
        @Override public boolean isCompatPaddingEnabled() { return compatPadding; }
    };

    /**
     * Advances the main looper by a second so posted work and running animations finish before
     * anything is asserted.
     */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theButtonGetsStateAnimatorsShadowPaddingAndElevation() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FloatingActionButton fab = new FloatingActionButton(activity);
        activity.setContentView(fab);
        settle();
        FabShadowImpl impl = new FabShadowImpl(fab, delegate);

        impl.onElevationsChanged(4f, 6f, 8f);
        // The expectation follows the elevation the button reports after onElevationsChanged,
        // rounded up, rather than the 4 passed in.
        int base = (int) Math.ceil(fab.getElevation());
        assertArrayEquals(new int[] {base, base, base, base}, padding);

        fab.setPressed(true);
        settle();
        assertEquals(8f, fab.getTranslationZ(), 0.01f);
        assertEquals(4f, impl.getElevation(), 0.01f);
        // Pressed is released before focusing, so the 6 that follows comes from the focused state
        // alone.
        fab.setPressed(false);
        fab.setFocusableInTouchMode(true);
        fab.requestFocus();
        settle();
        assertEquals(6f, fab.getTranslationZ(), 0.01f);

        compatPadding = false;
        // Only the delegate's answer changed; onPreviewChanged makes the impl ask again and resend
        // the padding.
        impl.onPreviewChanged();
        assertArrayEquals(new int[] {0, 0, 0, 0}, padding);
        fab.setElevation(0f);
        impl.onPreviewChanged();
        // Negation before integer division: a measured width of 56 gives -28, and an unmeasured
        // width of 0 gives 0.
        int half = -fab.getMeasuredWidth() / 2;
        assertArrayEquals(new int[] {half, half, half, half}, padding);
    }
}
