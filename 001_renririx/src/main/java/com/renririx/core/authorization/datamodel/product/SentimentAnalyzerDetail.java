/*
 * Holds one account's record with two timestamps, a role and a status. When Jackson reads it,
 * unknown JSON keys are skipped, and when it writes it, null fields are left out. Unlike the
 * sibling detail classes, role and status are stored and returned exactly as given, with no case
 * change. update copies only the non-empty fields of a SentimentAnalyzerUpdate and refreshes
 * updatedAt only when something changed.
 */
package com.renririx.core.authorization.datamodel.product;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SentimentAnalyzerDetail implements Serializable {

    /**
     * These constraints reject a null or empty id, but only when a bean validator is actually run
     * on the object.
     */
    @NotNull(message = "DOM account id must not be null")
    @NotEmpty(message = "DOM account id must not be empty")
    private String domAccountId;

    private Date createdAt = new Date();

    private Date updatedAt = new Date();

    /**
     * The defaults are already upper-case, but later values keep whatever case the caller passes,
     * so "admin" stays "admin".
     */
    private String role = "USER";

    private String status = "ACTIVE";

    public SentimentAnalyzerDetail() {
    }

    public SentimentAnalyzerDetail(String domAccountId) {
        this();
        this.domAccountId = domAccountId;
    }

    public String getDomAccountId() {
        return domAccountId;
    }

    public void setDomAccountId(String domAccountId) {
        this.domAccountId = domAccountId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * For example, status "inactive" with a null role sets status to "inactive" as given and
     * stamps updatedAt. When both values are null or empty, the record and its updatedAt stay
     * untouched.
     */
    public void update(SentimentAnalyzerUpdate sentimentAnalyzerUpdate) {
        boolean isUpdate = false;
        if(sentimentAnalyzerUpdate.getRole() != null && !sentimentAnalyzerUpdate.getRole().isEmpty()) {
            this.setRole(sentimentAnalyzerUpdate.getRole());
            isUpdate = true;
        }
        if(sentimentAnalyzerUpdate.getStatus() != null && !sentimentAnalyzerUpdate.getStatus().isEmpty()) {
            this.setStatus(sentimentAnalyzerUpdate.getStatus());
            isUpdate = true;
        }
        if(isUpdate) {
            this.setUpdatedAt(new Date());
        }
    }
}
