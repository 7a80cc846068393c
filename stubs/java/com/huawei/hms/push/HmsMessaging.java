/*
 * Stand-in for HMS messaging (outside code, com.huawei.hms.push): turns push on for this app. The task
 * it returns completes at once, successfully when HMS Core (com.huawei.hwid) is installed and with an
 * ApiException when it is not.
 */
package com.huawei.hms.push;

import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;

public class HmsMessaging {
    private final Context mContext;

    private HmsMessaging(Context context) {
        mContext = context.getApplicationContext();
    }

    public static HmsMessaging getInstance(Context context) {
        return new HmsMessaging(context);
    }

    /**
     * The task is already complete when returned, decided only by whether the HMS Core package is
     * found, whereas the real call asks HMS Core and completes later.
     */
    public Task<Void> turnOnPush() {
        Task<Void> task = new Task<>();
        try {
            mContext.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            task.setResult(null);
        } catch (PackageManager.NameNotFoundException e) {
            task.setException(new ApiException("HMS Core (com.huawei.hwid) is not installed"));
        }
        return task;
    }
}
