/*
 * Shows a non-cancelable OK/Cancel dialog on the game activity; each DialogEnum names the string
 * resource for its message, and the enum value decides what OK does.
 */
package shell.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import shell.gamelib.GameContext;

/** The game's confirm dialogs, shown on the game activity. */
public class DialogTipsManager {
    /**
     * Created eagerly; the instance holds no state.
     */
    private static final DialogTipsManager INSTANCE = new DialogTipsManager();

    public enum DialogEnum {
        /** Leave the game? Confirm finishes the game activity. */
        EXIT_GAME("dialog_exit_game");

        private final String mMessageName;

        DialogEnum(String messageName) {
            mMessageName = messageName;
        }

        public String getMessage() {
            // Resolved on each call through AppUtil, so GameContext.CONTEXT must already be set.
            return AppUtil.getTextString(mMessageName);
        }
    }

    public static DialogTipsManager getInstance() {
        return INSTANCE;
    }

    public void show(final DialogEnum type, String message) {
        // The activity is captured when the dialog is built, so OK finishes that activity even if
        // CONTEXT changes later.
        final Activity activity = GameContext.CONTEXT;
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type == DialogEnum.EXIT_GAME) {
                            activity.finish();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
