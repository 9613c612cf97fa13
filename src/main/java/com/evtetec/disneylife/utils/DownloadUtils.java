/*
 * Turns download status broadcasts into a progress fraction and into localized status text.
 * getProgressPercent settles the queued and complete cases and otherwise gets the fraction from
 * bytes or playback seconds through getDownloadPercentage.
 */
package com.evtetec.disneylife.utils;

import android.content.Context;

import com.cd.sdk.lib.models.enums.Enums;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.MessageHelper;

import sdk.contentdirect.common.message.DownloadStatusBroadcastMessage;

public class DownloadUtils
{

    /**
     * Status is matched against enum ordinals, so reordering CDDLStatus changes these matches.
     * Queued gives 0 and complete gives 1; any other status returns getDownloadPercentage
     * unchanged, so every status gives a fraction.
     */
    public static double getProgressPercent(DownloadStatusBroadcastMessage message)
    {
        if (message == null)
            return 0;
        if (message.getDownloadstatus() == Enums.CDDLStatus.CDDLStatusDownloadQueued.ordinal())
            return 0;
        if (message.getDownloadstatus() == Enums.CDDLStatus.CDDLStatusDownloadComplete.ordinal())
            return 1;
        return getDownloadPercentage(message);
    }

    /**
     * Bytes are preferred and playback seconds are the fallback; with neither usable, or a null
     * message, the result is 0. E.g. 25 of 100 MB gives 0.25, and with no bytes yet but 30 of 120
     * playable seconds it is also 0.25.
     */
    public static double getDownloadPercentage(DownloadStatusBroadcastMessage message)
    {
        double progress = 0;
        if (message != null)
        {
            // Checking the total first keeps the division from being by zero.
            if (message.getFileSizeDownloadedBytes() > 0 && message.getFileSizeTotalBytes() != 0)
            {
                progress = (double) message.getFileSizeDownloadedBytes() / (double) message.getFileSizeTotalBytes();
            }
            else if (message.getPlaybackSecondsAvailable() > 0 && message.getPlaybackDuration() > 0)
            {
                progress = (double) message.getPlaybackSecondsAvailable() / (double) message.getPlaybackDuration();
            }
        }

        return progress;
    }

    /**
     * statusCode must not be null, since a switch on a null enum throws NullPointerException.
     */
    public static String getStatusText(Enums.CDDLStatus statusCode, Context context)
    {
        // The queued string stays as the result for any status not listed in the switch.
        int resourceId = R.string.downloadNotificationStatusQueued;
        switch (statusCode)
        {
            case CDDLStatusUnknown:
                resourceId = R.string.downloadNotificationStatusUnknown;
                break;
            case CDDLStatusDownloadQueued:
                resourceId = R.string.downloadNotificationStatusQueued;
                break;
            case CDDLStatusDownloading:
                resourceId = R.string.downloadNotificationStatusDownloading;
                break;
            case CDDLStatusDownloadPaused:
                resourceId = R.string.downloadNotificationStatusPaused;
                break;
            case CDDLStatusDownloadSuspended:
                resourceId = R.string.downloadNotificationStatusSuspended;
                break;
            case CDDLStatusDownloadComplete:
                resourceId = R.string.downloadNotificationStatusComplete;
                break;
            case CDDLStatusDownloadErrored:
                resourceId = R.string.downloadNotificationStatusErrored;
                break;
            case CDDLStatusDownloadDeleted:
                resourceId = R.string.downloadNotificationStatusDeleted;
                break;
            case CDDLStatusDownloadStarted:
                resourceId = R.string.downloadNotificationStatusStarted;
                break;
        }
        // The resource text is passed through MessageHelper localization before it is returned.
        return MessageHelper.getLocalizedString(context.getResources().getString(resourceId));

    }
}
