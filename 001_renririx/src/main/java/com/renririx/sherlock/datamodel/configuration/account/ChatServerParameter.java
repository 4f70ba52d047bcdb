/*
 * Per-account chat server settings stored in the chat_server_parameter collection. The unique
 * account_id index allows one document per account. It inherits the eight setting fields from
 * ChatServerParameterData and adds an id and the owning account id. Construction copies a full set
 * of settings, the defaults if none are given. update merges only non-null fields.
 * toChatServerRequestData flattens the non-null settings into a snake_case map for a chat server
 * request.
 */
package com.renririx.sherlock.datamodel.configuration.account;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.beans.Transient;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@Document(collection = "chat_server_parameter")
public class ChatServerParameter extends ChatServerParameterData {

    @Id
    private String id;

    @Indexed(unique = true)
    @Field("account_id")
    private String accountId;

    public ChatServerParameter() {
    }

    public ChatServerParameter(String accountId) {
        // Starts from createDefaultChatServerParameterData, so every setting begins with a default
        // value.
        this(accountId, ChatServerParameterData.createDefaultChatServerParameterData());
    }

    public ChatServerParameter(String accountId, ChatServerParameterData chatServerParameterData) {
        // Copies all eight settings, nulls included, so the result mirrors the source data
        // exactly.
        this.accountId = accountId;
        this.setBotName(chatServerParameterData.getBotName());
        this.setFacebookGreetingMessage(chatServerParameterData.getFacebookGreetingMessage());
        this.setGetStartedMessage(chatServerParameterData.getGetStartedMessage());
        this.setLineGreetingMessage(chatServerParameterData.getLineGreetingMessage());
        this.setFacebookAccessToken(chatServerParameterData.getFacebookAccessToken());
        this.setFacebookWebhookVerifyToken(chatServerParameterData.getFacebookWebhookVerifyToken());
        this.setLineAccessToken(chatServerParameterData.getLineAccessToken());
        this.setLineChannelSecret(chatServerParameterData.getLineChannelSecret());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Partial merge: a null field keeps its current value, while an empty string overwrites it.
     * For example, data with only botName "Helper" changes just the bot name.
     */
    public void update(ChatServerParameterData chatServerParameterData) {
        if (chatServerParameterData.getBotName() != null)
            this.setBotName(chatServerParameterData.getBotName());
        if (chatServerParameterData.getFacebookGreetingMessage() != null)
            this.setFacebookGreetingMessage(chatServerParameterData.getFacebookGreetingMessage());
        if (chatServerParameterData.getGetStartedMessage() != null)
            this.setGetStartedMessage(chatServerParameterData.getGetStartedMessage());
        if (chatServerParameterData.getLineGreetingMessage() != null)
            this.setLineGreetingMessage(chatServerParameterData.getLineGreetingMessage());
        if (chatServerParameterData.getFacebookAccessToken() != null)
            this.setFacebookAccessToken(chatServerParameterData.getFacebookAccessToken());
        if (chatServerParameterData.getFacebookWebhookVerifyToken() != null)
            this.setFacebookWebhookVerifyToken(chatServerParameterData.getFacebookWebhookVerifyToken());
        if (chatServerParameterData.getLineAccessToken() != null)
            this.setLineAccessToken(chatServerParameterData.getLineAccessToken());
        if (chatServerParameterData.getLineChannelSecret() != null)
            this.setLineChannelSecret(chatServerParameterData.getLineChannelSecret());
    }

    @JsonIgnore
    @Transient
    public Map<String, Object> toChatServerRequestData() {
        // LinkedHashMap fixes the key order. Keys repeat the stored @Field names, and null
        // settings are left out while empty strings are kept. @JsonIgnore keeps this map out of
        // the object's own JSON.
        Map<String, Object> objectData = new LinkedHashMap<>();
        if (this.getBotName() != null)
            objectData.put("bot_name", this.getBotName());
        if (this.getGetStartedMessage() != null)
            objectData.put("get_started_message", this.getGetStartedMessage());
        if (this.getFacebookGreetingMessage() != null)
            objectData.put("facebook_greeting_message", this.getFacebookGreetingMessage());
        if (this.getLineGreetingMessage() != null)
            objectData.put("line_greeting_message", this.getLineGreetingMessage());
        if (this.getFacebookAccessToken() != null)
            objectData.put("facebook_access_token", this.getFacebookAccessToken());
        if (this.getFacebookWebhookVerifyToken() != null)
            objectData.put("facebook_webhook_verify_token", this.getFacebookWebhookVerifyToken());
        if (this.getLineAccessToken() != null)
            objectData.put("line_access_token", this.getLineAccessToken());
        if (this.getLineChannelSecret() != null)
            objectData.put("line_channel_secret", this.getLineChannelSecret());
        return objectData;
    }

}
