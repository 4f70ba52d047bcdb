/*
 * Minimal input for creating a case: account, intention and case name, each required to be
 * non-null by validateCaseInsert.
 */
package com.renririx.sherlock.datamodel.intentionanswer;

import javax.validation.constraints.NotNull;

public class CaseInsert {

    @NotNull
    private String accountId;

    @NotNull
    private String intentionId;

    @NotNull
    private String caseName;

    public CaseInsert() {
    }

    public CaseInsert(String accountId, String intentionId, String caseName) {
        this.accountId = accountId;
        this.intentionId = intentionId;
        // trim throws NullPointerException for a null name here and in setCaseName; a null left by
        // the no-argument constructor is reported by the @NotNull check instead.
        this.caseName = caseName.trim();
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getIntentionId() {
        return intentionId;
    }

    public void setIntentionId(String intentionId) {
        this.intentionId = intentionId;
    }

    public String getCaseName() {
        return caseName.trim();
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName.trim();
    }
}
