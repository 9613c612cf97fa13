package com.cd.sdk.lib.interfaces;

/**
 * Translates a value of one kind into another, such as a remote URL into a local path.
 */
public interface ITranslator<F, T> {
    T translate(F from);
}
