package com.renririx.sherlock.datamodel.exception;

import org.springframework.http.HttpStatus;

/**
 * A failure with the HTTP status it should be reported with; RestResultWrapper turns it into a
 * response whose status and body code both come from getStatus.
 */
public class ErrorCodeException extends Exception {

    private final HttpStatus status;

    public ErrorCodeException(String message, HttpStatus status) {
        super(message);
        this.status = status;
    }

    public HttpStatus getStatus() {
        return status;
    }
}
