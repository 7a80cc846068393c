/*
 * Reports the user's choice on the terms through agree or disagree.
 */
package com.brimemex.userterm.net.callback;

/**
 * The outcome of openUserTerm, called once on the main thread.
 */
public interface IUserTermCallback {
    void agree();

    void disagree();
}
