/*
 * Flattens a Bean Validation exception into one text message: a fixed header line, then each
 * violation's message on its own line, indented two spaces.
 */
package com.renririx.sherlock.datamodel.exception;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

public class ConstrainViolationUtility {

    public static String contrainsToMessage( ConstraintViolationException c ){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append( "Constrain violated!\n" );
        for (ConstraintViolation constraintViolation : c.getConstraintViolations()) {
            stringBuilder.append( "  " + constraintViolation.getMessage() + "\n" );
        }
        return stringBuilder.toString();
    }
}
