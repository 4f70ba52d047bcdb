/*
 * Drives CaseValidator with well-formed and malformed cases, case inserts, condition answers,
 * answers and parameters. The passing test expects no exception. The failing test sends one bad
 * input per check and, through rejection, expects an ErrorCodeException with status 400 whose
 * message names the broken rule. The fields hold the allowed UI names and the known parameters,
 * and both tests share them.
 */
package com.renririx.sherlock.datamodel.intentionanswer;

import com.renririx.sherlock.datamodel.answer.Answer;
import com.renririx.sherlock.datamodel.answer.AnswerOutputType;
import com.renririx.sherlock.datamodel.exception.ErrorCodeException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.springframework.http.HttpStatus;

import static org.junit.Assert.*;

/**
 * Cases, condition answers, parameters and every CaseValidator rule.
 */
public class CaseValidatorTest {

    private final CaseValidator validator = new CaseValidator();
    /**
     * UI answers must name an entry of this set: "carousel" passes and "slider" is refused.
     */
    private final Set<String> ui = Collections.singleton("carousel");
    /**
     * The lookups below use other letter cases ("city" finds "City", and "CITY" is taken as a
     * duplicate), so the tests expect parameter names to match ignoring case.
     */
    private final List<Parameter> parameters = Arrays.asList(new Parameter("City", ParameterType.string), new Parameter("age", ParameterType.number));

    /**
     * Builds a ConditionAnswer with one if-branch and one else-branch. The if-branch holds one
     * condition, with value "x", and the given answer; the else-branch holds a string answer. Only
     * the parameter, operation and answer vary per call.
     */
    private static ConditionAnswer condition(String parameter, Operation operation, Answer answer) {
        IfCaseAnswer ifCase = new IfCaseAnswer(Collections.singletonList(new Condition(parameter, operation, "x")), Collections.singletonList(answer));
        return new ConditionAnswer(Collections.singletonList(ifCase), new ElseCaseAnswer(Collections.singletonList(new Answer(AnswerOutputType.string, "else"))));
    }

    /**
     * Fails the test unless the call throws ErrorCodeException with BAD_REQUEST, then returns the
     * message so the caller can check its wording.
     */
    private static String rejection(ThrowingRunnable call) {
        ErrorCodeException e = assertThrows(ErrorCodeException.class, call);
        assertEquals(HttpStatus.BAD_REQUEST, e.getStatus());
        return e.getMessage();
    }

    @Test
    public void validCasesAndConditionAnswersPass() throws Exception {
        Case simple = new Case("greeting", "acc1", "i1");
        simple.setSimpleAnswers(Collections.singletonList(new Answer(AnswerOutputType.string, "Hello")));
        validator.validateCase(simple);
        // The padded name is accepted; the last line of this test shows that CaseInsert trims it
        // to "greeting".
        validator.validateCaseInsert(new CaseInsert("acc1", "i1", "  greeting  "));
        // Lower-case "city" matches the parameter "City", contains is allowed on a string
        // parameter, and "carousel" is a known UI.
        validator.validateConditionAnswer(ui, parameters, condition("city", Operation.contains, new Answer(AnswerOutputType.ui, "carousel")));
        validator.validateAddParameter(parameters, new Parameter("zip", ParameterType.number));
        assertEquals("greeting", new CaseInsert("acc1", "i1", "  greeting  ").getCaseName());
    }

    @Test
    public void everyRuleRejectsWithBadRequest() {
        Case conditionCase = new Case("c", "acc1", "i1");
        conditionCase.setCaseAnswerType(CaseAnswerType.condition);
        assertTrue(rejection(() -> validator.validateCase(conditionCase)).contains("Field condition answer is required"));
        assertTrue(rejection(() -> validator.validateCase(new Case("c", null, "i1"))).contains("accountId"));
        Case untyped = new Case("c", "acc1", "i1");
        untyped.setCaseAnswerType(null);
        assertTrue(rejection(() -> validator.validateCase(untyped)).contains("caseAnswerType"));
        assertTrue(rejection(() -> validator.validateCaseInsert(new CaseInsert())).startsWith("Invalid case data"));
        assertEquals("Unknown parameter \"town\"",
                rejection(() -> validator.validateConditionAnswer(ui, parameters, condition("town", Operation.is, new Answer()))));
        // not_contains counts as a contains operation, so it is refused for the number parameter
        // "age".
        assertEquals("Only \"string\" type parameter can use contains operation.",
                rejection(() -> validator.validateConditionAnswer(ui, parameters, condition("age", Operation.not_contains, new Answer()))));
        assertTrue(rejection(() -> validator.validateConditionAnswer(ui, parameters, new ConditionAnswer())).contains("at least one if statement"));
        // 1025 characters, one over the 1024 limit named in the message.
        char[] longText = new char[1025];
        Arrays.fill(longText, 'a');
        assertEquals("The length of string answer should not exceed 1024 characters.",
                rejection(() -> validator.validateAnswer(ui, new Answer(AnswerOutputType.string, new String(longText)))));
        assertEquals("The selected UI name is not available.",
                rejection(() -> validator.validateAnswer(ui, new Answer(AnswerOutputType.ui, "slider"))));
        assertEquals("This parameter name already exist.",
                rejection(() -> validator.validateAddParameter(parameters, new Parameter("CITY", ParameterType.string))));
        assertTrue(rejection(() -> validator.validateParameter(new Parameter())).contains("Parameter name cannot be empty."));
    }
}
