/*
 * Value types a Parameter can have; only string allows contains operations.
 */
package com.renririx.sherlock.datamodel.intentionanswer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public enum ParameterType {

    string, number
}
