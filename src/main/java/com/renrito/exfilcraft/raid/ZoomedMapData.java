package com.renrito.exfilcraft.raid;

/** Zoom factor stored on map data. */
public interface ZoomedMapData {
    /**
     * Accessor pair for the zoom factor held on the map data.
     */
    float exfilcraft$zoom();

    void exfilcraft$setZoom(float zoom);
}
