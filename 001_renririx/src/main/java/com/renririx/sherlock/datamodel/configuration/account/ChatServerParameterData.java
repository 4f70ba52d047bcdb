/*
 * Eight string settings for a chat server: a bot name, three greeting texts and four channel
 * credentials. Each is stored under a snake_case Mongo field name. The static factory supplies
 * defaults. ChatServerParameter copies them at construction and later merges edits over them.
 */
package com.renririx.sherlock.datamodel.configuration.account;

import org.springframework.data.mongodb.core.mapping.Field;

public class ChatServerParameterData {
    @Field("bot_name")
    private String botName;

    @Field("get_started_message")
    private String getStartedMessage;

    @Field("facebook_greeting_message")
    private String facebookGreetingMessage;

    @Field("line_greeting_message")
    private String lineGreetingMessage;

    @Field("facebook_access_token")
    private String facebookAccessToken;

    @Field("facebook_webhook_verify_token")
    private String facebookWebhookVerifyToken;

    @Field("line_access_token")
    private String lineAccessToken;

    @Field("line_channel_secret")
    private String lineChannelSecret;

    /**
     * Writes the fields directly rather than through setters. The bot name is "Bot", the three
     * greeting fields share one greeting string, the verify token gets a fixed string, and the
     * access tokens and channel secret start empty.
     */
    public static ChatServerParameterData createDefaultChatServerParameterData() {
        ChatServerParameterData chatServerParameterData = new ChatServerParameterData();
        chatServerParameterData.botName = "Bot";
        chatServerParameterData.getStartedMessage = "สวัสดีครับ";
        chatServerParameterData.facebookGreetingMessage = "สวัสดีครับ";
        chatServerParameterData.lineGreetingMessage = "สวัสดีครับ";
        chatServerParameterData.facebookAccessToken = "";
        chatServerParameterData.facebookWebhookVerifyToken = "MY_FACEBOOK_WEBHOOK_VERIFY_TOKEN";
        chatServerParameterData.lineAccessToken = "";
        chatServerParameterData.lineChannelSecret = "";
        return chatServerParameterData;
    }

    public String getBotName() {
        return botName;
    }

    public void setBotName(String botName) {
        this.botName = botName;
    }

    public String getGetStartedMessage() {
        return getStartedMessage;
    }

    public void setGetStartedMessage(String getStartedMessage) {
        this.getStartedMessage = getStartedMessage;
    }

    public String getFacebookGreetingMessage() {
        return facebookGreetingMessage;
    }

    public void setFacebookGreetingMessage(String facebookGreetingMessage) {
        this.facebookGreetingMessage = facebookGreetingMessage;
    }

    public String getLineGreetingMessage() {
        return lineGreetingMessage;
    }

    public void setLineGreetingMessage(String lineGreetingMessage) {
        this.lineGreetingMessage = lineGreetingMessage;
    }

    public String getFacebookAccessToken() {
        return facebookAccessToken;
    }

    public void setFacebookAccessToken(String facebookAccessToken) {
        this.facebookAccessToken = facebookAccessToken;
    }

    public String getFacebookWebhookVerifyToken() {
        return facebookWebhookVerifyToken;
    }

    public void setFacebookWebhookVerifyToken(String facebookWebhookVerifyToken) {
        this.facebookWebhookVerifyToken = facebookWebhookVerifyToken;
    }

    public String getLineAccessToken() {
        return lineAccessToken;
    }

    public void setLineAccessToken(String lineAccessToken) {
        this.lineAccessToken = lineAccessToken;
    }

    public String getLineChannelSecret() {
        return lineChannelSecret;
    }

    public void setLineChannelSecret(String lineChannelSecret) {
        this.lineChannelSecret = lineChannelSecret;
    }
}
