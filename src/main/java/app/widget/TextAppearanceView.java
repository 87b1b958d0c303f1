/*
 * Sets a text view's line height from its layout attributes, falling back to the line height of
 * its text appearance, whenever the theme attribute lineHeightFeatureEnabled allows it. The
 * constructor applies the attributes once, and setTextAppearance applies the new appearance's line
 * height after the framework call. Both paths read up to two attributes, android:lineHeight and a
 * fallback, and keep the first one that yields a size.
 */
package app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import eu.lannofen.app.R;
import app.resources.AttributeResolver;
import app.resources.ResourceReader;
import app.theme.ThemeWrapper;

public class TextAppearanceView extends AppCompatTextView {
    public TextAppearanceView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TextAppearanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The context is wrapped before super because the view is constructed with it; the
        // attributes are applied only once super has finished.
        super(ThemeWrapper.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        this.applyAttributes(attrs, defStyleAttr, 0);
    }

    private static boolean isFeatureEnabled(Context context) {
        // Passes true as the default, so the line height logic runs unless a theme sets the
        // attribute to false.
        return AttributeResolver.resolveBoolean(context, R.attr.lineHeightFeatureEnabled, true);
    }

    private static int getTextAppearanceId(Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.LineHeightView, defStyleAttr, defStyleRes);
        // -1 means no text appearance is set on the view or its styles.
        int textAppearanceId = a.getResourceId(R.styleable.LineHeightView_android_textAppearance, -1);
        a.recycle();
        return textAppearanceId;
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        // Runs after the framework applies the appearance so the appearance's line height is not
        // lost; when the appearance gives none, the current line height stays.
        super.setTextAppearance(context, resid);
        if (isFeatureEnabled(context)) {
            Resources.Theme theme = context.getTheme();
            applyLineHeight(theme, resid);
        }
    }

    private void applyAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = this.getContext();
        if (isFeatureEnabled(context)) {
            Resources.Theme theme = context.getTheme();
            // The view's own line height wins over the one from its text appearance.
            int viewLineHeight = viewLineHeight(context, theme, attrs, defStyleAttr, defStyleRes);
            // Only a negative result, meaning neither view attribute gave a size, falls back to
            // the text appearance.
            if (viewLineHeight >= 0) {
                this.setLineHeight(viewLineHeight);
            } else {
                int textAppearanceId = this.getTextAppearanceId(theme, attrs, defStyleAttr, defStyleRes);

                if (textAppearanceId != -1) {
                    this.applyLineHeight(theme, textAppearanceId);
                }
            }
        }
    }

    private void applyLineHeight(Resources.Theme theme, int textAppearanceId) {
        TypedArray ta = theme.obtainStyledAttributes(textAppearanceId, R.styleable.LineHeightAppearance);
        int lineHeight = 
                getFirstAttributeValue(
                        getContext(),
                        ta,
                        R.styleable.LineHeightAppearance_android_lineHeight,
                        R.styleable.LineHeightAppearance_lineHeightFallback);
        ta.recycle();

        if (lineHeight >= 0) {
            this.setLineHeight(lineHeight);
        }
    }

    private static int viewLineHeight(Context context,
                                         Resources.Theme theme,
                                         AttributeSet attrs,
                                         int defStyleAttr,
                                         int defStyleRes) {
        TypedArray a =
                theme.obtainStyledAttributes(attrs, R.styleable.LineHeightView, defStyleAttr, defStyleRes);
        int lineHeight =
                getFirstAttributeValue(
                        context,
                        a,
                        R.styleable.LineHeightView_android_lineHeight,
                        R.styleable.LineHeightView_lineHeightFallback);
        a.recycle();
        // -1 when neither view attribute gives a size; 0 counts as a size.
        return lineHeight;
    }

    private static int getFirstAttributeValue(Context context,
                                                TypedArray attributes,
                                                int... attributeResIds) {
        int firstAttributeValue = -1;
        // Stops at the first non-negative size: if android:lineHeight yields -1 and the fallback
        // yields 20 px, the result is 20; if both yield -1, it stays -1.
        for (int x = 0; x < attributeResIds.length && firstAttributeValue < 0; x++) {
            firstAttributeValue =
                    ResourceReader.getDimensionPixelSize(
                            context,
                            attributes,
                            attributeResIds[x],
                            -1);
        }
        return firstAttributeValue;
    }
}
