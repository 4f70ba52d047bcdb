/*
 * Maps a bot to the bot collection of MongoDB. botId is the document _id and name is a field of
 * the same name. JSON reading ignores unknown fields, and writing leaves out null ones.
 */
package com.renririx.sherlock.datamodel.configuration.bot;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Document(collection = "bot")
public class Bot {

    /**
     * If this String id is null when the bot is inserted, MongoDB assigns an ObjectId, which is
     * kept here as its hex string.
     */
    @Id
    private String botId;

    @Field("name")
    private String name;

    public Bot() {
    }

    public String getBotId() {
        return botId;
    }

    public void setBotId(String botId) {
        this.botId = botId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
