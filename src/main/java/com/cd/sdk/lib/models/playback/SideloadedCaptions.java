package com.cd.sdk.lib.models.playback;

import java.util.List;

/**
 * The captions of one download, as written to and read from its captions.json.
 */
public class SideloadedCaptions {
    private List<SideloadedCaption> sideloadedCaptions;

    public SideloadedCaptions(List<SideloadedCaption> sideloadedCaptions) {
        this.sideloadedCaptions = sideloadedCaptions;
    }

    public List<SideloadedCaption> getSideloadedCaptions() {
        return sideloadedCaptions;
    }
}
