/*
 * Base host activity for SDK pages. On creation it registers with AppManager, applies fullscreen
 * and a fixed orientation when the SDK asks for them, then opens the page class named in the
 * intent. It keeps its own stack of added fragments. switchFragment hides the top page and adds a
 * new one; removeCurrentFragment and goBack drop the top page and show the one below. The back key
 * is offered to the top page first. Subclasses may override onInitData and onInitViews to choose
 * their first page.
 */
package com.evdavan.sdk.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import com.evdavan.sdk.EvdavanPlatform;
import com.evdavan.sdk.game.GameCommonImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of the SDK pages. The first page comes from the intent extra "fragmentClazz", with the
 * intent's extras as its arguments; switchFragment stacks pages, goBack pops them.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Read from the intent in onInitData. When it is null, onInitViews opens no first page.
     */
    protected Class mFragmentClazz;

    /**
     * Pages in the order they were added: the last one is visible and the others are hidden. Only
     * switchFragment and removeCurrentFragment change this list.
     */
    private final List<Fragment> mPages = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        if (EvdavanPlatform.getInstance().isFullScreen(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // UNSPECIFIED means no orientation was set by the game, so the activity keeps its default.
        if (GameCommonImpl.sScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(GameCommonImpl.sScreenOrientation);
        }
        onInitData(getIntent());
        // On re-creation the fragment manager restores the saved fragments itself, so the first
        // page is added only on a fresh start; otherwise a duplicate page would appear.
        if (savedInstanceState == null) {
            onInitViews();
        }
    }

    protected void onInitData(Intent intent) {
        // The extra holds the Class object put by ActivityContainer.createIntent.
        mFragmentClazz = (Class) intent.getSerializableExtra("fragmentClazz");
    }

    protected void onInitViews() {
        if (mFragmentClazz != null) {
            // All extras, including fragmentClazz itself, become the first page's arguments.
            switchFragment(mFragmentClazz, getIntent().getExtras());
        }
    }

    public void switchFragment(Class<? extends Fragment> newClass, Bundle bundle) {
        switchFragment(newClass, bundle, 0);
    }

    /**
     * Shows a new page over the current one, which later gets the new page's goBack result.
     */
    public void switchFragment(Class<? extends Fragment> newClass, Bundle bundle, int requestCode) {
        Fragment page = Fragment.instantiate(this, newClass.getName(), bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The current top page is hidden, not removed, so it keeps its state and reappears when
        // the new page is dropped.
        if (!mPages.isEmpty()) {
            transaction.hide(mPages.get(mPages.size() - 1));
        }
        // Added over the window's content view, tagged with the class name.
        transaction.add(android.R.id.content, page, newClass.getName());
        // commitAllowingStateLoss does not throw when called after onSaveInstanceState. The cost
        // is that such a change can be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
        // The stack is updated at once, although the fragment transaction itself runs later on the
        // main thread.
        mPages.add(page);
    }

    /**
     * Drops the top page and hands result to the page below; with one page the activity finishes.
     */
    public void goBack(Bundle result) {
        // Dropping the last page would leave the activity empty, so the whole activity finishes
        // instead.
        if (mPages.size() <= 1) {
            finishSelf();
            return;
        }
        removeCurrentFragment();
        // After the removal, the new top is the page that opened the one just dropped.
        Fragment below = mPages.get(mPages.size() - 1);
        // A result is delivered only when one was given and the receiving page is a BaseFragment;
        // any other fragment gets nothing.
        if (result != null && below instanceof BaseFragment) {
            ((BaseFragment) below).onFragmentResult(result);
        }
    }

    /**
     * Drops the top page without a result and shows the one below.
     */
    public void removeCurrentFragment() {
        if (mPages.isEmpty()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The top page leaves both the stack and the fragment manager, and the page below is shown
        // in the same commit.
        transaction.remove(mPages.remove(mPages.size() - 1));
        if (!mPages.isEmpty()) {
            transaction.show(mPages.get(mPages.size() - 1));
        }
        transaction.commitAllowingStateLoss();
    }

    public void finishSelf() {
        finish();
    }

    public void setBackgroundTransparent() {
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onBackPressed() {
        // A BaseFragment on top decides what back does. The activity's default back runs only with
        // no pages, or with a plain Fragment on top.
        if (!mPages.isEmpty() && mPages.get(mPages.size() - 1) instanceof BaseFragment) {
            ((BaseFragment) mPages.get(mPages.size() - 1)).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the parent teardown so AppManager does not keep a destroyed
        // activity.
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
