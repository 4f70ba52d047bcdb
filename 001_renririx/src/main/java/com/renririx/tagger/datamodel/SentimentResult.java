/*
 * Pairs a text with its sentiment score and a label derived from that score. The scoring
 * constructor and setSentimentScore both recompute the label, which keeps it in step with the
 * score.
 */
package com.renririx.tagger.datamodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class SentimentResult {
	
	private String text;
	private Double sentimentScore;
	private String sentimentType;
	
	public SentimentResult() {}

	public SentimentResult(String text, Double sentimentScore) {
		this.text = text;
		this.sentimentScore = sentimentScore;
		this.sentimentType = getSentimentFromScore(sentimentScore);
	}
	
	/**
	 * Buckets the score: above 2.5 is positive, above 1 up to 2.5 is slightly positive, -1 to 1 is
	 * neutral, -2.5 up to below -1 is slightly negative, and below -2.5 is negative. For example,
	 * 1.7 gives "slightly positive". NaN matches no range and ends as neutral.
	 */
	public static String getSentimentFromScore(double positivity) {
		if ( positivity > 2.5 )
			return SentimentType.positive.name();
		else if (positivity > 1 && positivity <= 2.5)
			return SentimentType.slightly_positive.name().replace("_", " ");
		else if (positivity >= -1 && positivity <= 1)
			return SentimentType.neutral.name();
		else if (positivity >= -2.5 && positivity < -1)
			return SentimentType.slightly_negative.name().replace("_", " ");
		else if (positivity < -2.5 )
			return SentimentType.negative.name();
		else
			return SentimentType.neutral.name();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Double getSentimentScore() {
		return sentimentScore;
	}

	public void setSentimentScore(Double sentimentScore) {
		this.sentimentScore = sentimentScore;
		this.sentimentType = getSentimentFromScore(sentimentScore);
	}

	public String getSentimentType() {
		return sentimentType;
	}

}
