/*
 * Holds one account's record with two timestamps, a role and a status. When Jackson reads it,
 * unknown JSON keys are skipped, and when it writes it, null fields are left out. Role and status
 * are upper-cased when set and again when read. update copies only the non-empty fields of a
 * TokenizerUpdate and refreshes updatedAt only when something changed.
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
public class TokenizerDetail implements Serializable {

    /**
     * These constraints reject a null or empty id, but only when a bean validator is actually run
     * on the object.
     */
    @NotNull(message = "DOM account id must not be null")
    @NotEmpty(message = "DOM account id must not be empty")
    private String domAccountId;

    /**
     * Both timestamps start at construction time, so a fresh record counts as created and updated
     * at once.
     */
    private Date createdAt = new Date();

    private Date updatedAt = new Date();

    private String role = "USER";

    private String status = "ACTIVE";

    public TokenizerDetail() {
    }

    public TokenizerDetail(String domAccountId) {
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
        return role.toUpperCase();
    }

    /**
     * Calling toUpperCase on the argument means "admin" is stored as "ADMIN", and a null argument
     * throws NullPointerException.
     */
    public void setRole(String role) {
        this.role = role.toUpperCase();
    }

    public String getStatus() {
        return status.toUpperCase();
    }

    public void setStatus(String status) {
        this.status = status.toUpperCase();
    }

    /**
     * For example, role "" and status "locked" leave role unchanged, store "LOCKED" and set
     * updatedAt to now. With no non-empty field, updatedAt keeps its old value.
     */
    public void update(TokenizerUpdate tokenizerUpdate) {
        boolean isUpdate = false;
        if(tokenizerUpdate.getRole() != null && !tokenizerUpdate.getRole().isEmpty()) {
            this.setRole(tokenizerUpdate.getRole());
            isUpdate = true;
        }
        if(tokenizerUpdate.getStatus() != null && !tokenizerUpdate.getStatus().isEmpty()) {
            this.setStatus(tokenizerUpdate.getStatus());
            isUpdate = true;
        }
        if(isUpdate) {
            this.setUpdatedAt(new Date());
        }
    }
}
