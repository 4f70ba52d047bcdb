/*
 * Stores one answer rule of an intention for an account, persisted in the MongoDB "case"
 * collection with snake_case field names. A unique compound index on account_id and case_name lets
 * a case name repeat across accounts but not within one. The answer is either a list of simple
 * answers or a ConditionAnswer, chosen by caseAnswerType. Bean Validation annotations describe the
 * field rules, and CaseValidator adds the check that condition cases carry a ConditionAnswer. The
 * two parameter lists name the inputs that conditions and answers may refer to.
 */
package com.renririx.sherlock.datamodel.intentionanswer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.sherlock.datamodel.answer.Answer;
import com.renririx.sherlock.datamodel.answer.AnswerOutputType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.index.CompoundIndex;
import org.springframework.data.mongodb.core.index.CompoundIndexes;
import org.springframework.data.mongodb.core.mapping.Document;
import org.springframework.data.mongodb.core.mapping.Field;

@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude(JsonInclude.Include.NON_NULL)
@CompoundIndexes({
        @CompoundIndex(def = "{'account_id' : 1, 'case_name': 1}", unique = true)
})
@Document(collection="case")
public class Case {

    @Id
    private String id;

    // These constraints are checked by CaseValidator; separately, the unique index refuses a
    // second case with the same name in the same account.
    @Field("case_name")
    @NotNull( message = "Case name cannot be null." )
    @NotEmpty( message = "Case name cannot be empty." )
    @Size( min = 2, max=100, message = "Case name length should be between 2 to 100" )
    private String caseName;

    @Field("editable")
    @NotNull( message = "Editable cannot be null." )
    private Boolean editable;

    @Field("account_id")
    @NotNull( message = "Account id cannot be null. Case must be long to some account." )
    @NotEmpty( message = "Account id cannot be empty. Case must be long to some account." )
    private String accountId;

    @Field("intention_id")
    @NotNull( message = "Intention id cannot be null. Case must be long to some intention." )
    @NotEmpty( message = "Intention id cannot be empty. Case must be long to some intention." )
    private String intentionId;

    private String intentionName;

    @Field("case_answer_type")
    @NotNull( message = "Case answer type cannot be null." )
    private CaseAnswerType caseAnswerType;

    // There is no @Valid here or on conditionAnswer, so validating a Case does not descend into
    // them; CaseValidator checks conditionAnswer on its own for condition cases.
    @Field("simple_answers")
    private List<Answer> simpleAnswers;

    @Field("condition_answer")
    private ConditionAnswer conditionAnswer;

    // @Valid cascades each Parameter's name and type constraints into validation of the Case.
    @Valid
    @Field("required_condition_parameter")
    private List<Parameter> requiredConditionParameter;

    @Valid
    @Field("required_answer_parameter")
    private List<Parameter> requiredAnswerParameter;

    // Starts as a simple case with one default Answer and empty parameter lists. caseName is
    // empty, so it fails the name constraints until set, and accountId and intentionId stay null.
    public Case() {
        caseName = "";
        editable = true;
        this.caseAnswerType = CaseAnswerType.simple;
        // Wrapped in an ArrayList so entries can be added; singletonList alone is fixed-size.
        simpleAnswers = new ArrayList<>( Collections.singletonList( new Answer() ) );
        requiredConditionParameter = new ArrayList<>();
        requiredAnswerParameter = new ArrayList<>();
    }

    public Case(String caseName, String accountId, String intentionId) {
        // Runs the default constructor first, so the lists, editable and the answer type get their
        // defaults before the three identifiers are set.
        this();
        this.caseName = caseName;
        this.accountId = accountId;
        this.intentionId = intentionId;
    }

    // Stores the lists as passed, without copying; simpleAnswer becomes a one-entry string answer list.
    public Case(String id, String caseName, Boolean editable, String accountId, String intentionId, CaseAnswerType caseAnswerType, String simpleAnswer, ConditionAnswer conditionAnswer, List<Parameter> requiredConditionParameter, List<Parameter> requiredAnswerParameter) {
        this.id = id;
        this.caseName = caseName;
        this.editable = editable;
        this.accountId = accountId;
        this.intentionId = intentionId;
        this.caseAnswerType = caseAnswerType;
        // A null simpleAnswer leaves simpleAnswers null rather than an empty list.
        this.simpleAnswers = simpleAnswer == null ? null : new ArrayList<>(Collections.singletonList(new Answer(AnswerOutputType.string, simpleAnswer)));
        this.conditionAnswer = conditionAnswer;
        this.requiredConditionParameter = requiredConditionParameter;
        this.requiredAnswerParameter = requiredAnswerParameter;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaseName() {
        return caseName;
    }

    public void setCaseName(String caseName) {
        this.caseName = caseName;
    }

    public Boolean getEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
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

    public CaseAnswerType getCaseAnswerType() {
        return caseAnswerType;
    }

    public void setCaseAnswerType(CaseAnswerType caseAnswerType) {
        this.caseAnswerType = caseAnswerType;
    }

    public ConditionAnswer getConditionAnswer() {
        return conditionAnswer;
    }

    public void setConditionAnswer(ConditionAnswer conditionAnswer) {
        this.conditionAnswer = conditionAnswer;
    }

    public List<Parameter> getRequiredConditionParameter() {
        return requiredConditionParameter;
    }

    public void setRequiredConditionParameter(List<Parameter> requiredConditionParameter) {
        this.requiredConditionParameter = requiredConditionParameter;
    }

    public List<Parameter> getRequiredAnswerParameter() {
        return requiredAnswerParameter;
    }

    public void setRequiredAnswerParameter(List<Parameter> requiredAnswerParameter) {
        this.requiredAnswerParameter = requiredAnswerParameter;
    }

    @Transient
    public String getIntentionName() {
        return intentionName;
    }

    public void setIntentionName(String intentionName) {
        this.intentionName = intentionName;
    }

    // Returns the stored list itself, so a caller's changes affect this case.
    public List<Answer> getSimpleAnswers() {
        return simpleAnswers;
    }

    public void setSimpleAnswers(List<Answer> simpleAnswers) {
        this.simpleAnswers = simpleAnswers;
    }
}
