/*
 * Turns gesture detector events into calls on the one Callback given at construction. Double taps
 * and long presses both become onTap, and confirmed single taps pass their event to onSingleTap.
 * Flings are sorted into vertical or horizontal swipes by distance and speed, and scrolls are left
 * unhandled.
 */
package com.solrivan.interactivelauncher.listener;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureAdapter extends GestureDetector.SimpleOnGestureListener {
    public Callback callback;

    public GestureAdapter(Callback callback) {
        this.callback = callback;
    }
    @Override
    public boolean onDown(MotionEvent e) {
        Log.d("TAG","onDown: ");
        return true;
    }
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        Log.i("TAG", "onDoubleTap: ");
        GestureAdapter.this.callback.onTap();
        return  true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        Log.i("TAG", "onLongPress: ");
        GestureAdapter.this.callback.onTap();
    }

    /**
     * More than 150 px of Y travel makes a vertical fling unless X travel also passes 250 px,
     * which drops it; other flings count as horizontal and need more than 80 px of X travel.
     * Example: a start at y=500 and an end at y=300, with 40 px of X travel and velocityY 600,
     * gives onVerticalFling(0, true). Velocity is always passed as 0, and false is returned in
     * every case.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        try {
            if (Math.abs(e1.getY() - e2.getY()) > 150) {
                if (Math.abs(e1.getX() - e2.getX()) > 250) {
                    return false;
                }
                if (Math.abs(velocityY) < 100) {
                    return false;
                }
                if (e1.getY() - e2.getY() > 80) {
                    callback.onVerticalFling(0.f, true);
                } else if (e2.getY() - e1.getY() > 80) {
                    callback.onVerticalFling(0.f, false);
                }
            } else {
                if (Math.abs(velocityX) < 100)
                    return false;
                if (e1.getX() - e2.getX() > 80) {
                    callback.onHorizontalFling(0.f, true);
                } else if (e2.getX() - e1.getX() > 80) {
                    callback.onHorizontalFling(0.f, false);
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Log.i("TAG", "onSingleTapConfirmed: ");
        GestureAdapter.this.callback.onSingleTap(e);
        return true;
    }

    public interface Callback {
        void onTap();
        void onSingleTap(MotionEvent e);
        void onVerticalFling(float velocity, boolean isUp);
        void onHorizontalFling(float velocity, boolean isLeft);
    }
}
