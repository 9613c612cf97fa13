/*
 * Single-method contract for navigating to the help page.
 */
package com.evtetec.disneylife.interfaces;

public interface IHelpNavigator {
    void navigateToHelpPage();
}
