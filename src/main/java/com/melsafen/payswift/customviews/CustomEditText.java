/*
 * Adds no behaviour to AppCompatEditText. Each of the three constructors only forwards its
 * arguments to the same parent constructor.
 */
package com.melsafen.payswift.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's EditText, usable in layouts as com.melsafen.payswift.customviews.CustomEditText.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
    }

    /**
     * Inflation from XML uses this (Context, AttributeSet) form, so removing it breaks every
     * layout that names this class.
     */
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
