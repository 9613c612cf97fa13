package com.evtetec.horizonhttp.datamodel.multiplane;

public enum LayerType {
    /**
     * Unknown is listed first, so the scan in fromString checks it before any real type.
     */
    Unknown(""),
    Content("content"),
    Particle("particle"),
    Image("image"),
    Color("color"),
    Audio("audio"),
    Gradient("gradient"),
    Video("video"),
    ;

    private final String name;

    private LayerType(String s) {
        name = s;
    }

    public String getName() {
        return name;
    }

    // return a LayerType based on the name.  Returns Unknown if the type can not be determined
    public static LayerType fromString(String string) {
        // Linear scan over all values on every call; cheap for eight entries.
        for (LayerType layerType : LayerType.values()) {
            // Exact, case-sensitive match, so "Image" or "image " give Unknown.
            if (string != null && string.equals(layerType.getName())) {
                return layerType;
            }
        }
        // Reached for null input as well as for any unmatched name.
        return Unknown;
    }

}
