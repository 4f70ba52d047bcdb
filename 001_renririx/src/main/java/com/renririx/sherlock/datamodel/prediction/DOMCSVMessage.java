/*
 * A message held as a string map that keeps insertion order. The intention is kept as a bracketed,
 * comma-separated string under "Intention", and getIntention parses it into a lowercase list.
 */
package com.renririx.sherlock.datamodel.prediction;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DOMCSVMessage extends LinkedHashMap<String, String> {

	public DOMCSVMessage() {
		super();
	}

	public DOMCSVMessage(Message message) {
		this();
		// Every row built from a Message starts with the "[Others]" intention. The id and text are
		// copied only when the source holds them.
		this.put("Intention", "[Others]");
		if (message.containsKey("id")) {
			this.put("id", String.valueOf(message.get("id")));
		}
		if (message.containsKey("text_th")) {
			// The source's "text_th" value is stored under "text". String.valueOf also turns a
			// null value into the text "null".
			this.put("text", String.valueOf(message.get("text_th")));
		}
	}

	public DOMCSVMessage(Map<? extends String, ? extends String> m) {
		super(m);
	}

	public DOMCSVMessage(int initialCapacity, float loadFactor, boolean accessOrder) {
		super(initialCapacity, loadFactor, accessOrder);
	}

	public DOMCSVMessage(int initialCapacity, float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public DOMCSVMessage(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Requires a "title" entry, and the value comes back trimmed.
	 */
	public String getTitle() {
		return get("title").trim();
	}

	/**
	 * Requires a "text" entry, and the value comes back trimmed.
	 */
	public String getText() {
		return get("text").trim();
	}

	@JsonIgnore
	public List<String> getIntention() {
		// The getter falls back to "[Others]", so null comes only from an "Intention" key mapped
		// to null.
		if (getIntentionListString() != null) {
			String tempString = getIntentionListString();
			// The outer brackets are stripped before splitting. For example, "[Greeting, Sales]"
			// becomes "Greeting, Sales" and then ["greeting", "sales"].
			tempString = tempString.replaceAll("^\\[", "");
			tempString = tempString.replaceAll("\\]$", "");
			String[] split = tempString.split(",");
			List<String> intentionList = new ArrayList<>();
			for (String s : split)
				intentionList.add(s.trim().toLowerCase());
			return intentionList;
		}
		return null;
	}

	public String getIntentionListString() {
		return getOrDefault("Intention", "[Others]");
	}

	public void setIntentionListString(String intention) {
		put("Intention", intention);
	}

}
