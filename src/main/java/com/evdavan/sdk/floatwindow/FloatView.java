/*
 * Puts the float icon in a window of one activity through FloatViewGroup and drives it with touch,
 * click and handler messages. The constructor adds the window and docks the icon. setState is the
 * one place that docks the icon and starts the three-second dimming, and taps, drag ends and
 * wake-ups all pass through it. The main-thread handler also shows the tip held by
 * FloatViewManager and forwards layout updates to the group. remove cancels every pending message
 * before taking the windows away.
 */
package com.evdavan.sdk.floatwindow;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evdavan.sdk.bean.FloatMessage;
import com.evdavan.sdk.game.GameCommonImpl;

/**
 * The float icon on one activity: a tap spreads or folds the menu on its side, a drag moves it
 * (when the config allows) and on release it returns to the nearer edge. Untouched for a while,
 * it dims.
 */
public final class FloatView extends AbstractFloatView implements View.OnTouchListener,
        View.OnClickListener, FloatAnimation.AnimationCallback {

    /** Handler messages: go inactive, show the waiting message tip, place the message tip again. */
    private static final int MSG_INACTIVE = 1;
    private static final int MSG_SHOW_TIP = 2;
    static final int MSG_UPDATE_LAYOUT = 4;
    private static final long INACTIVE_DELAY = 3000L;

    /**
     * Static and shared by every FloatView. onClick and onTouch read it to tell whether the menu
     * is open.
     */
    public static State sCurrentState = State.INACTIVE_STATE;

    private final Activity mActivity;
    private final FloatViewConfig mConfig;
    private final FloatViewGroup mGroup;
    private final View mFloatView;
    /**
     * foldMenu sets this false, and setCanTouch is how it becomes true again.
     */
    private boolean mCanTouch = true;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private int mStartX;
    private int mStartY;

    /**
     * Bound to the main looper, so messages sent from any thread touch views and the window
     * manager on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INACTIVE) {
                setState(State.INACTIVE_STATE);
            } else if (msg.what == MSG_SHOW_TIP) {
                FloatMessage message = FloatViewManager.getInstance().takePendingMessage();
                if (message != null) {
                    mGroup.showMessage(mCurrentDirection, message);
                }
            } else if (msg.what == MSG_UPDATE_LAYOUT) {
                mGroup.updateLayout();
            }
        }
    };

    FloatView(Activity activity, FloatViewConfig config) {
        mActivity = activity;
        mConfig = config;
        mCurrentDirection = config.getDirection();
        mGroup = new FloatViewGroup(this, activity, activity.getWindowManager(), mCurrentDirection,
                config.getDirectionY());
        // floatViewBg1..3 are the icons of types 1..3.
        View[] icons = {mGroup.floatViewBg1, mGroup.floatViewBg2, mGroup.floatViewBg3};
        // Clamps the type to 1..3, so type 0 shows the first icon and type 7 the third. Exactly
        // one icon stays visible, and it becomes mFloatView.
        int type = Math.max(1, Math.min(3, config.getFloatViewType()));
        for (int i = 0; i < icons.length; i++) {
            icons[i].setVisibility(i + 1 == type ? View.VISIBLE : View.GONE);
        }
        mFloatView = icons[type - 1];
        // Starts from the y that FloatViewGroup put into the layout params, so the first docking
        // keeps that height.
        mCurrentY = mGroup.layoutParams.y;
        ViewGroup root = mGroup.getRootView();
        root.setOnTouchListener(this);
        root.setOnClickListener(this);
        // Measured now, so that the first docking knows the icon's size before the first layout.
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        mGroup.windowManager.addView(root, mGroup.layoutParams);
        // Docks at the row the starting y falls in and starts the dimming timer.
        setState(getAdsorbState());
    }

    Activity getActivity() {
        return mActivity;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public View getFloatView() {
        return mFloatView;
    }

    public static boolean isShowKefuMenu() {
        return true;
    }

    public static boolean isShowCommunityMenu() {
        return true;
    }

    public void sendMessageTipShowMsg(Handler handler) {
        // Posts rather than showing at once, so the tip is shown on the handler's thread whatever
        // thread calls this.
        handler.sendEmptyMessage(MSG_SHOW_TIP);
    }

    public void setCanTouch(boolean canTouch) {
        mCanTouch = canTouch;
    }

    /**
     * The active state at the icon's edge: top, middle or bottom of its side.
     */
    public State getAdsorbState() {
        int height = mGroup.getRootView().getMeasuredHeight();
        // Row 0 when y is less than one icon height, 2 when y is past the screen height minus two
        // icon heights, else 1. The right side adds 3 to index Location. With height 100 and a
        // 1920 px screen: y 50 is TOP, y 900 is EDGE, and y 1800 (above 1720) is BOTTOM.
        int row = mCurrentY < height ? 0 : (mCurrentY > mGroup.screenHeight - 2 * height ? 2 : 1);
        return new State(Location.values()[(mCurrentDirection == Direction.RIGHT ? 3 : 0) + row]);
    }

    public State getActiveFoldMenuState() {
        // Folding ends in the same docked state the icon's position gives.
        return getAdsorbState();
    }

    /**
     * An active state puts the icon at its edge, at full strength, and dims it after a while.
     */
    public void setState(State state) {
        ViewGroup root = mGroup.getRootView();
        if (root.getParent() == null) {
            // Removed already; an animation that ends late must not change the next float's state.
            return;
        }
        sCurrentState = state;
        mHandler.removeMessages(MSG_INACTIVE);
        // Only INACTIVE_STATE is at half strength; spread and located states are at full strength.
        root.setAlpha(state == State.INACTIVE_STATE ? 0.5f : 1f);
        if (state.getLocation() != null) {
            // On the left x is 0; on the right it is the screen width minus the measured width, so
            // the icon's right border meets the screen edge.
            mGroup.layoutParams.x = mCurrentDirection == Direction.LEFT ? 0 : mGroup.screenWidth - root.getMeasuredWidth();
            mGroup.layoutParams.y = mCurrentY;
            mGroup.windowManager.updateViewLayout(root, mGroup.layoutParams);
            // Every call cancels the timer first and only a located state starts it again, so the
            // icon dims three seconds after the last docking.
            mHandler.sendEmptyMessageDelayed(MSG_INACTIVE, INACTIVE_DELAY);
        }
    }

    @Override
    public void onClick(View v) {
        if (!mCanTouch) {
            return;
        }
        // Any state other than SPREAD opens the menu, a dimmed icon included. A tap while the menu
        // is open folds it.
        if (sCurrentState == State.SPREAD_STATE) {
            foldMenu();
        } else {
            setState(State.SPREAD_STATE);
            mGroup.showSpreadLayout(mCurrentDirection);
        }
    }

    /**
     * Drags the icon when the config allows; a plain tap goes on to onClick.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!mCanTouch) {
            return true;
        }
        WindowManager.LayoutParams params = mGroup.layoutParams;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = params.x;
                mStartY = params.y;
                mDragging = false;
                // Returning false lets the view's own touch handling still see the gesture, so a
                // tap can become a click. The down event also resets mDragging left from the last
                // gesture.
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                // A drag begins only when the config allows it, the menu is closed and the finger
                // has moved past the touch slop. Once begun it follows every move, even back
                // inside the slop.
                if (mConfig.isCanAdsorbMove() && sCurrentState != State.SPREAD_STATE && (mDragging
                        || Math.hypot(dx, dy) > ViewConfiguration.get(mActivity).getScaledTouchSlop())) {
                    mDragging = true;
                    mHandler.removeMessages(MSG_INACTIVE);
                    v.setAlpha(1f);
                    // The window follows the raw offset from the down point. Down at (100, 500)
                    // with the window at (0, 400), then a move to (160, 530), puts it at (60,
                    // 430).
                    params.x = mStartX + (int) dx;
                    params.y = mStartY + (int) dy;
                    mCurrentY = params.y;
                    mGroup.windowManager.updateViewLayout(v, params);
                }
                return mDragging;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    v.setPressed(false);
                    returnToEdge();
                }
                // Returning true after a drag keeps the view's own onTouchEvent from running, so
                // the release is not taken as a click.
                return mDragging;
            default:
                return false;
        }
    }

    /**
     * After a drag the icon slides to the nearer side and docks there.
     */
    private void returnToEdge() {
        WindowManager.LayoutParams params = mGroup.layoutParams;
        int width = mGroup.getRootView().getWidth();
        // The side is picked by the icon's center. Width 100, screen 1080 and x 600 give center
        // 650, past 540, so RIGHT; toX is then 980 - 600 = 380.
        mCurrentDirection = params.x + width / 2 < mGroup.screenWidth / 2 ? Direction.LEFT : Direction.RIGHT;
        int toX = (mCurrentDirection == Direction.LEFT ? 0 : mGroup.screenWidth - width) - params.x;
        // Passes this as the callback, so processBitmap turns the logo for the new side when the
        // move ends.
        mGroup.startTranslateAnimation(mFloatView, toX, 0, this);
    }

    /**
     * The logo faces away from the side it docks on.
     */
    @Override
    public Bitmap processBitmap(Bitmap src) {
        if (mCurrentDirection == Direction.LEFT) {
            return src;
        }
        Matrix mirror = new Matrix();
        mirror.setScale(-1f, 1f);
        // A scale of -1 on x mirrors the logo left to right. On the left the source is returned
        // unchanged and no bitmap is made.
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), mirror, false);
    }

    /**
     * Folds the open menu; the icon returns to its edge when the menu is in.
     */
    private void foldMenu() {
        if (sCurrentState == State.SPREAD_STATE) {
            // Touch stays off while the menu slides in, so a tap cannot open it again halfway.
            setCanTouch(false);
            mGroup.hideSpreadLayout(mCurrentDirection);
        }
    }

    void onMenuItemClick(String tag) {
        // Folds first, then opens the item's screen. Any other tag only folds.
        foldMenu();
        if ("kefu_item_tag".equals(tag)) {
            new GameCommonImpl().startCustomer(mActivity);
        } else if ("community_item_tag".equals(tag)) {
            new GameCommonImpl().startAccountForum(mActivity);
        }
    }

    /**
     * The settings with this icon's side and height, so that a new float shows where this one is.
     */
    FloatViewConfig keepPosition(FloatViewConfig config) {
        // The height is kept as a fraction: y 384 on a 1920 px screen gives 0.2, so the new float
        // sits at the same relative height. Type and the drag flag come from the config passed in.
        return new FloatViewConfig.Builder(config.getFloatViewType()).setDirection(mCurrentDirection)
                .setDirectionY(mCurrentY / (float) mGroup.screenHeight)
                .setCanAdsorbMove(config.isCanAdsorbMove()).build();
    }

    void remove() {
        // Cancels the dimming, tip and layout messages first, so none runs on removed views. After
        // the root is removed, a late setState finds no parent and returns.
        mHandler.removeCallbacksAndMessages(null);
        mFloatView.clearAnimation();
        mGroup.removeSpreadViews();
        mGroup.removeMessageViews();
        if (mGroup.getRootView().getParent() != null) {
            mGroup.windowManager.removeViewImmediate(mGroup.getRootView());
        }
    }
}
