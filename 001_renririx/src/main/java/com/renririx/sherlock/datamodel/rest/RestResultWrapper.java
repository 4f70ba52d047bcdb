/*
 * Spring response whose body is a ResultWrapper holding the numeric HTTP status plus either the
 * status name and a payload of type T or an exception's message; the status-only and headers-only
 * constructors send no body.
 */
package com.renririx.sherlock.datamodel.rest;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.sherlock.datamodel.exception.ErrorCodeException;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class RestResultWrapper<T> extends ResponseEntity<ResultWrapper> {

    public RestResultWrapper(HttpStatus status) {
        super(status);
    }

    public RestResultWrapper(ErrorCodeException e) {
        super(new ResultWrapper(e.getStatus().value(), e.getMessage()), e.getStatus());
    }

    public RestResultWrapper(T body, HttpStatus status) {
        // Example: a body with HttpStatus.OK yields a ResultWrapper built from 200, "OK" and that
        // body, sent with status 200.
        super(new ResultWrapper(status.value(), status.name(), body), status);
    }

    public RestResultWrapper(MultiValueMap<String, String> headers, HttpStatus status) {
        super(headers, status);
    }

    public RestResultWrapper(T body, MultiValueMap<String, String> headers, HttpStatus status) {
        super(new ResultWrapper(status.value(), status.name(), body), headers, status);
    }
}
