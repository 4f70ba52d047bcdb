/*
 * Selects whether a Case answers with simple answers or a ConditionAnswer.
 */
package com.renririx.sherlock.datamodel.intentionanswer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public enum CaseAnswerType {

    condition, simple
}
