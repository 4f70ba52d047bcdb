/*
 * Carries the fields a client sends to create a topic, checked by Bean Validation and mapped to
 * Mongo field names. The name is trimmed whenever it is set or read, and the answer type is only
 * accepted if it names a Topic.AnswerType constant, stored lowercased.
 */
package com.renririx.sherlock.datamodel.rulebaseanswer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.sherlock.datamodel.answer.Answer;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;
import org.springframework.data.mongodb.core.mapping.Field;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicInsert {
    /**
     * Both constraints are declared: NotNull reports null with its own message, while NotEmpty
     * also rejects the empty string.
     */
    @Field(value = "account_id")
    @NotNull(message = "Account ID cannot be null.")
    @NotEmpty(message = "Account ID cannot be empty.")
    private String     accountId;

    /**
     * The 2 to 30 length limit is checked on the field value, which the constructor and setter
     * store already trimmed, so surrounding spaces do not count.
     */
    @Field(value = "name")
    @NotNull(message = "Name of account cannot be null.")
    @Size(min = 2, max = 30, message = "Name of account should contains character between 2 to 30.")
    private String     name;

    /**
     * Starts as an empty set so the three-argument constructor can add to it; duplicate keywords
     * collapse, and setKeywords replaces the set outright.
     */
    @Field(value = "keywords")
    private Set<String> keywords = new HashSet<>();

    @Field(value = "answer_type")
    private String answerType;

    /**
     * Has no Field annotation, so Spring Data stores it under its Java name.
     */
    @Size(max = 640, message = "An answer should not exceed 640 characters.")
    private String defaultAnswer;

    @Field(value = "default_answers")
    private List<Answer> defaultAnswers;


    public TopicInsert() {}

    public TopicInsert(String accountId, String name) {
        this();
        this.name = name.trim();
        this.accountId = accountId;
    }

    public TopicInsert(String accountId, String name, Collection<String> keywords) {
        this(accountId, name);
        this.keywords.addAll(keywords);
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name.trim();
    }

    public void setName(String name) {
        this.name = name.trim();
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public void setKeywords(Set<String> keywords) {
        this.keywords = keywords;
    }

    public String getAnswerType() {
        return answerType;
    }

    // Only accepts names of Topic.AnswerType (case-insensitive); other values are ignored
    public void setAnswerType(String answerType) {
        // Example: "FAQ" is stored as "faq" only if some constant's name lowercases to "faq"; a
        // value with no such constant leaves the previous answer type in place.
        List<String> answerTypes = Arrays.asList(Topic.AnswerType.values()).stream().map(i -> i.name().toLowerCase()).collect(Collectors.toList());
        if (answerTypes.contains(answerType.toLowerCase())) this.answerType = answerType.toLowerCase();
    }

    public String getDefaultAnswer() {
        return defaultAnswer;
    }

    public void setDefaultAnswer(String defaultAnswer) {
        this.defaultAnswer = defaultAnswer;
    }


    public List<Answer> getDefaultAnswers() {
        return defaultAnswers;
    }

    public void setDefaultAnswers(List<Answer> defaultAnswers) {
        this.defaultAnswers = defaultAnswers;
    }
}
