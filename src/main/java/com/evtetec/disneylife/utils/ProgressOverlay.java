/*
 * Keeps one shared progress indicator in a static field and forwards start, stop, clear and text
 * calls to it or to a passed indicator, doing nothing for a null one. Setting a new shared
 * indicator clears the old one first.
 */
package com.evtetec.disneylife.utils;

import android.content.Context;

import com.evtetec.disneylife.views.controls.ProgressIndicator;

public class ProgressOverlay
{
    /**
     * Null until setProgressIndicator runs; until then every call using the shared indicator does
     * nothing.
     */
    public static ProgressIndicator progressIndicator;

    public static void setProgressIndicator(ProgressIndicator progressIndicator)
    {
        // This is to assure we do not leave one behind running.
        clear(ProgressOverlay.progressIndicator);
        ProgressOverlay.progressIndicator = progressIndicator;
    }


    public static void clear()
    {
        clear(progressIndicator);
    }

    public static void clear(ProgressIndicator controller)
    {
        // Null is accepted here and in every method below, so callers need not check for an
        // indicator first.
        if (controller != null)
        {
            controller.clear();
        }
    }

    public static void start(Context context)
    {
        start(context, progressIndicator);
    }

    public static void start(Context context, ProgressIndicator controller)
    {
        if (controller != null)
        {
            controller.start();
        }
    }

    public static void stop(Context context)
    {
        stop(context, progressIndicator);
    }

    public static void stop(Context context, ProgressIndicator controller)
    {
        if (controller != null)
        {
            controller.stop();
        }
    }

    public static void setProgressText(String text)
    {
        setProgressText(progressIndicator, text);
    }

    public static void setProgressText(ProgressIndicator progressIndicator, String text)
    {
        if (progressIndicator != null)
        {
            progressIndicator.setProgressText(text);
        }
    }
}
