/*
 * Pairs a wh question name with its id, taken either from an Intention's name and intention id or
 * given directly.
 */
package com.renririx.sherlock.datamodel.rulebaseanswer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.sherlock.datamodel.configuration.intention.Intention;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WhType {

    private String wh;

    private String id;

    public WhType() {}

    public WhType(Intention intention) {
        this.wh = intention.getName();
        this.id = intention.getIntentionId();
    }

    /**
     * A null name becomes "None" and a null id becomes "none"; the Intention constructor and the
     * setters store nulls unchanged.
     */
    public WhType(String wh, String id) {
        this.wh = wh != null ? wh : "None";
        this.id = id != null ? id : "none";
    }

    public String getWh() {
        return wh;
    }

    public void setWh(String wh) {
        this.wh = wh;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
