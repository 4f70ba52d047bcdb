/*
 * Holds an optional latitude, longitude and zoom. isPassRequired reports whether all three are set
 * and the coordinates are in range. @JsonIgnore keeps that derived flag out of the JSON.
 */
package com.renririx.dom.datamodel.corpus.account;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Where DOM's location feature centres its map for the account.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class Map implements Serializable {

    private Double latitude;
    private Double longitude;
    private Integer zoom;

    public Map() {
    }

    public Map(Double latitude, Double longitude, Integer zoom) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getZoom() {
        return zoom;
    }

    public void setZoom(Integer zoom) {
        this.zoom = zoom;
    }

    /**
     * True when all three fields are set and the coordinates lie on the globe.
     */
    @JsonIgnore
    public boolean isPassRequired() {
        // Bounds are inclusive: latitude -90 and longitude 180 pass, while latitude 90.5 fails.
        // Zoom is checked only for presence, so any integer passes, including 0 or a negative one.
        return latitude != null && longitude != null && zoom != null
                && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
    }
}
