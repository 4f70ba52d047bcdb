/*
 * Checks the status and body RestResultWrapper builds for a result and for an ErrorCodeException,
 * and the text ConstrainViolationUtility makes from bean-validation violations.
 */
package com.renririx.sherlock.datamodel.rest;

import com.renririx.sherlock.datamodel.exception.ConstrainViolationUtility;
import com.renririx.sherlock.datamodel.exception.ErrorCodeException;
import com.renririx.sherlock.datamodel.intentionanswer.Parameter;

import javax.validation.ConstraintViolationException;
import javax.validation.Validation;

import org.junit.Test;
import org.springframework.http.HttpStatus;

import static org.junit.Assert.*;

/**
 * Wrapping results and errors for REST replies.
 */
public class RestResultWrapperTest {

    @Test
    public void bodiesCarryTheStatusCodeAndName() {
        RestResultWrapper<String> ok = new RestResultWrapper<>("done", HttpStatus.CREATED);
        assertEquals(HttpStatus.CREATED, ok.getStatusCode());
        assertEquals(Integer.valueOf(201), ok.getBody().getStatus());
        // For a result, the description is the status name and the body status is its numeric
        // code.
        assertEquals("CREATED", ok.getBody().getDescription());
        assertEquals("done", ok.getBody().getData());

        RestResultWrapper<Object> error = new RestResultWrapper<>(new ErrorCodeException("exists", HttpStatus.CONFLICT));
        assertEquals(HttpStatus.CONFLICT, error.getStatusCode());
        assertEquals(Integer.valueOf(409), error.getBody().getStatus());
        // For an error, the description is the exception's message and data stays null.
        assertEquals("exists", error.getBody().getDescription());
        assertNull(error.getBody().getData());

        Parameter parameter = new Parameter();
        ConstraintViolationException violations = new ConstraintViolationException(
                Validation.buildDefaultValidatorFactory().getValidator().validate(parameter));
        // A header line, then each violation message on its own line, indented by two spaces.
        assertEquals("Constrain violated!\n  Parameter name cannot be empty.\n", ConstrainViolationUtility.contrainsToMessage(violations));
    }
}
