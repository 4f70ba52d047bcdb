/*
 * Holds the list of Answer objects for the fallback branch. IfCaseAnswer extends it to add
 * conditions.
 */
package com.renririx.sherlock.datamodel.intentionanswer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.sherlock.datamodel.answer.Answer;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;

/**
 * The answers given when no if-branch of a condition answer holds.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ElseCaseAnswer {

    @Valid
    private List<Answer> answers = new ArrayList<>();

    public ElseCaseAnswer() {
    }

    public ElseCaseAnswer(List<Answer> answers) {
        this.answers = answers;
    }

    public List<Answer> getAnswers() {
        return answers;
    }

    public void setAnswers(List<Answer> answers) {
        this.answers = answers;
    }
}
