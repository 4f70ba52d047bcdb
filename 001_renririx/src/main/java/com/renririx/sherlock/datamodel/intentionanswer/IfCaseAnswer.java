/*
 * Adds a list of Conditions to the answers inherited from ElseCaseAnswer. Validation cascades into
 * each condition and into the inherited answers.
 */
package com.renririx.sherlock.datamodel.intentionanswer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.sherlock.datamodel.answer.Answer;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Size;

/**
 * One if-branch of a condition answer: its answers are given when all its conditions hold.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IfCaseAnswer extends ElseCaseAnswer {

    @Valid
    @Size( min = 1, message = "There must be at least one condition." )
    private List<Condition> conditions = new ArrayList<>();

    public IfCaseAnswer() {
    }

    /**
     * Both lists are stored as given, without copying or checking.
     */
    public IfCaseAnswer(List<Condition> conditions, List<Answer> answers) {
        super(answers);
        this.conditions = conditions;
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    public void setConditions(List<Condition> conditions) {
        this.conditions = conditions;
    }
}
