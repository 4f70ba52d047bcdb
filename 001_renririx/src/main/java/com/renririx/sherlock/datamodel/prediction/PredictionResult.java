/*
 * Pairs a message string with a list of per-bot IntentionPrediction results, written to JSON
 * without null fields and read back ignoring unknown properties; the list is created lazily on the
 * first add.
 */
package com.renririx.sherlock.datamodel.prediction;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PredictionResult {

    private String message;
    private List<IntentionPrediction> intentions;

    public PredictionResult() {
    }

    public PredictionResult(String message, List<IntentionPrediction> intentions) {
        this.message = message;
        this.intentions = intentions;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<IntentionPrediction> getIntentions() {
        return intentions;
    }

    public void setIntentions(List<IntentionPrediction> intentions) {
        this.intentions = intentions;
    }

    /**
     * Appends without checking for an existing entry, so the same bot can appear more than once.
     */
    public void addIntentionResult(String botId, String intention, Map<String, Double> predictionProbability) {
        if (intentions == null) {
            intentions = new ArrayList<>();
        }
        intentions.add(new IntentionPrediction(botId, intention, predictionProbability));
    }

    /**
     * Removes every prediction whose bot id matches ignoring case, and does nothing while the list
     * is still null.
     */
    public void removeIntentionResult(String botId) {
        if (intentions != null) {
            List<IntentionPrediction> intentionPredictions = intentions.stream().filter(i -> i.getBotId().equalsIgnoreCase(botId)).collect(Collectors.toList());
            intentions.removeAll(intentionPredictions);
        }
    }
}
