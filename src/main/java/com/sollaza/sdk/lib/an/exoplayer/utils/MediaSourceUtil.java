/*
 * Builds the ExoPlayer media source used for playback by combining the main audio/video source
 * with one single-sample text source per sideloaded caption found on local storage.
 * mergeCaptionsMediaSource decides whether sideloaded captions apply at all and does the merge.
 * buildCaptionMediaSources filters the caption list and creates the caption sources, using
 * Utils.getMimeTypeOfCaptionUrl to pick a caption format from the extension of the caption URL.
 */
package com.sollaza.sdk.lib.an.exoplayer.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.Strings;
import sdk.contentdirect.common.utilities.ListUtil;

public class MediaSourceUtil {



    /**
     * Merges the media source with media sources built from the sideloaded captions,
     * unless the caption preference is in-stream.
     */
    public static MediaSource mergeCaptionsMediaSource(MediaSource mediaStreamSource, List<SideloadedCaption> captionList
            , DataSource.Factory dataSourceFactory, Enums.CaptionTypePreference captionTypePreference) {

        //If in-stream captions are preferred then do not merge with media
        if (captionTypePreference == Enums.CaptionTypePreference.InStreamOnly || captionTypePreference == Enums.CaptionTypePreference.InStreamOverSideloaded) {
            // This return comes before the null check, so with an in-stream preference a null
            // source comes back as null without the error log.
            return mediaStreamSource;
        }

        SdkLog.getLogger().log(Level.FINE, "Merging media source  objects");


        if (mediaStreamSource == null) {
            SdkLog.getLogger().log(Level.SEVERE, "MediaSource cannot be null");
            return null;
        }

        // The result may be null when the caption list is null or empty, which the
        // isNotNullOrEmpty check below covers.
        List<MediaSource> captionSourcesList = buildCaptionMediaSources(captionList, dataSourceFactory);
        List<MediaSource> mediaSourcesList = new ArrayList<>();

        // add media source for audio/video stream
        SdkLog.getLogger().log(Level.FINE, "add MediaSource  object to merge list");
        // The main stream goes first, so it sits at index 0 of the merged source, ahead of the
        // captions in list order.
        mediaSourcesList.add(mediaStreamSource);


        // adding caption objects to list
        if (ListUtil.isNotNullOrEmpty(captionSourcesList)) {
            SdkLog.getLogger().log(Level.FINE, "adding subtitle list to merge media source list");
            mediaSourcesList.addAll(captionSourcesList);
        }

        // merge list of objects
        MediaSource[] mediaSourceArray = new MediaSource[mediaSourcesList.size()];

        SdkLog.getLogger().log(Level.FINE, "mediaSourcesList size is " + mediaSourceArray.length);

        // Even when there are no usable captions, the stream is still wrapped in a
        // MergingMediaSource holding one source.
        MergingMediaSource exoPlayerMultiMediaSource = new MergingMediaSource(mediaSourcesList.toArray(mediaSourceArray));

        // merging media elements
        return exoPlayerMultiMediaSource;
    }


    /**
     * This function to create Caption media source
     */
     private static List<MediaSource> buildCaptionMediaSources(List<SideloadedCaption> sideLoadedCaptionsList, DataSource.Factory dataSourceFactory) {

        // Returns null rather than an empty list here. A non-empty list whose entries are all
        // skipped yields an empty list instead.
        if (ListUtil.isNullOrEmpty(sideLoadedCaptionsList)) {
            SdkLog.getLogger().log(Level.FINE, "SideloadedCaption list is empty");
            return null;
        }

        List<MediaSource> captionMediaSourceList = new ArrayList<>();

        SdkLog.getLogger().log(Level.FINE, "SideloadedCaption list is size " + sideLoadedCaptionsList.size());

        for (SideloadedCaption sideLoadedCaption : sideLoadedCaptionsList) {

            if (sideLoadedCaption == null) {
                SdkLog.getLogger().log(Level.SEVERE, "SideloadedCaption list is null for index = " + sideLoadedCaptionsList.indexOf(sideLoadedCaption));
                continue;
            }

            SdkLog.getLogger().log(Level.FINE, "Creating MediaSource for SideloadedCaption " + sideLoadedCaption.getUrl() + " " + sideLoadedCaption.getLanguage() + " " + sideLoadedCaption.getName());

            // The URL only decides the MIME type. "subs.vtt?x=1" gives text/vtt, ".dfxp" or
            // ".ttml" give application/ttml+xml, and any other extension gives an empty string.
            String mimeType = Utils.getMimeTypeOfCaptionUrl(sideLoadedCaption.getUrl());


            //creating format for building Caption object
            Format format = Format.createTextSampleFormat(null, mimeType, 0, sideLoadedCaption.getLanguage());

            // build caption single sample media source
            SingleSampleMediaSource singleSampleMediaSource = null;

            // A caption is skipped when its extension is unsupported or it has no local path,
            // since only local files are played. The URL itself is never used as the media
            // location.
            if (!Strings.isNotNullOrWhiteSpace(mimeType) || TextUtils.isEmpty(sideLoadedCaption.getLocalPath()))
                continue;

            File file = new File(sideLoadedCaption.getLocalPath());

            // A local path that does not point to an existing file is logged and dropped.
            // singleSampleMediaSource then stays null, so nothing is added for that caption.
            if (file.exists()) {
                SdkLog.getLogger().log(Level.FINE, "retrieving from local path: " + sideLoadedCaption.getLocalPath());
                // local caption based media source
                singleSampleMediaSource = new SingleSampleMediaSource(Uri.fromFile(file), dataSourceFactory, format, 1L);
            } else {
                SdkLog.getLogger().log(Level.SEVERE, sideLoadedCaption.getLocalPath() + "is not a valid path");
            }

            if (singleSampleMediaSource != null) {
                captionMediaSourceList.add(singleSampleMediaSource);
            }

        }

        return captionMediaSourceList;
    }

}
