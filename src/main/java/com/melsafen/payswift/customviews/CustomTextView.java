/*
 * Adds no behaviour to AppCompatTextView. Each of the three constructors simply forwards to the
 * matching parent constructor.
 */
package com.melsafen.payswift.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's TextView, usable in layouts as com.melsafen.payswift.customviews.CustomTextView.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context) {
        super(context);
    }

    /**
     * Inflation from XML uses this (Context, AttributeSet) form, so removing it breaks every
     * layout that names this class.
     */
    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
