/*
 * Particle layer data read from JSON: an id, an emitter shape and mode, a render mode and a list
 * of cells, on top of the image layer fields such as the image URL and aspect. The shape, mode and
 * render values stay raw strings and are not parsed into enums, so any value in the JSON is stored
 * as it is.
 */
package com.evtetec.horizonhttp.datamodel.multiplane;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ParticleLayerItemModel extends ImageLayerItemModel
{
    @SerializedName("id")
    private String id;

    @SerializedName("emitter_shape")
    private String emitterShape;

    @SerializedName("emitter_mode")
    private String emitterMode;

    @SerializedName("render_mode")
    private String renderMode;

    /**
     * Null when cells is absent from the JSON; callers must check before iterating.
     */
    @SerializedName("cells")
    private ArrayList<ParticleCellModel> cells;


    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public ArrayList<ParticleCellModel> getCells() {
        return cells;
    }

    public void setCells(ArrayList<ParticleCellModel> cells) {
        this.cells = cells;
    }

    public String getEmitterShape() {
        return emitterShape;
    }

    public void setEmitterShape(String emitterShape) {
        this.emitterShape = emitterShape;
    }

    public String getEmitterMode() {
        return emitterMode;
    }

    public void setEmitterMode(String emitterMode) {
        this.emitterMode = emitterMode;
    }

    public String getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(String renderMode) {
        this.renderMode = renderMode;
    }
}
