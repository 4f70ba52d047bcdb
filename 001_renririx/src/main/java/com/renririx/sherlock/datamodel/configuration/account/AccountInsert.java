/*
 * Client-editable account fields: name, status and chat server URL. The validation annotations
 * require a name of 2 to 30 characters and a non-null status. Name has a unique index in the
 * stored collection. Account extends this class and reuses its setters, so the upper-casing in
 * setStatus applies to stored accounts too.
 */
package com.renririx.sherlock.datamodel.configuration.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Field;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AccountInsert {
    @Field("name")
    @NotNull(message = "Name of account cannot be null.")
    @Size(min = 2, max = 30, message = "Name of account should contains character between 2 to 30.")
    @Indexed(unique = true)
    private String name;

    @Field("status")
    @NotNull(message = "Account's status cannot be null.")
    private String status;

    @Field(value = "chat_server_url")
    private String chatServerUrl;

    public AccountInsert() {

    }

    public AccountInsert(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        // Every status is stored upper-cased, for example "active" becomes "ACTIVE". A null
        // argument throws NullPointerException.
        this.status = status.toUpperCase();
    }

    public String getChatServerUrl() {
        return chatServerUrl;
    }

    public void setChatServerUrl(String chatServerUrl) {
        this.chatServerUrl = chatServerUrl;
    }
}
