/*
 * Collects what is known about one incoming chat message: its text, per-bot intentions and the
 * matched WhData topic with its answers. The Message constructor builds all three from a
 * prediction Message. The two derived getters turn the intention list into maps keyed by bot name.
 * Jackson also serializes those getters as botIntentionMap and botIntentionProbabilityMap, and
 * ignoreUnknown lets them be read back without error.
 */
package com.renririx.sherlock.datamodel.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.sherlock.datamodel.prediction.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChatMessageData {
    private String incomingMessage;
    private WhData whData;
    private List<BotIntention> botIntentionList;

    public ChatMessageData() {
    }

    public ChatMessageData(String incomingMessage) {
        this.incomingMessage = incomingMessage;
    }

    public ChatMessageData(String incomingMessage, WhData whData) {
        this.incomingMessage = incomingMessage;
        this.whData = whData;
    }

    /**
     * Builds one BotIntention per bot id, in the set's iteration order. Each BotIntention sorts
     * its own probability maps.
     */
    public ChatMessageData(Message message) {
        botIntentionList = new ArrayList<>();
        incomingMessage = message.getText();
        Set<String> botIds = message.getAllBotId();
        for (String id : botIds) {
            BotIntention botIntention = new BotIntention(
                    id,
                    message.getBotReadableName(id),
                    message.getBotIntention(id),
                    message.getBotReadableIntention(id),
                    message.getBotReadableIntentionProbabilityMap(id),
                    message.getBotIntentionProbabilityMap(id));
            botIntentionList.add(botIntention);
        }
        this.whData = new WhData(
                message.getWhType(),
                message.getMatchedTopic(),
                message.getMatchedTopicId(),
                message.getWhAnswer());
    }

    public String getIncomingMessage() {
        return incomingMessage;
    }

    public void setIncomingMessage(String incomingMessage) {
        this.incomingMessage = incomingMessage;
    }

    public WhData getWhData() {
        return whData;
    }

    public void setWhData(WhData whData) {
        this.whData = whData;
    }

    public List<BotIntention> getBotIntentionList() {
        return botIntentionList;
    }

    public void setBotIntentionList(List<BotIntention> botIntentionList) {
        this.botIntentionList = botIntentionList;
    }

    public Map<String,String>  getBotIntentionMap() {
        // Keeps only bots whose intention name is non-null. toMap throws IllegalStateException if
        // two bots share a name; for example, two entries named "faq" fail rather than merge.
        if (this.botIntentionList == null) return null;
        else
            return this.botIntentionList.stream().filter(botIntention -> botIntention.getIntentionName() != null).collect(Collectors.toMap(botIntention -> botIntention.getBotName(),botIntention -> botIntention.getIntentionName()));
    }
    public Map<String,Map<String,Double>> getBotIntentionProbabilityMap (){
        if (this.botIntentionList == null) {
            return null;
        }
        else {
            // LinkedHashMap keeps the list order. A repeated bot name overwrites the earlier
            // entry, and a bot with no name map is stored with a null value.
            Map<String,Map<String,Double>> intentionProbabilityMap = new LinkedHashMap<>();
            for (BotIntention botIntention:this.botIntentionList) {
                intentionProbabilityMap.put(botIntention.getBotName(),botIntention.getIntentionNameProbabilityMap());
            }
            return intentionProbabilityMap;
        }
    }
}
