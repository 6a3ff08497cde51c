/*
 * Common base for the app's fragments; it adds nothing to the support library's Fragment.
 */
package com.veldebex.library.base.biz;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
