/*
 * Full-screen drawer that places a new AppListFragment in appContainer, slides the home container
 * in, and reports a result to its caller. A result of RESULT_OK with an intent is set only by
 * finishWithResult. Every other exit, including leaving the app or receiving an "ic.hide_launcher"
 * intent, goes through finish, which sets RESULT_CANCELED.
 */
package com.solrivan.interactivelauncher;

import android.animation.ValueAnimator;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.solrivan.interactivelauncher.activity.LocaleActivity;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.app_launcher.AppListFragment;

import java.util.Objects;

/**
 * Full-screen app drawer that hosts the app list fragment and hands the chosen
 * result back to the caller.
 */
public class AppDrawerActivity extends LocaleActivity {
    /**
     * Points at the most recently created drawer so other code can reach it.
     */
    static AppDrawerActivity instance;
    AppListFragment drawerFragment = null;
    Window window;
    /**
     * True once finishWithResult has set RESULT_OK, so finish does not overwrite that result.
     */
    boolean resultSet;

    public void finishWithResult(Intent pin) {
        setResult(RESULT_OK, pin);
        resultSet = true;
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        if (!resultSet)
            setResult(RESULT_CANCELED, new Intent());
    }

    private void configureWindow() {
        window = getWindow();
        // Lay out behind the system bars and hide the navigation bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        setContentView(R.layout.activity_app_drawer);
        AppDrawerActivity.instance = this;
        // Reset on every creation so a new drawer starts without a result.
        resultSet = false;

        FragmentManager fm = getFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        drawerFragment = new AppListFragment();
        tx.replace(R.id.appContainer, drawerFragment);
        tx.show(drawerFragment);
        tx.commit();

        View homeContainer = findViewById(R.id.home_container);

        // Animates the top padding from its current value down to 0 over 250 ms. For a starting
        // padding of 120 px, each frame sets a value between 120 and 0.
        final ValueAnimator animation = ValueAnimator.ofInt(homeContainer.getPaddingTop(), 0);
        animation.addUpdateListener(valueAnimator -> homeContainer.setPadding(0, (Integer) valueAnimator.getAnimatedValue(), 0, 0));
        animation.setDuration(250);
        animation.start();
        LauncherUtils.animateView(findViewById(R.id.home_container), -500, 1f, 100, 100);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Objects.equals avoids a null check, since an intent may have no action.
        if (Objects.equals(intent.getAction(), "ic.hide_launcher")) {
            finish();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving for Home or another app closes the drawer, so the caller gets RESULT_CANCELED
        // unless a result was already set.
        super.onUserLeaveHint();
        finish();
    }
}
