/*
 * A TextView whose null typeface requests are replaced by a font loaded lazily from assets.
 * setTypeface is overridden, so both TextView's own style handling and later calls keep that font.
 * init then reapplies the current style, so the asset font is in place even if no typeface call
 * happened. getFont caches the loaded font in the field.
 */
package com.peltario.comicsisland.tv.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 使用 assets 中 TTF 字体的 TextView。setTypeface(null, style) 也保留这个字体，只换样式。
 */
public class TextViewWithTTF extends TextView {

    private static final String FONT = "fonts/title.ttf";

    /**
     * Left without an initializer on purpose: TextView's constructor already calls setTypeface,
     * which loads it, and an initializer would clear it again after super() returns.
     */
    private Typeface font;

    public TextViewWithTTF(Context context) {
        super(context);
        init();
    }

    public TextViewWithTTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Typeface current = getTypeface();
        // Passing null routes through the override to the asset font, while keeping any bold or
        // italic style from XML attributes.
        setTypeface(null, current == null ? Typeface.NORMAL : current.getStyle());
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // If the asset failed to load, getFont gives null and TextView falls back to its default
        // font.
        super.setTypeface(tf == null ? getFont() : tf, style);
    }

    private Typeface getFont() {
        if (font == null) {
            try {
                // createFromAsset throws a RuntimeException when the file is missing or invalid.
                // The field then stays null, so the next call tries again.
                font = Typeface.createFromAsset(getContext().getAssets(), FONT);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return font;
    }
}
