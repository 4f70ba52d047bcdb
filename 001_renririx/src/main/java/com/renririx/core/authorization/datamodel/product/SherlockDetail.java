/*
 * Records one account id with creation and update times, a role and a status, all pre-filled, so a
 * new detail starts as USER and ACTIVE with both dates set to now. Bean validation requires the
 * account id to be neither null nor empty. Role and status pass through toUpperCase on both set
 * and get, so "admin" is stored and returned as "ADMIN".
 */
package com.renririx.core.authorization.datamodel.product;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * A user's access to one Sherlock account. Unknown JSON fields are ignored on read, and null
 * fields are left out on write.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SherlockDetail implements Serializable {

    @NotNull(message = "Account id must not be null")
    @NotEmpty(message = "Account id must not be empty")
    private String accountId;

    /**
     * Each date is made separately when the object is built, so the two may differ by a
     * millisecond.
     */
    private Date createdAt = new Date();

    private Date updatedAt = new Date();

    private String role = "USER";

    private String status = "ACTIVE";

    public SherlockDetail() {
    }

    public SherlockDetail(String accountId) {
        // Delegates to the no-argument constructor, so the same defaults apply and only accountId
        // is added.
        this();
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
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

    /**
     * Role and status are upper-cased, as in the DOM product details.
     */
    public String getRole() {
        return role.toUpperCase();
    }

    public void setRole(String role) {
        // A null role throws NullPointerException here, because toUpperCase is called on it;
        // setStatus behaves the same way.
        this.role = role.toUpperCase();
    }

    public String getStatus() {
        return status.toUpperCase();
    }

    public void setStatus(String status) {
        this.status = status.toUpperCase();
    }
}
