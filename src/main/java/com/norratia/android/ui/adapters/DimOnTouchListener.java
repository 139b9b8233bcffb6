/*
 * Dims a view's background while a finger is down inside it, and clears the background when the
 * finger lifts, the touch is cancelled or the finger moves outside the view's bounds. It returns
 * false, so the touch still reaches the view's own handling, such as clicks.
 */
package com.norratia.android.ui.adapters;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import app.res.NorratiaUtils;

public final class DimOnTouchListener implements View.OnTouchListener{
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouch(View view, MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        // Event coordinates are relative to the view, so a point such as x = -3 or x = width + 1
        // counts as outside.
        if (touchX < 0 || touchX > view.getWidth() || touchY < 0 || touchY > view.getHeight()) {
            // User dragged off of the button, so clear dim. 
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // setBackground needs API 16; older versions use the deprecated
                // setBackgroundDrawable.
                view.setBackground(null);
            } else {
                view.setBackgroundDrawable(null);
            }
        } else {
            // ACTION_MOVE inside the bounds matches no case, so the dim stays on.
            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:    
                // Set dimmed state of the Button.
                view.setBackgroundColor(NorratiaUtils.getColorResource("norratiaDimButton"));            
                break; 
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset Button image.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(null);
                } else {
                    view.setBackgroundDrawable(null);
                }                
                break;

            }
        }
        return false;
    }
}
