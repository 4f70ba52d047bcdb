/*
 * Carries one bot's detected intention: bot and intention ids and names, plus two probability
 * maps, one keyed by intention name and one by intention id. The all-arguments constructor
 * reorders each map by probability, highest first, into a LinkedHashMap so that iteration and JSON
 * output follow that order. The setters store maps as given, so the ordering holds only for maps
 * passed through the constructor.
 */
package com.renririx.sherlock.datamodel.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class BotIntention {
    private String botId;
    private String botName;
    private String intentionId;
    private String intentionName;
    private Map<String, Double> intentionNameProbabilityMap;
    private Map<String, Double> intentionIdProbabilityMap;

    public BotIntention() {
    }

    public BotIntention(String botId, String botName, String intentionId, String intentionName, Map<String, Double> intentionNameProbabilityMap, Map<String, Double> intentionIdProbabilityMap) {
        this.botId = botId;
        this.botName = botName;
        this.intentionId = intentionId;
        this.intentionName = intentionName;
        // A null map leaves the field null, which NON_NULL then omits from JSON. For example, {a:
        // 0.2, b: 0.7} becomes {b: 0.7, a: 0.2}, and the stable sort keeps the source order among
        // equal values. A null probability value makes the sort or toMap throw
        // NullPointerException.
        if (intentionNameProbabilityMap != null) {
            this.intentionNameProbabilityMap = intentionNameProbabilityMap
                    .entrySet()
                    .stream()
                    .sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
                    .collect(Collectors.toMap(
                            Map.Entry::getKey,
                            Map.Entry::getValue,
                            (oldValue, newValue) -> oldValue,
                            LinkedHashMap::new));
        }
        if (intentionIdProbabilityMap != null) {
            this.intentionIdProbabilityMap = intentionIdProbabilityMap
                    .entrySet()
                    .stream()
                    .sorted(Map.Entry.comparingByValue(Comparator.reverseOrder()))
                    .collect(Collectors.toMap(
                            Map.Entry::getKey,
                            Map.Entry::getValue,
                            (oldValue, newValue) -> oldValue,
                            LinkedHashMap::new));
        }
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

    public String getIntentionName() {
        return intentionName;
    }

    public void setIntentionName(String intentionName) {
        this.intentionName = intentionName;
    }

    public String getBotName() {
        return botName;
    }

    public void setBotName(String botName) {
        this.botName = botName;
    }

    public Map<String, Double> getIntentionNameProbabilityMap() {
        return intentionNameProbabilityMap;
    }

    public void setIntentionNameProbabilityMap(Map<String, Double> intentionNameProbabilityMap) {
        this.intentionNameProbabilityMap = intentionNameProbabilityMap;
    }

    public Map<String, Double> getIntentionIdProbabilityMap() {
        return intentionIdProbabilityMap;
    }

    public void setIntentionIdProbabilityMap(Map<String, Double> intentionIdProbabilityMap) {
        this.intentionIdProbabilityMap = intentionIdProbabilityMap;
    }
}
