/*
 * Holds an inbox total and a per-bot count map that keeps insertion order. Jackson leaves out null
 * fields when writing it.
 */
package com.renririx.sherlock.datamodel.prediction;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedHashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BotInboxStats {

	private Long total;
	private Map<String, Long> bots = new LinkedHashMap<>();

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}

	public Map<String, Long> getBots() {
		return bots;
	}

	public void setBots(Map<String, Long> bots) {
		this.bots = bots;
	}

	/**
	 * Replaces any earlier count for the same botId. The total is not updated, so callers must set
	 * it on its own.
	 */
	public void addBotInboxCount(String botId, Long count) {
		this.bots.put(botId, count);
	}
}
