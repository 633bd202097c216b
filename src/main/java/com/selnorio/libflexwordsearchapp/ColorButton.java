package com.selnorio.libflexwordsearchapp;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

/**
 * Button with black text over the mydefaultbutton drawable; setting a custom color replaces that
 * drawable.
 */
public class ColorButton extends Button {
    public ColorButton(Context context) {
        super(context);

        setTextColor(Color.BLACK);

        setBackgroundResource(R.drawable.mydefaultbutton);
    }

    // Keeps only the RGB part of the given color; the background is always fully opaque.
    public void setCustomBackgroundColor(int color) {
        // Example: 0x00336699 becomes 0xFF336699.
        setBackgroundColor(0xFF000000 | color);
    }
}
