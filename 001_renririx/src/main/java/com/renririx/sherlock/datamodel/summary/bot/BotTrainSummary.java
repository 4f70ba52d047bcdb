/*
 * Condenses one BotMessagesStats into a per-bot training summary: the ratio of edited to total
 * messages, the number of intentions, the average edited messages per intention, and a
 * BotTrainStat for the most and least edited intentions. All derived values are computed once in
 * the stats constructor. The setters replace single fields without recomputing the others.
 */
package com.renririx.sherlock.datamodel.summary.bot;

import com.renririx.sherlock.datamodel.prediction.BotMessagesStats;
import com.renririx.sherlock.datamodel.utility.DecimalUtility;

public class BotTrainSummary {

    private String botId;

    private Integer totalIntention;

    private Long trainedMessage;

    private Long totalMessage;

    private Double trainedPercent;

    private Double averageTrainedMessagePerIntention;

    private BotTrainStat botTrainStat;

    public BotTrainSummary() {
    }

    /**
     * The total and edited counts are unboxed through doubleValue, and keySet is called on the
     * intention map. So each of them must be non-null here, even though BotTrainStat would accept
     * a null map.
     */
    public BotTrainSummary(BotMessagesStats botMessagesStats) {
        this.botId = botMessagesStats.getBotId();
        this.botTrainStat = new BotTrainStat(botMessagesStats.getUserEditedIntentionMessageCount());
        this.totalMessage = botMessagesStats.getTotalMessageCount();
        this.trainedMessage = botMessagesStats.getEditedMessageCount();
        // Stored as a fraction, not a percentage: 30 edited of 120 total gives 0.25, and
        // DecimalUtility.round receives 4 as its second argument. A zero total makes the division
        // itself NaN or Infinity before rounding.
        this.trainedPercent = DecimalUtility.round(this.trainedMessage.doubleValue()/this.totalMessage.doubleValue(), 4);
        // Counts the distinct intention keys, which is the same number as the map's size.
        this.totalIntention = botMessagesStats.getUserEditedIntentionMessageCount().keySet().size();
        // Divides the trained (edited) message count by the number of intention keys: 24 over 8
        // gives 3.0. No intentions gives NaN.
        this.averageTrainedMessagePerIntention = DecimalUtility.round(
                this.trainedMessage.doubleValue()/this.totalIntention.doubleValue(), 4);
    }

    public BotTrainStat getBotTrainStat() {
        return botTrainStat;
    }

    public void setBotTrainStat(BotTrainStat botTrainStat) {
        this.botTrainStat = botTrainStat;
    }

    public Long getTotalMessage() {
        return totalMessage;
    }

    public void setTotalMessage(Long totalMessage) {
        this.totalMessage = totalMessage;
    }

    public String getBotId() {
        return botId;
    }

    public void setBotId(String botId) {
        this.botId = botId;
    }

    public Integer getTotalIntention() {
        return totalIntention;
    }

    public void setTotalIntention(Integer totalIntention) {
        this.totalIntention = totalIntention;
    }

    public Long getTrainedMessage() {
        return trainedMessage;
    }

    public void setTrainedMessage(Long trainedMessage) {
        this.trainedMessage = trainedMessage;
    }

    public Double getTrainedPercent() {
        return trainedPercent;
    }

    public void setTrainedPercent(Double trainedPercent) {
        this.trainedPercent = trainedPercent;
    }

    public Double getAverageTrainedMessagePerIntention() {
        return averageTrainedMessagePerIntention;
    }

    public void setAverageTrainedMessagePerIntention(Double averageTrainedMessagePerIntention) {
        this.averageTrainedMessagePerIntention = averageTrainedMessagePerIntention;
    }
}
