/*
 * Holds a base url and a project key read from JSON, with unknown fields ignored. Neither value is
 * checked, so either may be null or empty.
 */
package com.renririx.dom.datamodel.corpus.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Where issues are created when a special keyword is detected.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class JiraInfo implements Serializable {

    private String url;
    private String projectKey;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }
}
