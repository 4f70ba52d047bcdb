/*
 * Links a bot and an intention id to a map of prediction probabilities. Jackson writes it without
 * nulls. Only the three-argument constructor rounds the probabilities, and the setter stores
 * whatever map it is given.
 */
package com.renririx.sherlock.datamodel.prediction;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.sherlock.datamodel.utility.DecimalUtility;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IntentionPrediction {

	private String botId;
	private String intentionId;
	private Map<String, Double> predictionProbability;
	
	public enum IntentionValue {
		empty
	}
		
	public IntentionPrediction() {
	}
	
	public IntentionPrediction(String botId, String intentionId) {
		this.botId = botId;
		this.intentionId = intentionId;
	}
	
	public IntentionPrediction(String botId, String intentionId, Map<String, Double> predictionProbability) {
		super();
		this.botId = botId;
		this.intentionId = intentionId;
		// Each probability goes through DecimalUtility.round with 4 as its argument, in a new map.
		// The stored map's order comes from the collector's map, not from the argument's order. A
		// null argument map cannot be streamed.
		this.predictionProbability = new LinkedHashMap<>(predictionProbability.entrySet().stream().collect(
			Collectors.toMap(e -> e.getKey(), e -> DecimalUtility.round(e.getValue(), 4))
		));
	}
	
	public String getBotId() {
		return botId;
	}
	
	public void setBotId(String botId) {
		this.botId = botId;
	}
	
	public String getIntentionId() {
		return intentionId;
	}
	
	public void setIntentionId(String intentionId) {
		this.intentionId = intentionId;
	}
	
	public Map<String, Double> getPredictionProbability() {
		return predictionProbability;
	}
	
	public void setPredictionProbability(Map<String, Double> predictionProbability) {
		this.predictionProbability = predictionProbability;
	}
	
}
