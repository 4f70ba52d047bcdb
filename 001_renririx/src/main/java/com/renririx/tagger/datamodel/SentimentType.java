/*
 * Sentiment labels in two casings; SentimentResult uses only the lower-case ones.
 */
package com.renririx.tagger.datamodel;

public enum SentimentType {
	Positive,
	Slightly_Positive,
	Neutral,
	Negative,
	Slightly_Negative,
	positive,
	slightly_positive,
	neutral,
	negative,
	slightly_negative
}
