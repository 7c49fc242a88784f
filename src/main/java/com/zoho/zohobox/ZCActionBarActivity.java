package com.zoho.zohobox;

import android.support.v7.app.ActionBarActivity;

/**
 * Base class of most of the app's screens. Each screen keeps its own task state (reload page,
 * progress bar, crouton flag) and menu handling, so this class adds nothing to the support
 * library's ActionBarActivity; it gives those screens one type that fragments and MobileUtil can
 * cast to.
 */
public class ZCActionBarActivity extends ActionBarActivity {
}
