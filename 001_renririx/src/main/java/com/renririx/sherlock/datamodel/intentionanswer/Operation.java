/*
 * Condition operators; CaseValidator limits contains and not_contains to string parameters.
 */
package com.renririx.sherlock.datamodel.intentionanswer;

public enum Operation {

    gte, gt, is, lt, lte, is_not, contains, not_contains
}
