/*
 * Holds which roles may train one bot. It is a plain bean that Jackson reads and writes, skipping
 * unknown properties on input and null fields on output. Spring Data MongoDB stores it under
 * snake_case field names.
 */
package com.renririx.sherlock.datamodel.configuration.bot;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Field;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BotAccess {

    @Field(value = "bot_id")
    private String botId;

    @Field(value = "train_access_role")
    private List<String> trainAccessRole;

    /**
     * Spring Data's transient marker keeps this flag out of the stored MongoDB document, so it
     * exists only on the object in memory.
     */
    @Transient
    private Boolean userEditable;

    public BotAccess() {

    }

    public BotAccess(String botId, List<String> trainAccessRole) {
        this.botId = botId;
        this.trainAccessRole = trainAccessRole;
    }

    public String getBotId() {
        return botId;
    }

    public void setBotId(String botId) {
        this.botId = botId;
    }

    public List<String> getTrainAccessRole() {
        return trainAccessRole;
    }

    public void setTrainAccessRole(List<String> trainAccessRole) {
        this.trainAccessRole = trainAccessRole;
    }

    public Boolean getUserEditable() {
        return userEditable;
    }

    public void setUserEditable(Boolean userEditable) {
        this.userEditable = userEditable;
    }
}
