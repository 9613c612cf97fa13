package com.evtetec.disneylife.rendering;

/**
 * A view that follows the content page's vertical scroll: the scroll position, its change and how
 * far down the page it is, from 0 to 1.
 */
public interface IHandleScrollChange {
    void onScrollChanged(int scrollY, int deltaY, float scrollPercentage);
}
