/*
 * Generic single-method callback that hands one value of type T to its receiver.
 */
package com.evtetec.disneylife.interfaces;

public interface ICallback<T> {
    void onResponse(T value);
}
