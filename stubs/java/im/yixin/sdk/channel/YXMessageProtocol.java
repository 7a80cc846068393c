/*
 * Stand-in for the social SDK's (Yixin) message from its app (outside code): the intent it came in.
 */
package im.yixin.sdk.channel;

import android.content.Intent;

public class YXMessageProtocol {
    private final Intent mIntent;

    public YXMessageProtocol(Intent intent) {
        mIntent = intent;
    }

    public Intent getIntent() {
        return mIntent;
    }
}
