/*
 * Sets every test up from a clean start and gives tests ways to read the pages the SDK opens.
 * start() brings the server up, empties its data and resets the SDK's per-process singletons in
 * place. It then builds a game Activity and clears the saved accounts. finish() waits for the
 * AsyncTask pool to drain and removes the float view, so nothing from one test reaches the next.
 * next(), page(), view() and string() find the started page host, its top fragment, a view by id
 * name and a string by resource name.
 */
package com.evdavan.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evdavan.pay.statistics.StatisticsAgent;
import com.evdavan.sdk.db.AccountDao;
import com.evdavan.sdk.db.RecordDao;
import com.evdavan.sdk.floatwindow.FloatViewManager;
import com.evdavan.sdk.image.ImageLoader;
import com.evdavan.sdk.manager.AccountManager;
import com.evdavan.sdk.manager.CountryCodeManager;
import com.evdavan.sdk.manager.LoginManager;
import com.evdavan.sdk.manager.UserInfoStore;
import com.evdavan.sdk.net.NetworkExecutor;
import com.evdavan.sdk.ui.AppManager;
import com.evdavan.sdk.util.ClickUtil;
import com.evdavan.sdk.util.NetworkUtil2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import standin.AccountEndpoints;
import standin.StandInServer;
import testutil.Await;

/**
 * What every account-SDK test does first: the stand-in server up and emptied, the SDK's per-process
 * singletons as a fresh process has them, and a game Activity in front; and the few ways a test
 * looks at the pages the SDK opens.
 */
public final class SdkTesting {
    /** Classes that keep their one instance in a static field of their own type (the database helper too). */
    private static final Class<?>[] HELD = {AccountDao.class, AccountDao.class.getDeclaredClasses()[0], RecordDao.class,
            NetworkUtil2.class, ImageLoader.class};
    /**
     * These references are taken once, when the class loads. renew() then overwrites their fields
     * rather than replacing them, so references tests already hold, such as a test field set from
     * EvdavanPlatform.getInstance(), still point at the reset object. Each class needs a
     * no-argument constructor, or start() fails with an AssertionError.
     */
    private static final Object[] SINGLETONS = {CorePlatform.getInstance(), EvdavanPlatform.getInstance(),
            LoginManager.getInstance(), AccountManager.getInstance(), UserInfoStore.getInstance(),
            CountryCodeManager.getInstance(), FloatViewManager.getInstance(), FloatViewController.getInstance(),
            AppManager.getInstance(), NetworkExecutor.getInstance(), StatisticsAgent.getInstance()};

    private SdkTesting() {
    }

    /** Resets server and SDK and returns the game's Activity. */
    public static Activity start() {
        StandInServer.start();
        // Empties what earlier tests seeded on the server, such as users, codes and tokens, before
        // any SDK state is touched.
        AccountEndpoints.reset();
        try {
            // Nulls every static field whose type is the class itself, so each held instance is
            // dropped. The database helper is reached as the first nested class AccountDao
            // declares.
            for (Class<?> c : HELD) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            // The last click was taken on a clock that each test starts again.
            Field lastClick = ClickUtil.class.getDeclaredField("sLastClickTime");
            lastClick.setAccessible(true);
            // Half of Long.MIN_VALUE puts the last click far in the past, so the first click of a
            // test is never refused as too quick. Halving leaves room for a current time minus
            // this value to stay within long range.
            lastClick.set(null, Long.MIN_VALUE / 2);
            // Each singleton gets the instance-field values of a freshly constructed one.
            for (Object singleton : SINGLETONS) {
                renew(singleton);
            }
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, such as a renamed field or a missing constructor, fails the
            // test at once.
            throw new AssertionError(e);
        }
        // The Activity is built only after the reset, so whatever it creates starts from the fresh
        // singletons.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A new install has no saved account.
        AccountDao accounts = AccountDao.getInstance(game);
        // Deletes through a new AccountDao bound to this test's Activity, leaving an empty account
        // list.
        for (com.evdavan.sdk.bean.Account account : accounts.getAllAccounts()) {
            accounts.deleteAccount(account.getUserId());
        }
        return game;
    }

    /**
     * Lets what a test left running end within that test (its answers land, its float window goes), so
     * that nothing of it reaches the next one; each test class calls it after each test.
     */
    public static void finish() {
        // Android's AsyncTask pool is a ThreadPoolExecutor, which is what makes the active count
        // and queue readable here. The test passes only once no task is running and none is
        // waiting.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Await.until(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        // Removing the float view comes after the wait, so a task that shows the icon as it
        // finishes cannot put it back.
        FloatViewController.removeFloatView();
    }

    /** Gives a singleton's instance fields the values a freshly made instance has. */
    private static void renew(Object singleton) throws ReflectiveOperationException {
        // A fresh instance made through the private no-argument constructor is the source of the
        // default values.
        Constructor<?> make = singleton.getClass().getDeclaredConstructor();
        make.setAccessible(true);
        Object fresh = make.newInstance();
        // Walks up to Object so fields a subclass inherits are reset too. Static fields are
        // skipped because they belong to the class, not the instance.
        for (Class<?> c = singleton.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(singleton, f.get(fresh));
                }
            }
        }
    }

    /** The SDK page host that `from` started last, created and resumed as Android would; null if none. */
    @SuppressWarnings("unchecked")
    public static <T extends FragmentActivity> T next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so each started host is returned
        // once and a second call yields the one after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            // The SDK also starts pages from the application context, so that queue is checked
            // when the Activity's own queue is empty.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        try {
            // The cast is unchecked. A caller expecting another host type gets a
            // ClassCastException where it uses the result.
            Class<T> host = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup() creates, starts and resumes the host with the started intent, so its
            // fragment is in place before the method returns.
            T activity = Robolectric.buildActivity(host, intent).setup().get();
            Await.until(() -> true);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The page on top of a host. */
    public static Fragment page(FragmentActivity host) {
        List<Fragment> pages = host.getSupportFragmentManager().getFragments();
        // A null fragment list gives i = -1 and skips the loop. Scanning from the end returns the
        // last fragment still added and passes over null slots left by removed fragments.
        for (int i = pages == null ? -1 : pages.size() - 1; i >= 0; i--) {
            if (pages.get(i) != null && pages.get(i).isAdded()) {
                return pages.get(i);
            }
        }
        return null;
    }

    /** A view of a page or window by its id name. */
    public static <V extends View> V view(View root, String idName) {
        // An unknown id name resolves to 0, which no view carries, so the method returns null.
        // Callers such as count() and icon() use that null to mean "not in this window".
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return root.findViewById(id);
    }

    /** The text of a string resource by name. */
    public static String string(String name) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // An unknown name resolves to 0, and getString(0) throws Resources.NotFoundException
        // rather than returning null.
        return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
    }
}
