/*
 * Carries the name of a new intention, which bean validation requires to be neither null nor
 * empty. @Field maps it to the name field when stored.
 */
package com.renririx.sherlock.datamodel.configuration.intention;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;
import org.springframework.data.mongodb.core.mapping.Field;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IntentionInsert {

    @Field(value = "name")
    @NotNull(message = "Name of intention cannot be null.")
    @NotEmpty(message = "Name of intention cannot be empty.")
    private String name;

    public IntentionInsert() {
    }

    /**
     * The constructor does not check the name; the constraints apply only when a validator runs.
     */
    public IntentionInsert(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
