/*
 * Common base for the app's activities; it adds nothing to the support FragmentActivity.
 */
package com.veldebex.library.base.biz;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
