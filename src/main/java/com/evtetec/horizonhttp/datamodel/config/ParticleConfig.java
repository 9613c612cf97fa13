/*
 * Gson model of particle effects, mapping each effect name to layers. Each layer is an emitter
 * with a shape, position, size, minimum version and cells. Each cell holds an image, a colour and
 * base values paired with ranges. Every field is public and mutable. Missing number keys read as
 * 0, and missing strings, arrays and maps read as null.
 */
package com.evtetec.horizonhttp.datamodel.config;

import com.evtetec.horizonhttp.BaseResponseModel;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * The "particle_effects" section of the old config: each effect by name, made of emitter layers
 * and their particle cells. Fields are read directly by the particle renderer.
 */
public class ParticleConfig extends BaseResponseModel {
    @SerializedName("particle_effects")
    public HashMap<String, ParticleEffect> particleEffects;

    /**
     * Null when the effect has no "layers" key, so code looping over it has to check first.
     */
    public static class ParticleEffect {
        @SerializedName("layers")
        public ParticleLayer[] layers;
    }

    public static class ParticleLayer {
        /**
         * Read as a plain int; 0 when the key is missing.
         */
        @SerializedName("minimum_version")
        public int minimumVersion;
        @SerializedName("emitter_shape")
        public String emitterShape;
        @SerializedName("x")
        public float x;
        @SerializedName("y")
        public float y;
        @SerializedName("width")
        public float width;
        @SerializedName("height")
        public float height;
        @SerializedName("particle_cells")
        public ParticleCell[] particleCells;
    }

    /**
     * Velocity, alpha, scale and spin each pair a base with a range. A missing range reads as 0.
     */
    public static class ParticleCell {
        @SerializedName("image_data")
        public String imageData;
        @SerializedName("color")
        public String color;
        @SerializedName("birth_rate")
        public float birthRate;
        @SerializedName("lifetime")
        public float lifetime;
        @SerializedName("velocity")
        public float velocity;
        @SerializedName("velocity_range")
        public float velocityRange;
        @SerializedName("x_acceleration")
        public float xAcceleration;
        @SerializedName("y_acceleration")
        public float yAcceleration;
        @SerializedName("alpha")
        public float alpha;
        @SerializedName("alpha_range")
        public float alphaRange;
        @SerializedName("scale")
        public float scale;
        @SerializedName("scale_range")
        public float scaleRange;
        @SerializedName("spin")
        public float spin;
        @SerializedName("spin_range")
        public float spinRange;
    }
}
