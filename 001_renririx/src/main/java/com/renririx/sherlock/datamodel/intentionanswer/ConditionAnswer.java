/*
 * Holds a condition-type answer: a list of if-cases plus one else-case, with the if list stored
 * under "if_case".
 */
package com.renririx.sherlock.datamodel.intentionanswer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.Size;

import org.springframework.data.mongodb.core.mapping.Field;

@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConditionAnswer {

    @Field("if_case")
    @Valid
    @Size( min = 1, message = "There must be at least one if statement." )
    private List<IfCaseAnswer> ifCase;

    @Valid
    private ElseCaseAnswer elseCase;

    public ConditionAnswer() {
        ifCase = new ArrayList<>();
        elseCase = new ElseCaseAnswer();
    }

    public ConditionAnswer(List<IfCaseAnswer> ifCase, ElseCaseAnswer elseCase) {
        this.ifCase = ifCase;
        this.elseCase = elseCase;
    }

    public List<IfCaseAnswer> getIfCase() {
        return ifCase;
    }

    public void setIfCase(List<IfCaseAnswer> ifCase) {
        this.ifCase = ifCase;
    }

    public ElseCaseAnswer getElseCase() {
        return elseCase;
    }

    public void setElseCase(ElseCaseAnswer elseCase) {
        this.elseCase = elseCase;
    }

}
