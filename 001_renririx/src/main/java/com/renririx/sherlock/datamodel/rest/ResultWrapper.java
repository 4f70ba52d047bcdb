/*
 * Generic response envelope holding a status, a description and a payload of any type T. Null
 * fields are omitted when written, so a wrapper built with the two-argument constructor has no
 * data key.
 */
package com.renririx.sherlock.datamodel.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * The body of the configuration, prediction, categorizer and chat service responses: a numeric
 * status, a description and the payload in data.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResultWrapper<T> {

    /**
     * An Integer, so the no-argument constructor leaves the status null and it is omitted. The
     * other constructors take int, so they always set a status.
     */
    private Integer status;

    private String description;

    private T data;

    public ResultWrapper() {
    }

    public ResultWrapper(int status, String description) {
        this.status = status;
        this.description = description;
    }

    /**
     * Chains to the two-argument constructor and then adds data. A null data is still left out of
     * the JSON.
     */
    public ResultWrapper(int status, String description, T data) {
        this(status, description);
        this.data = data;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
