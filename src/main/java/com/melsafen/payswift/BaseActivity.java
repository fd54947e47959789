package com.melsafen.payswift;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the screens that use the support fragment manager and support AlertDialogs.
 */
public class BaseActivity extends AppCompatActivity {
}
