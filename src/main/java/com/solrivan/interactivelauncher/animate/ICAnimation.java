/*
 * Draws three stroked ovals around the view's centre that spin, change height and shift hue in a
 * loop. A TimeAnimator created on attach advances the shared rotation angle and the three hue
 * slots of arcStates at most once per frameIntervalMillis, recolours the arcs and invalidates.
 * onDraw then advances each oval's half-height and paints it. initialize must run before drawing,
 * so onDraw waits for camera and each tick waits for layout and arcStates. pause and resume
 * suspend the animator while the view is hidden.
 */
package com.solrivan.interactivelauncher.animate;

import android.animation.TimeAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;

import com.solrivan.interactivelauncher.ai.chat.TaggedPair;
import com.solrivan.interactivelauncher.R;

public class ICAnimation extends View {
    float rotation = 0;
    /**
     * Six direction-and-value pairs: slots 0–2 hold each oval's half-height and slots 3–5 each
     * oval's hue in degrees; key true means the value is rising.
     */
    TaggedPair<Boolean, Float>[] arcStates;
    private long lastUpdateMillis = 0;
    /**
     * Minimum gap between accepted ticks; 60 allows about 16 updates a second, and exactly 140
     * turns on fastSpin in initialize.
     */
    private int frameIntervalMillis = 60;
    private boolean fastSpin = false;
    Camera camera;
    private float centerX;
    private float centerY;

    private int primaryColor;
    private int secondaryColor;
    private int[] arcColors;
    private Paint paint;
    private TimeAnimator animator;
    private boolean paused = false;
    private long pausedPlayTime;
    float radiusX, radiusY;
    float strokeWidth = 5f;

    int slot = 0;

    float saturation = .5f, brightness = 1f;
    

    public ICAnimation(Context context) {
        super(context);
    }

    public ICAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        boolean syncColor = false;
        try {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ICAnimation);
            syncColor = ta.getBoolean(0, false);
            // Only this constructor reads the frame interval attribute; the three-argument one
            // keeps the default of 60.
            frameIntervalMillis = ta.getInt(1, frameIntervalMillis);

            if (syncColor) {
                setColor(Color.RED, Color.YELLOW, Color.GREEN);
            }
        } catch (Exception exception) {

        }

    }

    public ICAnimation(Context context, AttributeSet attrs, int theme) {
        super(context, attrs, theme);
        boolean syncColor = false;
        try {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ICAnimation);
            syncColor = ta.getBoolean(0, false);
            if (syncColor) {
                setColor(Color.RED, Color.YELLOW, Color.GREEN);
            }
        } catch (Exception exception) {

        }

    }

    /**
     * Moves an oval's half-height by 0.5 (0.4 with fastSpin) and reverses at the bounds, so it
     * swings between about 10 and radiusY - 10. With radiusY 80 it climbs to 70, then falls back
     * to 10. It runs once per draw, so this motion follows the redraw rate rather than the tick
     * throttle.
     */
    private Float updateArcSweep(int slot) {
        TaggedPair<Boolean, Float> state = arcStates[slot];
        if (state.key) {
            state.value += fastSpin ? 0.4f : .5f;
            if (state.value >= radiusY - 10) {
                state.key = false;
            }
        } else {
            state.value -= fastSpin ? 0.4f : .5f;
            if (state.value <= 10) {
                state.key = true;
            }
        }
        return state.value;
    }

    private void drawEllipse(Canvas c, float x, float y, Paint p) {
        // Centred on the origin because onDraw has already translated the canvas to the view's
        // centre.
        c.drawOval(-x, -y, x, y, p);


    }

    private void initialize() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        secondaryColor = Color.parseColor("#B2FFFA");
        primaryColor = Color.parseColor("#20b2aa");
        arcColors = new int[]{
                primaryColor,
                primaryColor,
                primaryColor,
                primaryColor,
        };

        ViewGroup.LayoutParams lp = getLayoutParams();


        camera = new Camera();
        // Centre and radii come from the laid-out size, with layout params standing in until
        // layout; e.g. 200x200 gives centre 100, radius 80.
        applySize(getWidth() > 0 ? getWidth() : lp.width, getHeight() > 0 ? getHeight() : lp.height);
        // The ovals start out of step: one falls from full height, and two rise from 0 and from
        // half height. Their hues start 100 degrees apart.
        arcStates = new TaggedPair[]{
                new TaggedPair<Boolean, Float>(false, radiusY), //arc1
                new TaggedPair<Boolean, Float>(true, 0f), //arc2
                new TaggedPair<Boolean, Float>(true, radiusY / 2), //arc3
                new TaggedPair<Boolean, Float>(true, 40f), //hue of arc1
                new TaggedPair<Boolean, Float>(true, 140f), //hue of arc2
                new TaggedPair<Boolean, Float>(true, 240f) //hue of arc3
        };

        if (frameIntervalMillis == 140)
            fastSpin = true;


        // Stroke is 14% of the vertical radius, e.g. radiusY 80 gives 11.2 px.
        strokeWidth = radiusY * 14 / 100f;
    }

    /**
     * Call when view is not visible to user
     */
    public void pause() {
        // The flag is set even when no animator is running, so onDraw can pause one that is
        // created later.
        paused = true;
        if (animator != null && animator.isRunning()) {
            pausedPlayTime = animator.getCurrentPlayTime();
            animator.pause();
        }

    }

    /**
     * Call when view becomes visible to user again
     */
    public void resume() {
        paused = false;
        if (animator != null && animator.isPaused()) {
            animator.start();
            // Restoring the saved play time after the restart lets the animator's total time
            // continue from where pause left it.
            animator.setCurrentPlayTime(pausedPlayTime);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        animator = new TimeAnimator();
        animator.setCurrentPlayTime(10);
        animator.setTimeListener(new TimeAnimator.TimeListener() {

            @Override
            public void onTimeUpdate(TimeAnimator timeAnimator, long l, long l1) {
                // Ticks before layout do nothing, since the centre and radii are not settled yet.
                if (!isLaidOut())
                    return;

                // Wall-clock throttle: with a 60 ms interval, a tick arriving 40 ms after the last
                // accepted one returns without changing anything.
                long millis = System.currentTimeMillis();
                if (millis - lastUpdateMillis < frameIntervalMillis) {
                    // Dont render if frame to be skipped.
                    return;
                }
                lastUpdateMillis = System.currentTimeMillis();
                // Rotation grows 0.7 degrees per accepted tick (0.4 with fastSpin) and wraps to 0
                // at 360.
                rotation += fastSpin ? 0.4f : 0.7f;
                if (rotation >= 360) {
                    rotation = 0;
                }

                // arcStates is null until initialize has run.
                if (arcStates != null) {
                    float[] hsv1 =
                            new float[]{updateHue(3), saturation, brightness};
                    float[] hsv2 = new float[]{updateHue(4), saturation, brightness};
                    float[] hsv3 = new float[]{updateHue(5), saturation, brightness};

                    // An alpha of 220 out of 255 leaves the arcs slightly translucent. These
                    // writes replace whatever setColor put in slots 0–2 on every accepted tick.
                    arcColors[0] = ColorUtils.setAlphaComponent(Color.HSVToColor(hsv1), 220);
                    arcColors[1] = ColorUtils.setAlphaComponent(Color.HSVToColor(hsv2), 220);
                    arcColors[2] = ColorUtils.setAlphaComponent(Color.HSVToColor(hsv3), 220);
                }

                invalidate();
            }
        });
        animator.start();
        // Sizes, colours and arc states are rebuilt on every attach, so a reattached view starts
        // its animation state again.
        initialize();
    }

    /**
     * Bounces a hue between 0 and 360 by one degree per tick and snaps to the end value when it
     * reverses. For example, slot 3 goes 40, 41 … 360, then counts down to 0.
     */
    private float updateHue(int slot) {
        if (arcStates[slot].key) {
            arcStates[slot].value += 1;
            if (arcStates[slot].value >= 360) {
                arcStates[slot].value = 360f;
                arcStates[slot].key = false;
            }
        } else {
            arcStates[slot].value -= 1;
            if (arcStates[slot].value <= 1) {
                arcStates[slot].value = 0f;
                arcStates[slot].key = true;

            }
        }
        return arcStates[slot].value;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A new animator is made on the next attach, so this one is dropped here together with its
        // listener.
        animator.cancel();
        animator.setTimeListener(null);
        animator.removeAllListeners();
        animator = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // camera is only assigned in initialize, so frames before the view is set up are skipped.
        if (camera == null)
            return;
        canvas.translate(centerX, centerY);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        canvas.save();


        paint.setStyle(Paint.Style.STROKE);

        setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);

        paint.setColor(arcColors[0]);
        // The shadow uses the arc's own colour with a blur equal to the stroke width, which gives
        // a glow.
        paint.setShadowLayer(strokeWidth, 0, 0, arcColors[0]);
        canvas.rotate(rotation);
        drawEllipse(canvas, radiusX, updateArcSweep(0), paint);

        paint.setColor(arcColors[1]);
        paint.setShadowLayer(strokeWidth, 0, 0, arcColors[1]);
        // canvas.rotate accumulates, so the ovals sit at rotation, 2·rotation+120 and
        // 3·rotation+360 degrees. At rotation 10 that is 10, 140 and 390 (that is, 30).
        canvas.rotate(rotation + 120);
        drawEllipse(canvas, radiusX, updateArcSweep(1), paint);

        paint.setColor(arcColors[2]);
        paint.setShadowLayer(strokeWidth, 0, 0, arcColors[2]);
        canvas.rotate(rotation + 240);
        drawEllipse(canvas, radiusX, updateArcSweep(2), paint);
        // Re-pauses an animator that was created on attach while the view was still flagged as
        // paused.
        if (paused)
            pause();
        canvas.restore();

    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        applySize(width, height);
        strokeWidth = radiusY * 14 / 100f;
    }

    private void applySize(int width, int height) {
        centerY = height / 2f;
        centerX = width / 2f;

        // Radii are 40% of each dimension, e.g. 300 wide gives radiusX 120.
        radiusY = height / 2.5f;
        radiusX = width / 2.5f;
    }


    public void setColor(int... colors) {
        // Overwrites arcColors from index 0 with as many values as given, and does nothing before
        // initialize has created the array. More than four values overrun the array and make
        // arraycopy throw.
        if (arcColors != null) {
            System.arraycopy(colors, 0, arcColors, 0, colors.length);
        }
    }
}
