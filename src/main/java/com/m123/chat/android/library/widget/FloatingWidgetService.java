/*
 * Shows a floating bubble over other apps that displays a counter of new messages. The first start
 * command inflates the bubble and adds it to the window manager. Every start command, including
 * the first, rewrites the counter text when the intent carries the counter extra. Both buttons
 * call stopSelf, and onDestroy then removes the view from the window. The floatingView field also
 * records whether the bubble is currently on screen.
 */
package com.m123.chat.android.library.widget;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.m123.chat.android.library.R;
import com.m123.chat.android.library.activity.MenuActivity;

/**
 * Bubble drawn over other apps while the app is in the background, with the number of new
 * messages that MenuActivity passes in the String extra "FLOATING_SERVICE_MSG_COUNTER". A tap on
 * the bubble brings the app back; its close button hides it and sends the broadcast
 * "android.intent.action.FloatingWidget" with "floatingWidgetForceClose" true, so MenuActivity
 * stops showing it.
 */
public class FloatingWidgetService extends Service {

    private WindowManager windowManager;
    private View floatingView;
    private TextView textViewFloatingWidgetCounter;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A second start while the bubble is shown reuses it rather than adding another window.
        if (floatingView == null) {
            addFloatingView();
        }
        if (intent != null) {
            String counter = intent.getStringExtra("FLOATING_SERVICE_MSG_COUNTER");
            // A start without the counter extra leaves the text as it was.
            if (counter != null) {
                textViewFloatingWidgetCounter.setText(getString(R.string.floatingWidgetCounter, counter));
            }
        }
        // If the system kills the service, it is not recreated, so the bubble only comes back when
        // MenuActivity starts the service again.
        return START_NOT_STICKY;
    }

    private void addFloatingView() {
        floatingView = LayoutInflater.from(this).inflate(R.layout.floating_widget, null);
        textViewFloatingWidgetCounter = floatingView.findViewById(R.id.textViewFloatingWidgetCounter);

        // From Android O, overlays drawn over other apps must use TYPE_APPLICATION_OVERLAY. Older
        // versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input to the app underneath. The bubble's window is sized
        // to its content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;

        textViewFloatingWidgetCounter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatingWidgetService.this, MenuActivity.class);
                // A Service is not an activity, so starting one needs NEW_TASK. REORDER_TO_FRONT
                // brings an existing MenuActivity forward.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                // Stopping the service triggers onDestroy, which removes the bubble.
                stopSelf();
            }
        });

        floatingView.findViewById(R.id.buttonFloatingWidgetClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.FloatingWidget");
                intent.putExtra("floatingWidgetForceClose", true);
                sendBroadcast(intent);
                stopSelf();
            }
        });

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal is skipped if the view was never added. Clearing the field lets a later start
        // add a fresh bubble.
        if (floatingView != null && windowManager != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
    }
}
