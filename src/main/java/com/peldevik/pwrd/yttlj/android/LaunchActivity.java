/*
 * Shows a black screen with a user-terms prompt at startup, then either opens MainActivity or ends
 * the whole process, depending on the answer. A second launcher start into a task that is already
 * running is closed at once, so the prompt is not shown again.
 */
package com.peldevik.pwrd.yttlj.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

public class LaunchActivity extends Activity {
    private String TAG = "LaunchActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        // 如果不是主Activity，则关闭
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        UserTermManager.getInstance().openUserTerm(this,new UserTermManager.IUserTermListener() {

            @Override
            public void agree() {
                Log.d(TAG, "UserTermManager agree");
                Intent intent = new Intent(LaunchActivity.this,MainActivity.class);
                // Brings an existing MainActivity in this task to the front instead of stacking a
                // new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//防止活动重复创建
                startActivity(intent);
                finish();
            }

            @Override
            public void disagree() {
                Log.d(TAG, "UserTermManager disagree");
                finish();
                // After finish, the process is killed so nothing keeps running once the terms are
                // refused.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }
}
