/*
 * Extends TopicInsert with a MongoDB id, creation and update dates, and tokenizedKeywords, a map
 * from each keyword to its list of tokens. Topics are stored in the topic collection with
 * snake_case field names. Both constructors stamp the two dates with one shared Date object.
 */
package com.renririx.sherlock.datamodel.rulebaseanswer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

/**
 * A stored topic: the inserted fields plus its id, timestamps and the tokens of each keyword.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Document(collection = "topic")
public class Topic extends TopicInsert {

    /**
     * Answer types a topic accepts; TopicInsert.setAnswerType matches their names.
     */
    public enum AnswerType {
        /**
         * The constant names are lower case, so name() and the JSON text are exactly "simple" and
         * "wh"; renaming a constant changes the accepted text.
         */
        simple, wh
    }

    /**
     * If this is null on save, MongoDB assigns an id.
     */
    @Id
    private String id;

    @Field(value = "created_at")
    private Date createdAt;

    @Field(value = "updated_at")
    private Date updatedAt;

    /**
     * Starts as an empty map, and the getter returns it, not a copy.
     */
    @Field(value = "tokenized_keywords")
    private Map<String, List<String>> tokenizedKeywords = new HashMap<>();

    public Topic() {
        this.createdAt = new Date();
        // updatedAt refers to the same Date as createdAt, so calling setTime on one changes both.
        // Use setUpdatedAt with a new Date instead.
        this.updatedAt = this.createdAt;
    }

    public Topic(String accountId, String name) {
        // The inherited fields are set by TopicInsert. The dates are stamped as in the no-argument
        // constructor.
        super(accountId, name);
        this.createdAt = new Date();
        this.updatedAt = this.createdAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public Map<String, List<String>> getTokenizedKeywords() {
        return tokenizedKeywords;
    }

    public void setTokenizedKeywords(Map<String, List<String>> tokenizedKeywords) {
        this.tokenizedKeywords = tokenizedKeywords;
    }
}
