/*
 * A named, typed input that a case's conditions or answers refer to. Names are kept lowercase, so
 * duplicate checks ignore case.
 */
package com.renririx.sherlock.datamodel.intentionanswer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;
import org.springframework.data.mongodb.core.mapping.Field;

@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Parameter {

    @Field( "name" )
    @NotNull( message = "Parameter name cannot be null." )
    @NotEmpty( message = "Parameter name cannot be empty." )
    private String name;

    @Field( "type" )
    @NotNull( message = "Type cannot be null." )
    private ParameterType type;

    public Parameter() {
        this.name = "";
        this.type = ParameterType.string;
    }

    public Parameter(String name, ParameterType type) {
        // A null name throws NullPointerException here, while setName stores null so that @NotNull
        // can report it.
        this.name = name.toLowerCase();
        this.type = type;
    }

    public String getName() {
        return name.toLowerCase();
    }

    public void setName(String name) {
        this.name = name == null ? null : name.toLowerCase();
    }

    public ParameterType getType() {
        return type;
    }

    public void setType(ParameterType type) {
        this.type = type;
    }
}
