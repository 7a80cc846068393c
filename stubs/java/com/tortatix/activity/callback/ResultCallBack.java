/*
 * Stand-in for the web-activity SDK's answer to a page (outside code); the game calls none of it.
 */
package com.tortatix.activity.callback;

public interface ResultCallBack {
}
