/*
 * Listener that receives an integer count when the message count is refreshed.
 */
package com.evtetec.disneylife.interfaces;

public interface IOnMessageCountRefreshListener {
    void onMessageCountRefresh(int count);
}
