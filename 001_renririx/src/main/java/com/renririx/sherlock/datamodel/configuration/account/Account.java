/*
 * Stored account document in the account collection. It adds an id, timestamps, the list of bots
 * the account can use and a unique access token to the fields inherited from AccountInsert. New
 * accounts get the current time for both timestamps and a fresh random token from field
 * initializers. updateAccount applies partial edits from an AccountInsert and refreshes updatedAt
 * only when at least one field was accepted. setUserBotEditable marks each bot's editable flag for
 * a given user.
 */
package com.renririx.sherlock.datamodel.configuration.account;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.core.authorization.datamodel.product.SherlockDetail;
import com.renririx.core.authorization.datamodel.user.CoreUser;
import com.renririx.sherlock.datamodel.configuration.bot.BotAccess;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Document(collection = "account")
public class Account extends AccountInsert {
    @Id
    private String accountId;

    @Field("created_at")
    private Date createdAt = new Date();

    @Field("updated_at")
    private Date updatedAt = new Date();

    @Field("available_bot")
    private List<BotAccess> availableBot = new ArrayList<>();

    /**
     * Each new instance gets a random UUID string. The unique index rejects a second stored
     * account with the same token.
     */
    @Field("access_token")
    @Indexed(unique = true)
    private String accessToken = generateAccessToken();

    /**
     * setStatus upper-cases its argument, so the stored default is "ACTIVE".
     */
    public Account() {
        setStatus("active");
    }

    public Account(AccountInsert accountInsert) {
        // Calls the no-arg constructor first, for timestamps, token and default status, then
        // overwrites the status. A null status in the insert throws NullPointerException from the
        // upper-casing.
        this();
        this.setName(accountInsert.getName());
        this.setStatus(accountInsert.getStatus());
        this.setChatServerUrl(accountInsert.getChatServerUrl());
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

    public void updateAccount(AccountInsert accountInsert) {
        boolean isUpdate = false;
        // Null or empty names are ignored, so a name cannot be cleared through this path.
        if (accountInsert.getName() != null && !accountInsert.getName().isEmpty()) {
            setName(accountInsert.getName());
            isUpdate = true;
        }
        // Only "active" or "inactive", in any case, are accepted; any other value is skipped
        // silently. The value is lower-cased here, but setStatus upper-cases it again, so
        // "Inactive" is stored as "INACTIVE".
        if (accountInsert.getStatus() != null && !accountInsert.getStatus().isEmpty() &&
                (accountInsert.getStatus().equalsIgnoreCase("active") || accountInsert.getStatus().equalsIgnoreCase("inactive"))) {
            setStatus(accountInsert.getStatus().toLowerCase());
            isUpdate = true;
        }
        // Unlike name, an empty URL is accepted, so the chat server URL can be set to empty.
        if (accountInsert.getChatServerUrl() != null) {
            setChatServerUrl(accountInsert.getChatServerUrl());
            isUpdate = true;
        }
        // Set whenever a field was supplied and accepted, even if its value did not change.
        if (isUpdate) {
            setUpdatedAt(new Date());
        }
    }

    public List<BotAccess> getAvailableBot() {
        return availableBot;
    }

    public void setAvailableBot(List<BotAccess> availableBot) {
        this.availableBot = availableBot;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void removeBot(String botId) {
        // Matches bot ids case-insensitively and removes every matching entry. Collecting them
        // first avoids changing the list while it is being streamed.
        List<BotAccess> botAccessList = availableBot
                .stream()
                .filter(botAccess -> botAccess.getBotId().equalsIgnoreCase(botId))
                .collect(Collectors.toList());
        availableBot.removeAll(botAccessList);
    }

    /**
     * Sets the editable flag on each available bot. RENRIRIX_ADMIN is always allowed. Other
     * users are allowed only if their role for this account appears in the bot's train access
     * roles. If the user has no detail for this account, no flag changes, not even for an admin.
     */
    public void setUserBotEditable(CoreUser coreUser) {
        // Looks up the user's detail for this account by case-insensitive account id; the first
        // match wins.
        Optional<SherlockDetail> optionalSherlockDetail = coreUser.getSherlockDetails().stream().filter(s -> s.getAccountId().equalsIgnoreCase(accountId)).findFirst();
        if (optionalSherlockDetail.isPresent()) {
            SherlockDetail sherlockDetail = optionalSherlockDetail.get();
            String userRole = sherlockDetail.getRole();
            availableBot.stream().forEach(bot -> {
                if(!coreUser.getRole().equalsIgnoreCase("RENRIRIX_ADMIN")) {
                    bot.setUserEditable(bot.getTrainAccessRole()
                            .stream().anyMatch(botRole -> botRole.equalsIgnoreCase(userRole)));
                }
                else {
                    bot.setUserEditable(true);
                }
            });
        }
    }

    /**
     * Static so that the field initializer and callers can mint a new token.
     */
    public static String generateAccessToken() {
        return UUID.randomUUID().toString();
    }
}
