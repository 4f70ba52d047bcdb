/*
 * Stores the answers for one question (wh) type of one topic in the wh_answer_info collection; the
 * unique compound index on topic_id and wh_id allows only one document per topic and wh pair. The
 * wh id is lowercased by the constructor and setter, so ids set through them that differ only in
 * case map to the same key. Records can be built from a WhAnswerInsert, where a lone answer text
 * becomes a string-typed Answer.
 */
package com.renririx.sherlock.datamodel.rulebaseanswer;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.sherlock.datamodel.answer.Answer;
import com.renririx.sherlock.datamodel.answer.AnswerOutputType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@Document(collection = "wh_answer_info")
@CompoundIndexes({@CompoundIndex(name = "topicid_wh", def = "{'topic_id' : 1, 'wh_id' : 1}", unique = true)})
public class WhAnswer {

    // Mongo document id, left out of JSON reading and writing.
    @Id
    @JsonIgnore
    private String id;

    @Field(value = "topic_id")
    @NotNull(message = "Topic's ID cannot be null.")
    @NotEmpty(message = "Topic's ID cannot be empty.")
    private String topicId;

    @Field(value = "wh_id")
    @NotNull(message = "Wh question type cannot be null.")
    @NotEmpty(message = "Wh question type cannot be empty.")
    private String whId;

    @Field(value = "answers")
    private List<Answer> answers;

    // Neither timestamp is set by the constructors; callers fill them through the setters.
    @Field(value = "updated_at")
    private Date             updatedAt;

    @Field(value = "created_at")
    private Date             createdAt;

    public WhAnswer() {}

    public WhAnswer(String topicId, WhAnswerInsert answerInsert) {
        // Takes the wh id, answer text and answer list from the insert request; the four-argument
        // constructor decides how they combine.
        this(topicId, answerInsert.getWhId(), answerInsert.getAnswer(), answerInsert.getAnswers());
    }

    // whId must be non-null because it is lowercased here. If answers is given, answer is ignored;
    // if both are null the record has no answers list.
    public WhAnswer(String topicId, String whId, String answer, List<Answer> answers) {
        this.topicId = topicId;
        this.whId = whId.toLowerCase();
        // A single answer text given without a list is kept as a one-entry string answer list.
        this.answers = answers == null && answer != null ? new ArrayList<>(Collections.singletonList(new Answer(AnswerOutputType.string, answer))) : answers;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getWhId() {
        return whId;
    }

    public void setWhId(String whId) {
        this.whId = whId.toLowerCase();
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }
}
