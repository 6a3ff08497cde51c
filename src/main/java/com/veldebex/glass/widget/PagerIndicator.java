/*
 * Shows three page dots and keeps at most one of them selected, by inflating a layout into this
 * LinearLayout and holding its three dot views. setIndex selects the dot for index 0, 1 or 2. A
 * tap on a dot maps the view's id to that index, updates the selection and then tells the
 * registered listener. Until a listener is set, taps change nothing.
 */
package com.veldebex.glass.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.veldebex.glass.R;

public class PagerIndicator extends LinearLayout implements View.OnClickListener {
    private View            mView1;
    private View            mView2;
    private View            mView3;
    private OnClickPagerIndicatorListener mListener;

    public PagerIndicator(Context context) {
        super(context);
        init(context);
    }

    public PagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PagerIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with attachToRoot true adds the inflated dots as children of this layout,
        // so the returned view is this layout itself.
        View view = inflater.inflate(R.layout.view_pagerindicator, this, true);
        mView1 = view.findViewById(R.id.indicator1);
        mView2 = view.findViewById(R.id.indicator2);
        mView3 = view.findViewById(R.id.indicator3);
        mView1.setOnClickListener(this);
        mView2.setOnClickListener(this);
        mView3.setOnClickListener(this);
        // The first dot starts selected, so the initial state matches setIndex(0).
        mView1.setSelected(true);
    }

    public void setIndex(int index) {
        Log.d("PagerIndicator","setIndex:" + index);
        // Any index other than 0, 1 or 2 matches no case and leaves the current selection as it
        // is.
        switch (index) {
            case 0:
                mView1.setSelected(true);
                mView2.setSelected(false);
                mView3.setSelected(false);
                break;
            case 1:
                mView2.setSelected(true);
                mView1.setSelected(false);
                mView3.setSelected(false);
                break;
            case 2:
                mView3.setSelected(true);
                mView2.setSelected(false);
                mView1.setSelected(false);
                break;
        }
    }

    public void setOnClickPagerIndicatorListener(OnClickPagerIndicatorListener l) {
        mListener = l;
    }

    @Override
    public void onClick(View v) {
        // The value -1 stands for a view whose id is none of the three dots, which the check below
        // rejects.
        int i = -1;
        switch (v.getId()) {
            case R.id.indicator1:
                i = 0;
                break;
            case R.id.indicator2:
                i = 1;
                break;
            case R.id.indicator3:
                i = 2;
                break;
        }
        // With no listener the tap is dropped entirely, including the selection change; setIndex
        // runs first so the listener sees the updated dots.
        if (mListener != null && i >= 0) {
            setIndex(i);
            mListener.onClickPagerIndicator(i);
        }
    }

    public interface OnClickPagerIndicatorListener {
        void onClickPagerIndicator(int index);
    }
}
