/*
 * One test within a branch: a parameter name, an Operation and a comparison value. Bean validation
 * requires the parameter to be neither null nor empty and the operation to be non-null, while the
 * value may be null. Unknown JSON fields are ignored, and null ones are left out on write.
 */
package com.renririx.sherlock.datamodel.intentionanswer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

/**
 * One test of an if-branch: the named parameter compared by operation with value.
 */
@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Condition {

    @NotNull( message = "Condition parameter cannot be null." )
    @NotEmpty( message = "Condition parameter cannot be empty." )
    private String parameter;

    @NotNull( message = "Condition operation cannot be null." )
    private Operation operation;

    /**
     * No constraint applies, so a null or empty value passes validation; how it is compared is
     * left to the code that evaluates the operation.
     */
    private String value;

    public Condition() {
    }

    public Condition(String parameter, Operation operation, String value) {
        this.parameter = parameter;
        this.operation = operation;
        this.value = value;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
