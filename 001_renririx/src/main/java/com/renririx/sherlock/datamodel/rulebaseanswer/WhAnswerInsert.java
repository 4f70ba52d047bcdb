/*
 * Request body for adding answers to one wh type; the wh id is lowercased on every path that sets
 * it.
 */
package com.renririx.sherlock.datamodel.rulebaseanswer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.sherlock.datamodel.answer.Answer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WhAnswerInsert {
    @NotNull(message = "Wh question type cannot be null.")
    @NotEmpty(message = "Wh question type cannot be empty.")
    private String whId;

    @NotNull(message = "Answer cannot be null.")
    private String answer;

    private List<Answer> answers;

    /**
     * When deserialized through this constructor, a body without an answers property keeps the one
     * default Answer, and WhAnswer then takes that list and ignores the answer text. Example:
     * {whId: WHAT, answer: hi} ends with whId "what" and the default Answer.
     */
    public WhAnswerInsert() {
        this.answer = "";
        this.answers = new ArrayList<>(Collections.singletonList(new Answer()));
    }

    /**
     * Leaves answers null, so WhAnswer turns the answer text into a single string answer.
     */
    public WhAnswerInsert(String whId, String answer) {
        this.whId = whId.toLowerCase();
        this.answer = answer;
    }

    public String getWhId() {
        return whId;
    }

    public void setWhId(String wh) {
        this.whId = wh.toLowerCase();
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }
}
