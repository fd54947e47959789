/*
 * Adds no behaviour to AppCompatButton. Each of the three constructors only passes its arguments
 * to the matching parent constructor.
 */
package com.melsafen.payswift.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's Button, usable in layouts as com.melsafen.payswift.customviews.CustomButton.
 */
public class CustomButton extends AppCompatButton {

    public CustomButton(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor, so the XML tag fails to inflate
     * without it.
     */
    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
