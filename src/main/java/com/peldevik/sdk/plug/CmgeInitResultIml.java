/*
 * Callback for the init result; when it comes from InitRunnable, amount is always 0.
 */
package com.peldevik.sdk.plug;

/**
 * Result of CmgePlugManager.init, delivered on the main thread.
 * relateID 1 means the switch config was fetched and the customer-service URL is kept.
 */
public interface CmgeInitResultIml {
    void initResult(int relateID, int amount);
}
