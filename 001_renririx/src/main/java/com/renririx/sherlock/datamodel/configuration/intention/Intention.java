/*
 * Models a bot's intention as a MongoDB document in the intention collection. It takes its name
 * from IntentionInsert and adds the owning bot id, a lookup number and creation and update
 * timestamps. The unique compound index on bot_id and name stops one bot from holding two
 * intentions with the same name, and the single index on bot_id supports lookups per bot.
 * Timestamps are set at construction, and updateIntention copies a non-empty incoming name and
 * then refreshes updatedAt.
 */
package com.renririx.sherlock.datamodel.configuration.intention;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.index.Indexed;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
@Document(collection = "intention")
@CompoundIndexes({
    @CompoundIndex(def = "{'bot_id' : 1, 'name': 1}", unique = true)
})
public class Intention extends IntentionInsert {

    // Maps to MongoDB's _id. The constructors leave it null, so it is assigned when the document
    // is first saved.
    @Id
    private String intentionId;

    @Indexed
    @Field(value = "bot_id")
    @NotNull(message = "Bot id of intention cannot be null.")
    @NotEmpty(message = "Bot id of intention cannot be empty.")
    private String botId;

    @Field(value = "lookup_id")
    private Integer lookupId;

    @Field(value = "created_at")
    private Date createdAt;

    @Field(value = "updated_at")
    private Date updatedAt;

    // Both timestamps start at the moment of construction. They are two separate Date objects, so
    // they can differ by a millisecond.
    public Intention() {
        this.createdAt = new Date();
        this.updatedAt = new Date();
    }

    // Calls this() first so that both timestamps are set. Only the name is taken from the insert,
    // so the id and lookupId stay null.
    public Intention(String botId, IntentionInsert intentionInsert) {
        this();
        this.setName(intentionInsert.getName());
        this.botId = botId;
    }

    public String getIntentionId() {
        return intentionId;
    }

    public void setIntentionId(String intentionId) {
        this.intentionId = intentionId;
    }

    public String getBotId() {
        return botId;
    }

    public void setBotId(String botId) {
        this.botId = botId;
    }

    public Integer getLookupId() {
        return lookupId;
    }

    public void setLookupId(Integer lookupId) {
        this.lookupId = lookupId;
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

    public void updateIntention(IntentionInsert intentionInsert) {
        boolean isUpdate = false;

        // A null or empty name is ignored, so a partial update cannot blank the stored name. For
        // example, name "" leaves both the name and updatedAt unchanged, while "greet" sets both,
        // even when it equals the current name.
        if (intentionInsert.getName() != null && !intentionInsert.getName().isEmpty()) {
            this.setName(intentionInsert.getName());
            isUpdate = true;
        }

        if (isUpdate) {
            this.setUpdatedAt(new Date());
        }
    }

    @Override
    public String toString() {
        return "Intention{" +
                "intentionId='" + intentionId + '\'' +
                ", botId='" + botId + '\'' +
                ", name='" + this.getName() + '\'' +
                ", lookupId=" + lookupId +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt + '}';
    }

}
