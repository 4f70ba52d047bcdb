/*
 * Derives, from a map of intention name to message count, the intentions with the highest and
 * lowest count together with those counts. The map is the shared state. The map constructor and
 * setIntentionMessageCountMap both rerun calculateIntention. The four other setters overwrite a
 * derived field without touching the map, so the map and the derived fields can disagree
 * afterwards.
 */
package com.renririx.sherlock.datamodel.summary.bot;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class BotTrainStat {

    private String mostTrainedIntention;

    private Long mostTrainedIntentionMessages;

    private String leastTrainedIntention;

    private Long leastTrainedIntentionMessages;

    /**
     * Starts as an empty LinkedHashMap, so the no-argument constructor and a null constructor
     * argument both leave a non-null map.
     */
    private Map<String, Long> intentionMessageCountMap = new LinkedHashMap<>();

    public BotTrainStat() {
    }

    public BotTrainStat(Map<String, Long> intentionMessageCountMap) {
        this();

        if (intentionMessageCountMap != null)
            this.intentionMessageCountMap = intentionMessageCountMap;

        calculateIntention();
    }

    private void calculateIntention() {
        // Counts are compared by Long natural order, and on a tie max and min keep the entry met
        // first in the map's iteration order. So {a=5, b=2, c=5} gives a with 5 as the most and b
        // with 2 as the least.
        Optional<Map.Entry<String, Long>> optionalMaxEntry = intentionMessageCountMap.entrySet().stream()
                .max(Comparator.comparing(Map.Entry::getValue));

        Optional<Map.Entry<String, Long>> optionalMinEntry = intentionMessageCountMap.entrySet().stream()
                .min(Comparator.comparing(Map.Entry::getValue));


        if (optionalMaxEntry.isPresent()) {
            Map.Entry<String, Long> maxEntry = optionalMaxEntry.get();

            this.mostTrainedIntention = maxEntry.getKey();
            this.mostTrainedIntentionMessages = maxEntry.getValue();
        }
        else {
            // Max and min are both empty only for an empty map, so this branch and the one below
            // it are taken together, giving N/A and 0 for both sides.
            this.mostTrainedIntention = "N/A";
            this.mostTrainedIntentionMessages = 0L;
        }

        if (optionalMinEntry.isPresent()) {
            Map.Entry<String, Long> minEntry = optionalMinEntry.get();

            this.leastTrainedIntention = minEntry.getKey();
            this.leastTrainedIntentionMessages = minEntry.getValue();
        }
        else {
            this.leastTrainedIntention = "N/A";
            this.leastTrainedIntentionMessages = 0L;
        }

    }

    public String getMostTrainedIntention() {
        return mostTrainedIntention;
    }

    public void setMostTrainedIntention(String mostTrainedIntention) {
        this.mostTrainedIntention = mostTrainedIntention;
    }

    public Long getMostTrainedIntentionMessages() {
        return mostTrainedIntentionMessages;
    }

    public void setMostTrainedIntentionMessages(Long mostTrainedIntentionMessages) {
        this.mostTrainedIntentionMessages = mostTrainedIntentionMessages;
    }

    public String getLeastTrainedIntention() {
        return leastTrainedIntention;
    }

    public void setLeastTrainedIntention(String leastTrainedIntention) {
        this.leastTrainedIntention = leastTrainedIntention;
    }

    public Long getLeastTrainedIntentionMessages() {
        return leastTrainedIntentionMessages;
    }

    public void setLeastTrainedIntentionMessages(Long leastTrainedIntentionMessages) {
        this.leastTrainedIntentionMessages = leastTrainedIntentionMessages;
    }

    public Map<String, Long> getIntentionMessageCountMap() {
        return intentionMessageCountMap;
    }

    /**
     * Replacing the map recomputes all four derived fields from it.
     */
    public void setIntentionMessageCountMap(Map<String, Long> intentionMessageCountMap) {
        this.intentionMessageCountMap = intentionMessageCountMap;

        calculateIntention();
    }
}
