/*
 * Validates cases and their parts, combining Bean Validation annotations with rules that
 * annotations cannot express. supports and validate follow Spring's Validator contract and collect
 * problems into an Errors object. validateCase turns those problems into one ErrorCodeException
 * with BAD_REQUEST. The other public methods each check one piece and throw at the first failing
 * step. validateConditionAnswer walks the if-cases and the else-case through validateAnswers and
 * validateAnswer, checking a whole condition tree against the declared parameters and the
 * available UI names.
 */
package com.renririx.sherlock.datamodel.intentionanswer;

import com.renririx.sherlock.datamodel.answer.Answer;
import com.renririx.sherlock.datamodel.answer.AnswerOutputType;
import com.renririx.sherlock.datamodel.exception.ErrorCodeException;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.ValidatorFactory;

import org.springframework.http.HttpStatus;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;
import org.springframework.validation.Validator;

public class CaseValidator implements Validator {

    /**
     * A single Bean Validation validator, built at construction and reused by every method.
     */
    private javax.validation.Validator validator;

    public CaseValidator() {
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        validator = factory.getValidator();
    }

    @Override
    public boolean supports(Class<?> aClass) {
        // This is an exact class match, so subclasses of Case are not supported.
        return Case.class.equals( aClass );
    }

    @Override
    public void validate(Object o, Errors errors) {
        Case caseData = (Case) o;
        Set<ConstraintViolation<Case>> caseViolations = validator.validate( caseData );
        for ( ConstraintViolation<Case> constraintViolation: caseViolations ) {
            // reject records the property path as the error code and the constraint message as the
            // default message.
            errors.reject( constraintViolation.getPropertyPath().toString(), constraintViolation.getMessage() );
        }
        // A null caseAnswerType is left to its @NotNull violation recorded above.
        if ( caseData.getCaseAnswerType() != null && !caseData.getCaseAnswerType().equals( CaseAnswerType.simple) ){
            if ( caseData.getConditionAnswer() == null ){
                errors.reject( "Field condition answer is required when answer type is condition" );
            } else {
                Set<ConstraintViolation<ConditionAnswer>> conditionAnswerViolations = validator.validate( caseData.getConditionAnswer() );
                for ( ConstraintViolation<ConditionAnswer> constraintViolation: conditionAnswerViolations ) {
                    errors.reject( constraintViolation.getPropertyPath().toString(), constraintViolation.getMessage() );
                }
            }
        }
    }

    public void validateCase(Case caseData) throws ErrorCodeException {
        Errors errors = new BeanPropertyBindingResult( caseData, "case");
        validate(caseData, errors);
        // The message lists each error's code. For constraint violations that code is the property
        // path; for the missing condition answer it is the sentence itself, since that reject call
        // passes no default message.
        if ( errors.hasErrors() ){
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append( "Invalid case data. There are following errors shown below.\n" );
            for ( ObjectError objectError: errors.getAllErrors() ) {
                stringBuilder.append( objectError.getCode() + "\n" );
            }
            throw new ErrorCodeException( stringBuilder.toString(), HttpStatus.BAD_REQUEST );
        }
    }

    public void validateConditionAnswer(Set<String> availableUIName ,List<Parameter> requiredConditionParameter, ConditionAnswer conditionAnswer ) throws ErrorCodeException {
        // Annotations are checked first, so an empty ifCase list fails here before any loop runs.
        Set<ConstraintViolation<ConditionAnswer>> conditionAnswerViolations = validator.validate( conditionAnswer );
        if ( !conditionAnswerViolations.isEmpty() ){
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append( "Invalid condition answer data. There are following errors shown below.\n" );
            for ( ConstraintViolation<ConditionAnswer> constraintViolation: conditionAnswerViolations ) {
                stringBuilder.append( constraintViolation.getMessage() + "\n" );
            }
            throw new ErrorCodeException( stringBuilder.toString(), HttpStatus.BAD_REQUEST );
        }
        // Keys are the lowercased names from getName. toMap throws IllegalStateException if two
        // parameters share a name after lowercasing, for example "Age" and "age".
        Map<String, Parameter> nameParameterMap = requiredConditionParameter.stream().collect( Collectors.toMap( Parameter::getName, p->p ) );
        for ( IfCaseAnswer ifCase: conditionAnswer.getIfCase() ) {
            validateAnswers( availableUIName, ifCase.getAnswers() );
            for ( Condition condition: ifCase.getConditions() ) {
                // The lookup uses the condition's parameter as given, so it must already be
                // lowercase to match a key.
                Parameter conditionParameter = nameParameterMap.get( condition.getParameter() );
                if ( conditionParameter == null ){
                    throw new ErrorCodeException( "Unknown parameter \"" + condition.getParameter() + "\"", HttpStatus.BAD_REQUEST );
                }
                // contains and not_contains need a string parameter; the comparison operations get
                // no type check here.
                if ( condition.getOperation().equals( Operation.contains ) || condition.getOperation().equals( Operation.not_contains ) ){
                    if ( !conditionParameter.getType().equals( ParameterType.string ) ){
                        throw new ErrorCodeException( "Only \"string\" type parameter can use contains operation.", HttpStatus.BAD_REQUEST );
                    }
                }
            }
        }
        // The else-case answers are checked only after every if-case passes.
        validateAnswers( availableUIName, conditionAnswer.getElseCase().getAnswers() );
    }

    public void validateAnswers( Set<String> availableUIName, List<Answer> answers ) throws ErrorCodeException {
        for ( Answer answer: answers ) {
            validateAnswer( availableUIName, answer );
        }
    }

    public void validateAnswer( Set<String> availableUIName, Answer answer ) throws ErrorCodeException {
        Set<ConstraintViolation<Answer>> answerViolations = validator.validate( answer );
        if ( !answerViolations.isEmpty() ){
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append( "Invalid answer data. There are following errors shown below.\n" );
            for ( ConstraintViolation<Answer> constraintViolation: answerViolations ) {
                stringBuilder.append( constraintViolation.getMessage() + "\n" );
            }
            throw new ErrorCodeException( stringBuilder.toString(), HttpStatus.BAD_REQUEST );
        }
        // For example, a 1025-character string answer is rejected and a 1024-character one passes.
        if ( answer.getType() == AnswerOutputType.string && answer.getValue().length() > 1024 ){
            throw new ErrorCodeException( "The length of string answer should not exceed 1024 characters.", HttpStatus.BAD_REQUEST );
        }
        // A UI answer must name one of the available UIs; answers of other types get no value
        // check here.
        if ( answer.getType() == AnswerOutputType.ui && !availableUIName.contains( answer.getValue() ) ){
            throw new ErrorCodeException( "The selected UI name is not available.", HttpStatus.BAD_REQUEST );
        }
    }

    public void validateParameter( Parameter parameter ) throws ErrorCodeException {
        Set<ConstraintViolation<Parameter>> parameterViolations = validator.validate( parameter );
        if ( !parameterViolations.isEmpty() ){
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append( "Invalid parameter data. There are following errors shown below.\n" );
            for ( ConstraintViolation<Parameter> constraintViolation: parameterViolations ) {
                stringBuilder.append( constraintViolation.getMessage() + "\n" );
            }
            throw new ErrorCodeException( stringBuilder.toString(), HttpStatus.BAD_REQUEST );
        }
    }

    public void validateAddParameter( List<Parameter> currentParameter, Parameter parameter ) throws ErrorCodeException {
        validateParameter( parameter );
        // The comparison ignores case: with an existing "age", adding "AGE" fails.
        Set<String> currentParameterName = currentParameter.stream().map( p -> p.getName().toLowerCase() ).collect( Collectors.toSet() );
        if ( currentParameterName.contains( parameter.getName().toLowerCase() ) ){
            throw new ErrorCodeException( "This parameter name already exist.", HttpStatus.BAD_REQUEST );
        }
    }

    public void validateCaseInsert(CaseInsert caseInsert) throws ErrorCodeException {
        // Checks only CaseInsert's @NotNull fields; name length and uniqueness are not checked
        // here.
        Set<ConstraintViolation<CaseInsert>> caseInsertViolations = validator.validate( caseInsert );
        if ( !caseInsertViolations.isEmpty() ){
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append( "Invalid case data. There are following errors shown below.\n" );
            for ( ConstraintViolation<CaseInsert> constraintViolation: caseInsertViolations ) {
                stringBuilder.append( constraintViolation.getMessage() + "\n" );
            }
            throw new ErrorCodeException( stringBuilder.toString(), HttpStatus.BAD_REQUEST );
        }
    }
}
