/*
 * NestedScrollView that records the vertical touch position when a gesture starts and when it
 * ends.
 */
package com.lorrizo.hurdlex;

import android.content.Context;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class HurdlexScrollView extends NestedScrollView {

    private float mTouchPosition, mReleasePosition;
    public HurdlexScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // getY is measured relative to this view, not the screen.
        if(event.getAction() == event.ACTION_DOWN){
            mTouchPosition = event.getY();
        }

        if(event.getAction() == event.ACTION_UP) {
            mReleasePosition = event.getY();
        }

        // Passing every event on to the parent keeps the standard scrolling behavior unchanged.
        return super.onTouchEvent(event);
    }
}
