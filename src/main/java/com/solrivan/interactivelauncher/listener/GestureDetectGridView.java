/*
 * A GridView that sends every touch to its own gesture detector and reports long presses and
 * flings through the Callback of the GestureAdapter set with setSimpleGestureListener. That setter
 * must run before such gestures arrive. Only the adapter's callback field is used here, not its
 * gesture methods. The fling rules match the adapter's, but the minimum speed is 200 instead of
 * 100.
 */
package com.solrivan.interactivelauncher.listener;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.GridView;

import com.solrivan.interactivelauncher.android.ThreadUtils;

import java.util.Timer;
import java.util.TimerTask;

public class GestureDetectGridView extends GridView {
    private GestureDetector gestureDetector;
    private boolean scrollLocked = false;
    /**
     * Static, so every grid shares it. A long press clears it, and if any code sets it true within
     * the next 400 ms, that press's onTap is skipped.
     */
    public static boolean longPressActive;
    GestureAdapter gestureListener;

    public GestureDetectGridView(Context context) {
        super(context);
        setupGestureDetector(context);
    }

    public GestureDetectGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupGestureDetector(context);
    }

    public GestureDetectGridView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setupGestureDetector(context);
    }

    @TargetApi(21)
    public GestureDetectGridView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        setupGestureDetector(context);
    }

    private void setupGestureDetector(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // Clearing the flag and checking it again 400 ms later gives other code a window
                // to cancel the tap. The check runs on the Timer's background thread, so onTap is
                // handed to ThreadUtils.runOnMainThread. Each long press creates a new Timer.
                longPressActive = false;
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (longPressActive == false) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    gestureListener.callback.onTap();
                                }
                            });
                        }
                    }
                }, 400);

            }

            @Override
            public boolean onDown(MotionEvent e) {
                // The detector keeps tracking the gesture whatever this returns, and onTouchEvent
                // ignores the detector's result, so long-press and fling detection still work.
                return false;
            }

            // Example of the higher speed floor: a fling 300 px up and 50 px sideways at velocityY
            // 150 is dropped here, though GestureAdapter would report it.
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(e1.getY() - e2.getY()) > 150) {
                    if (Math.abs(e1.getX() - e2.getX()) > 250) {
                        return false;
                    }
                    if (Math.abs(velocityY) < 200) {
                        return false;
                    }
                    if (e1.getY() - e2.getY() > 80) {
                        gestureListener.callback.onVerticalFling(0.f, true);
                    } else if (e2.getY() - e1.getY() > 80) {
                        gestureListener.callback.onVerticalFling(0.f, false);
                    }
                } else {
                    if (Math.abs(velocityX) < 200)
                        return false;
                    if (e1.getX() - e2.getX() > 80) {
                        gestureListener.callback.onHorizontalFling(0.f, true);
                    } else if (e2.getX() - e1.getX() > 80) {
                        gestureListener.callback.onHorizontalFling(0.f, false);
                    }
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    // Passes every touch to the gesture detector before the grid handles it.
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return super.onTouchEvent(e);
    }

    public void setSimpleGestureListener(GestureAdapter simpleGestureListener) {
        this.gestureListener = simpleGestureListener;
    }
}
