/*
 * Maps module type strings to enum constants by matching each one against the constant's stored
 * wire string, with Unknown as the fallback.
 */
package com.evtetec.horizonhttp.datamodel;

import android.util.Log;

public enum ModuleType
{
    Unknown(""),
    Multiplane("horizon_multiplane"),
    ContentDetail("horizon_content_detail"),
    Slider("horizon_slider"),
    AsyncSlider("horizon_slider_async"),
    Billboard("horizon_billboard"),
    Browse("horizon_browse"),
    CharacterCatalog("horizon_character_catalog"),
    Series("horizon_series"),
    EndCard("horizon_endcard"),
    Songs("horizon_songs"),
    Hero("horizon_hero"),
    ResumeActivitySlider("horizon_resume_activity_slider"),
    GamesRedemption("horizon_games_redemption"),
    HeroFull("horizon_hero_full");

    private final String name;

    ModuleType(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The null check guards the whole scan. A null or unmatched name is logged at debug level and
     * returns Unknown, and matching is exact and case-sensitive.
     */
    public static ModuleType fromString(String name)
    {
        if (name != null)
        {
            for (ModuleType t : ModuleType.values())
            {
                if (name.equals(t.getName()))
                {
                    return t;
                }
            }
        }

        Log.d("ModuleType", "Unknown ModuleType - " + name);

        return ModuleType.Unknown;
    }
}
