/*
 * Collects message counts for one bot: a running total, and per-intention counts of user-edited
 * messages kept in insertion order. The edited total is summed from that map on demand.
 */
package com.renririx.sherlock.datamodel.prediction;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.LinkedHashMap;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BotMessagesStats {

	private String botId;
	private Long totalMessageCount;
	private Map<String, Long> userEditedIntentionMessageCount = new LinkedHashMap<>();

	public BotMessagesStats() {
	}

	public BotMessagesStats(String botId) {
		// Calling this() first keeps the map initialiser in place before the bot id is set.
		this();
		this.botId = botId;
	}

	public String getBotId() {
		return botId;
	}

	public void setBotId(String botId) {
		this.botId = botId;
	}

	public Map<String, Long> getUserEditedIntentionMessageCount() {
		return userEditedIntentionMessageCount;
	}

	public void setUserEditedIntentionMessageCount(Map<String, Long> userEditedIntentionMessageCount) {
		this.userEditedIntentionMessageCount = userEditedIntentionMessageCount;
	}

	/**
	 * putIfAbsent keeps the first count seen for an intention. Adding "a" with 3 and then "a" with
	 * 5 leaves 3.
	 */
	public void addIntentionMessageCountEntry(String intentionId, Long count) {
		this.userEditedIntentionMessageCount.putIfAbsent(intentionId, count);
	}

	/**
	 * The intentionId is not used. Counts add to the running total, and a null total counts as 0,
	 * so adding 3 and then 5 gives 8.
	 */
	public void addTotalMessageCountEntry(String intentionId, Long count) {
		this.totalMessageCount = (this.totalMessageCount == null ? 0L : this.totalMessageCount) + count;
	}

	public void setTotalMessageCount(Long totalMessageCount) {
		this.totalMessageCount = totalMessageCount;
	}

	public Long getTotalMessageCount() {
		return totalMessageCount;
	}

	/**
	 * Sums every value in the edited-intention map. An empty map gives 0.
	 */
	public Long getEditedMessageCount() {
		return userEditedIntentionMessageCount.values().stream().mapToLong(c -> c).sum();
	}
}
