package com.cd.sdk.lib.interfaces.utilities;

/**
 * Rewrites a URL, such as a caption URL, before the SDK fetches it.
 */
public interface IRegexURLTransformer {
    String transformURL(String url);
}
