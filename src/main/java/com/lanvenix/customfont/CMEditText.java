/*
 * An edit field whose typeface is forced to one of the two shared faces from CMFontConfig. Exactly
 * Typeface.BOLD selects the bold face, and every other style, italic and bold-italic included,
 * selects the normal one, whatever typeface is passed.
 */
package com.lanvenix.customfont;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CMEditText extends EditText {

    public CMEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setTypeface, run from the superclass path before this line, loads the fonts itself.
        CMFontConfig.setup(context);
    }

    public CMEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        CMFontConfig.setup(context);
        // Only the attribute-set constructor, the one layout inflation uses, forces the cursor
        // visible.
        setCursorVisible(true);
    }

    public CMEditText(Context context) {

        super(context);
        CMFontConfig.setup(context);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        CMFontConfig.setup(getContext());
        // Removes the extra top and bottom padding that the font metrics would add around the
        // text.
        setIncludeFontPadding(false);

        if (style == Typeface.BOLD) {
            super.setTypeface(CMFontConfig.mCustomFontBold);
            super.setPaintFlags(super.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        } else {
            super.setTypeface(CMFontConfig.mCustomFontNormal);
            super.setPaintFlags(super.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
