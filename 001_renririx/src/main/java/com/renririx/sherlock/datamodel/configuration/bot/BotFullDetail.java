/*
 * Summarises a bot as its id, its name and an ordered map from each intention's name to that
 * intention's id. It is built either from a stored bot and its intentions or directly from given
 * values.
 */
package com.renririx.sherlock.datamodel.configuration.bot;

import com.renririx.sherlock.datamodel.configuration.intention.Intention;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BotFullDetail {

    private String botId;
    private String botName;
    private Map<String, String> intentionNameToIdMap;

    public BotFullDetail() {
        
    }
    
    /**
     * The collection is copied before sorting, so the caller's collection keeps its order. The
     * LinkedHashMap keeps the sorted order when the map is iterated.
     */
    public BotFullDetail(Bot bot, Collection<Intention> intentionList){
        this.botId = bot.getBotId();
        this.botName = bot.getName();
        this.intentionNameToIdMap = new LinkedHashMap<>();
        List<Intention> intentions = new ArrayList<>(intentionList);
        // Orders oldest first by createdAt, so the map lists intentions in the order they were
        // created.
        intentions.sort((o1, o2) -> o1.getCreatedAt().compareTo(o2.getCreatedAt()));
        for (Intention intention : intentions){
            // If two intentions share a name, the later-created one's id replaces the earlier
            // one's and the key keeps its first position. For example, "hi"→a (older) then "hi"→b
            // leaves one entry "hi"→b.
            this.intentionNameToIdMap.put(intention.getName(), intention.getIntentionId());
        }
    }

    public BotFullDetail(String botId, String botName, Map<String, String> intentionNameToIdMap) {
        this.botId = botId;
        this.botName = botName;
        this.intentionNameToIdMap = intentionNameToIdMap;
    }

    public String getBotId() {
        return botId;
    }

    public void setBotId(String botId) {
        this.botId = botId;
    }

    public String getBotName() {
        return botName;
    }

    public void setBotName(String botName) {
        this.botName = botName;
    }

    public Map<String, String> getIntentionNameToIdMap() {
        return intentionNameToIdMap;
    }

    public void setIntentionNameToIdMap(Map<String, String> intentionNameToIdMap) {
        this.intentionNameToIdMap = intentionNameToIdMap;
    }
}
