/*
 * Turns an ExoPlaybackException into the SDK's PlaybackErrorType. A source error becomes
 * IO_NO_NETWORK only if it is an HttpDataSourceException whose message contains "unable to
 * connect" in any letter case. A renderer error whose message mentions "Media requires a
 * DrmSessionManager" is then classified by its class. Every other case gives PLAYER_GENERAL.
 */
package com.sollaza.sdk.lib.an.exoplayer.exceptions;

import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.Strings;

public class AscExoPlayerExceptionHelper
{
   public static PlaybackEventListener.PlaybackErrorType makeErrorType(ExoPlaybackException exoPlayerErrorType)
   {

      PlaybackEventListener.PlaybackErrorType errorToReturn;

      switch(exoPlayerErrorType.type)
      {

         case ExoPlaybackException.TYPE_SOURCE:
            SdkLog.getLogger().log(Level.SEVERE, "IO exception occurred");

            // Any other source exception, or a message without the phrase, counts as a general
            // player error.
            if(!(exoPlayerErrorType.getSourceException() instanceof HttpDataSource.HttpDataSourceException)
               || exoPlayerErrorType.getSourceException().getMessage() == null
               || !messageContains(exoPlayerErrorType.getSourceException().getMessage(),
                  "Unable to connect"))
            {
               errorToReturn = PlaybackEventListener.PlaybackErrorType.PLAYER_GENERAL;
               break;
            }

            errorToReturn = PlaybackEventListener.PlaybackErrorType.IO_NO_NETWORK;

            break;

         case ExoPlaybackException.TYPE_RENDERER:
         // Other exception types share this branch, and its first condition sends them straight to
         // PLAYER_GENERAL.
         default:

            if(exoPlayerErrorType.type != ExoPlaybackException.TYPE_RENDERER
               || exoPlayerErrorType.getRendererException() == null
               || exoPlayerErrorType.getRendererException().getMessage() == null
               || !(exoPlayerErrorType.type == (ExoPlaybackException.TYPE_RENDERER)
                  && messageContains(exoPlayerErrorType.getRendererException().getMessage(),
                     "Media requires a DrmSessionManager")))
            {
               SdkLog.getLogger().log(Level.SEVERE, "general exception occurred");
               errorToReturn = PlaybackEventListener.PlaybackErrorType.PLAYER_GENERAL;
               break;
            }

            SdkLog.getLogger().log(Level.SEVERE, "renderer exception occurred");
            // Among DRM-related renderer errors, an IllegalStateException gives
            // LICENSE_UNAVAILABLE and a DrmSessionException gives LICENSE_EXPIRED.
            if(exoPlayerErrorType.getRendererException() instanceof IllegalStateException)
            {
               errorToReturn = PlaybackEventListener.PlaybackErrorType.LICENSE_UNAVAILABLE;
            }
            else if(exoPlayerErrorType
               .getRendererException() instanceof DrmSession.DrmSessionException)
            {
               errorToReturn = PlaybackEventListener.PlaybackErrorType.LICENSE_EXPIRED;
            }
            else
            {
               errorToReturn = PlaybackEventListener.PlaybackErrorType.PLAYER_GENERAL;
            }

            break;
      }

      return errorToReturn;
   }

   private static boolean messageContains(String haystack, String needle)
   {
      // Both strings are lowercased, so "unable to connect" matches "Unable to connect to host". A
      // null or whitespace-only argument returns false.
      return Strings.isNotNullOrWhiteSpace(haystack) && Strings.isNotNullOrWhiteSpace(needle)
         && haystack.toLowerCase().contains(needle.toLowerCase());
   }
}
