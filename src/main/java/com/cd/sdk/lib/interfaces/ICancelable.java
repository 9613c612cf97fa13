package com.cd.sdk.lib.interfaces;

/**
 * Work in progress that its owner can cancel.
 */
public interface ICancelable {
    void cancel();
}
