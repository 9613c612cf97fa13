/*
 * Gives the display title, subtitle, image and progress for a continue-watching entry; subclasses
 * supply the PlayMediaRequest that every accessor reads from.
 */
package com.cd.sdk.lib.playback;

import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.google.gson.annotations.SerializedName;

public abstract class ContinueWatchingData {
    /**
     * The serialized names keep the JSON keys mDuration and mProgressPercent for Gson.
     */
    @SerializedName("mDuration") private Integer duration;
    @SerializedName("mProgressPercent") private Integer progressPercent;

    public abstract PlayMediaRequest getRequest();

    public ContinueWatchingData(Integer duration){
        this.duration = duration;
    }

    public boolean isEpisode(){
        return getRequest().episodeNumber != 0 && getRequest().seasonNumber != 0;
    }

    public boolean isSeries(){
        return getRequest().seriesName != null && !getRequest().seriesName.isEmpty();
    }

    public String getSubTitle(){
        if(isSeries()){
            return getRequest().seriesName;
        } else {
            return null;
        }
    }

    public String getTitle(){
        if (isEpisode()) {
            // Both season and episode must be non-zero for this format, e.g. season 2, episode 5
            // of "Pilot" gives "S2E5 - Pilot".
            return String.format("S%1$dE%2$d - %3$s", getRequest().seasonNumber, getRequest().episodeNumber, getRequest().productName);
        } else {
            return getRequest().productName;
        }
    }

    public String getImageUrl(){
        return getRequest().productThumbnailUrl;
    }

    /**
     * A null duration gives null. Otherwise the percent is computed once from startPosition and
     * cached, e.g. 450 of 1800 gives 25, and a result of 0 is raised to 1.
     */
    public Integer getProgressPercent(){
        if (this.duration == null) return null;
        if (this.progressPercent == null) {
            this.progressPercent = Math.round((((float) getRequest().startPosition / this.duration) * 100));
        }
        // A progress of zero is reported as 1
        if (this.progressPercent == 0) {
            this.progressPercent = 1;
        }
        return this.progressPercent;
    }

}
