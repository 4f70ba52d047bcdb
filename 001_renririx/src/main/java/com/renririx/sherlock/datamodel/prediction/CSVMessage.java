/*
 * A message held as a string map that keeps insertion order, such as one CSV row keyed by column
 * name. The typed accessors read and write only the "text" and "intention" columns.
 */
package com.renririx.sherlock.datamodel.prediction;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.LinkedHashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CSVMessage extends LinkedHashMap<String, String> {

	public CSVMessage(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public CSVMessage(int initialCapacity) {
		super(initialCapacity);
	}

	public CSVMessage() {
		super();
	}

	public CSVMessage(Map<? extends String, ? extends String> m) {
		super(m);
	}

	public CSVMessage(int initialCapacity, float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
	}

	public String getText() {
		String text = this.get("text");
		// Only a non-empty value is trimmed. A missing key returns null, "" stays "", and "  hi "
		// becomes "hi".
		if (text != null && !text.isEmpty()) {
			text = text.trim();
		}
		return text;
	}

	public void setText(String text) {
		this.put("text", text);
	}

	public String getIntention() {
		String intention = this.get("intention");
		// Uses the same rule as getText: null passes through, and any other value comes back
		// trimmed.
		if (intention != null && !intention.isEmpty()) {
			intention = intention.trim();
		}
		return intention;
	}

	public void setIntention(String intention) {
		this.put("intention", intention);
	}

}
