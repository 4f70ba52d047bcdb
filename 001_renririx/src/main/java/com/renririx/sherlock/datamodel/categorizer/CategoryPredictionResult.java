/*
 * Holds one categorization result: the input text, the result as a single string, and a list of
 * CategoryProbability entries.
 */
package com.renririx.sherlock.datamodel.categorizer;

import java.util.List;

public class CategoryPredictionResult {
    private String text;
    private String predictionResult;
    private List<CategoryProbability> predictionProbability;

    public CategoryPredictionResult() {}

    /**
     * The list is stored by reference, not copied, so later changes to the caller's list show
     * through the getter.
     */
    public CategoryPredictionResult(String text, String predictionResult, List<CategoryProbability> predictionProbability) {
        this.text = text;
        this.predictionResult = predictionResult;
        this.predictionProbability = predictionProbability;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPredictionResult() {
        return predictionResult;
    }

    public void setPredictionResult(String predictionResult) {
        this.predictionResult = predictionResult;
    }

    public List<CategoryProbability> getPredictionProbability() {
        return predictionProbability;
    }

    public void setPredictionProbability(List<CategoryProbability> predictionProbability) {
        this.predictionProbability = predictionProbability;
    }
}
