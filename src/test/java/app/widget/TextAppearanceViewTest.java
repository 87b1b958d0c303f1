/*
 * Checks where TextAppearanceView takes its line height from. Each view is built from a synthetic
 * attribute set. The view's own android:lineHeight, or the app's lineHeightFallback attribute,
 * beats the 24px from the text appearance style. A later setTextAppearance call replaces the
 * view's own value. Under a theme that turns the feature off, neither path moves the height away
 * from the default.
 */
package app.widget;

import static org.junit.Assert.*;

import eu.lannofen.app.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.AttributeSetBuilder;

@RunWith(RobolectricTestRunner.class)
public class TextAppearanceViewTest {
    static final int HEIGHT = android.R.attr.lineHeight, APPEARANCE = android.R.attr.textAppearance;
    static final String STYLE = "@style/LineHeightTextAppearance"; // android:lineHeight 24px

    static TextAppearanceView view(Object... pairs) {
        AttributeSetBuilder attrs = Robolectric.buildAttributeSet();
        // Arguments are read as attribute id, then string value, so callers must pass an even
        // number of them.
        for (int i = 0; i < pairs.length; i += 2) attrs.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
        return new TextAppearanceView(RuntimeEnvironment.getApplication(), attrs.build());
    }

    @Test
    public void viewsOwnLineHeightWinsOverItsTextAppearance() {
        assertEquals(24, view(APPEARANCE, STYLE).getLineHeight());
        assertEquals(20, view(HEIGHT, "20px", APPEARANCE, STYLE).getLineHeight());
        assertEquals(30, view(R.attr.lineHeightFallback, "30px", APPEARANCE, STYLE).getLineHeight());
    }

    @Test
    public void setTextAppearanceAppliesItsLineHeight() {
        TextAppearanceView v = view(HEIGHT, "20px");
        v.setTextAppearance(v.getContext(), R.style.LineHeightTextAppearance);
        assertEquals(24, v.getLineHeight());
    }

    @Test
    public void nothingAppliesWithTheFeatureOff() {
        // The overlay sets lineHeightFeatureEnabled false.
        TextAppearanceView v = view(android.R.attr.theme, "@style/LineHeightFeatureOff", APPEARANCE, STYLE);
        // A view with no attributes gives the baseline height that the feature-off view must
        // match.
        int plain = view().getLineHeight();
        assertEquals(plain, v.getLineHeight());
        v.setTextAppearance(v.getContext(), R.style.LineHeightTextAppearance);
        assertEquals(plain, v.getLineHeight());
    }
}
