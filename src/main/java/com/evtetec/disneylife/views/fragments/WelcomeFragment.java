/*
 * Welcome screen fragment that takes its behaviour from WelcomeFragmentBase and adds only a
 * private tag.
 */
package com.evtetec.disneylife.views.fragments;

public class WelcomeFragment extends WelcomeFragmentBase {
    private final String TAG = WelcomeFragment.class.getSimpleName();

}
