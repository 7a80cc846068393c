/*
 * Stand-in for the live-show plug-in (outside code): it streams nothing; it logs that the game set
 * its info listener.
 */
package shell.thirdpart;

import android.util.Log;

public class LiveShow173 {
    public static void setInfoListener() {
        Log.d("LiveShow173", "info listener set");
    }
}
