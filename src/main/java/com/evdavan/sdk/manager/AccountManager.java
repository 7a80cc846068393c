/*
 * Keeps the saved account list and the platform's current account in step. The static methods
 * write to AccountDao first and then update CorePlatform, while the instance methods only touch
 * the platform. notifyLoginStateChanged hands the platform the logged-in flag held in memory by
 * CountryCodeManager's LoginStore.
 */
package com.evdavan.sdk.manager;

import android.content.Context;

import com.evdavan.sdk.CorePlatform;
import com.evdavan.sdk.bean.Account;
import com.evdavan.sdk.db.AccountDao;

import java.util.List;

/**
 * Keeps the saved accounts (AccountDao) and the platform's current account in step.
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * The account that logged in last, or null when none is saved.
     */
    public static Account getLastAccount(Context context) {
        List<Account> accounts = AccountDao.getInstance(context).getAllAccounts();
        // Takes the first entry of getAllAccounts.
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /**
     * Saves the account as the current one, in storage and on the platform.
     */
    public static void saveAccount(Context context, Account account) {
        if (account == null) {
            return;
        }
        AccountDao.getInstance(context).saveAccount(account);
        // The platform is given Account.newAccount(account), not the argument itself, after the
        // account is stored.
        CorePlatform.getInstance().setAccount(Account.newAccount(account));
    }

    /**
     * The server refused the account's token: it is kept in the list without its token and is no
     * longer current.
     */
    public static void invalidateAccount(Context context, Account account) {
        if (account == null) {
            return;
        }
        AccountDao.getInstance(context).clearToken(account.getUserId());
        CorePlatform platform = CorePlatform.getInstance();
        Account current = platform.getAccount(context);
        // Matched by user id, so another object for the same user still counts; a different user's
        // current session is left alone.
        if (current != null && current.getUserId() == account.getUserId()) {
            platform.setAccount(null);
        }
    }

    /**
     * Replaces the platform's current account with this (changed) copy.
     */
    public void updateAccount(Account account) {
        CorePlatform.getInstance().setAccount(Account.newAccount(account));
    }

    public void setCurrentAccount(Account account) {
        updateAccount(account);
    }

    /**
     * Hands the logged-in flag just stored to the platform.
     */
    public void notifyLoginStateChanged() {
        // Reads the field directly, not isLoggedIn, so the platform gets whatever value was last
        // set or read in memory, without a fresh preference read.
        CorePlatform.getInstance().setIsLogined(CountryCodeManager.getInstance().getLoginStore().mLoggedIn);
    }
}
