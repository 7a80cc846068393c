/*
 * Stand-in for the game engine's native side (outside code: the engine's library is not here).
 * Each call is recorded as "name(arg, ...)" in order and logged, so that a run or test can read
 * what the engine was told.
 */
package shell.jni;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Java2C {
    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void accountChange() {
        record("accountChange()");
    }

    public static void SendFatigueEventFireLuaEx(String type, String text) {
        record("SendFatigueEventFireLuaEx(" + type + ", " + text + ")");
    }

    public static void setLoginMac(String mac) {
        record("setLoginMac(" + mac + ")");
    }

    public static void setAccountString(String account) {
        record("setAccountString(" + account + ")");
    }

    private static void record(String call) {
        Log.i("Java2C", call);
        CALLS.add(call);
    }

    /** The calls so far, oldest first. */
    public static List<String> calls() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    public static void clear() {
        CALLS.clear();
    }
}
