/*
 * Shows at most one floating button in an overlay window and opens the customer-service page when
 * the button is tapped. show stores the account details on every call but adds the button only
 * when none is up. The click handler reads those fields at tap time, so a later show with new
 * details changes what opens without adding the view again. hide removes the button and resets the
 * state, so show can add it again.
 */
package com.peldevik.sdk.plug.kefu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.peldevik.sdk.plug.SlyxServicerActivity;

/**
 * The floating customer-service entry: a small button over the game that opens the
 * customer-service page for the account given to show.
 */
public class KefuManager {
    /**
     * Created on the first getInstance call.
     */
    private static KefuManager instance;

    private WindowManager windowManager;
    private TextView entryView;
    private String userId;
    private String accountName;
    private String roleName;
    private String parentId;
    private String gameName;
    private String channelName;

    private KefuManager() {

    }

    public static synchronized KefuManager getInstance(Context context) {
        if (instance == null) {
            instance = new KefuManager();
        }
        return instance;
    }

    public void show(Context context, int qqAppId, int wxAppId, String userId, String accountName, String roleName, String parentId, String gameName, String channelName) {
        this.userId = userId;
        this.accountName = accountName;
        this.roleName = roleName;
        this.parentId = parentId;
        this.gameName = gameName;
        this.channelName = channelName;
        // A button already on screen is kept; only the stored details above change.
        if (entryView != null) {
            return;
        }
        TextView entry = new TextView(context);
        entry.setText("客服");
        entry.setTextColor(Color.WHITE);
        entry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        entry.setGravity(Gravity.CENTER);
        // Width and height of the button in pixels; 48 dp at density 3 is 144.
        int size = dp(context, 48);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xFF2D7FF9);
        entry.setBackground(background);
        entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at tap time, not taken from when the button was made.
                SlyxServicerActivity.startServicer(v.getContext(), KefuManager.this.userId, KefuManager.this.accountName,
                        KefuManager.this.roleName, KefuManager.this.parentId, KefuManager.this.gameName, KefuManager.this.channelName);
            }
        });
        // TYPE_APPLICATION_OVERLAY from Android O on, and TYPE_PHONE before it.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input and focus with the game, and TRANSLUCENT lets the
        // round background show over it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Placed at the start edge of the screen and centred vertically.
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            manager.addView(entry, params);
        } catch (RuntimeException e) {
            // no permission to draw over other apps
            Log.e("plug_lib", "-->floating entry not shown: " + e);
            // The fields stay null on failure, so a later show tries to add the button again.
            return;
        }
        // These are set only after addView succeeds, so hide never removes a view that was never
        // added.
        windowManager = manager;
        entryView = entry;
    }

    public void hide(Context context) {
        if (entryView == null) {
            return;
        }
        // Removed through the same WindowManager that added it.
        windowManager.removeView(entryView);
        entryView = null;
        windowManager = null;
    }

    private static int dp(Context context, int dp) {
        // applyDimension returns a float; the cast drops the fraction rather than rounding it.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
