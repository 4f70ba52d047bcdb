/*
 * Covers Message as a string-keyed map that stores per-bot entries under keys built from the bot
 * id, such as "b1_probability" and "b1_s", and the types built from it. The tests add predicted
 * and user intentions, resolve which one is final, map intention and bot ids to names, and turn
 * probabilities into a pie chart. ChatMessageData, LogMessage, the CSV rows and PredictionResult
 * are then checked for what they carry over or derive.
 */
package com.renririx.sherlock.datamodel.prediction;

import com.renririx.highchart.PieChartData;
import com.renririx.sherlock.datamodel.chat.ChatMessageData;
import com.renririx.sherlock.datamodel.utility.HashUtility;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Messages, logged messages, CSV rows and prediction results.
 */
public class MessageTest {

    /**
     * Insertion order i1, i2, i3 is kept, so any other key order seen later comes from the code
     * under test; i3 has probability zero.
     */
    private static Map<String, Double> probabilities() {
        Map<String, Double> map = new LinkedHashMap<>();
        map.put("i1", 0.2);
        map.put("i2", 0.8);
        map.put("i3", 0.0);
        return map;
    }

    @Test
    public void messageCarriesBotIntentionsNamesAndCharts() {
        Message message = new Message("Hello there", Arrays.asList("hello", "there"));
        assertEquals(HashUtility.sha256Hash("Hello there"), message.getId());
        // A SHA-256 digest in hex is 64 characters: 256 bits at 4 bits per digit.
        assertEquals(64, message.getId().length());
        message.addBotIntention("b1", "i2");
        message.put("b1_probability", probabilities());
        Map<String, String> names = new HashMap<>();
        names.put("i1", "price");
        names.put("i2", "greeting");
        // With the flag true the names are kept beside the ids; the in-place test below passes
        // false.
        message.mapIntentionIdToName("b1", names, true);
        message.mapBotIdToName(Collections.singletonMap("b1", "Shop bot"));

        ChatMessageData chat = new ChatMessageData(message);
        assertEquals("greeting", chat.getBotIntentionMap().get("Shop bot"));
        // Keys come back by falling probability (0.8, 0.2, 0.0), and "i3", which has no name,
        // stays as its id.
        assertEquals(Arrays.asList("greeting", "price", "i3"), Arrays.asList(chat.getBotIntentionProbabilityMap().get("Shop bot").keySet().toArray()));

        message.convertProbabilityToChart("b1");
        PieChartData pie = (PieChartData) message.get("b1_probability");
        // Three probabilities, one of them zero, give two slices.
        assertEquals(2, pie.series.get(0).data.size());
    }

    @Test
    public void userIntentionWinsAndForgetRestoresThePrediction() {
        Message message = new Message("x");
        message.addUserBotIntention("b1", "user");
        message.addBotIntention("b1", "bot");
        assertEquals("user", message.getFinalBotIntention("b1"));
        // Keeps only the listed bots, user labels included.
        Message filtered = message.filterBotIntention(Collections.singleton("b1"));
        assertEquals("user", filtered.getUserBotIntention("b1"));
        assertEquals(Collections.singleton("b1"), filtered.getAllBotId());
        // Dropping the user label lets the bot's prediction become final again.
        message.forgetBot("b1");
        assertEquals("bot", message.getFinalBotIntention("b1"));
        assertNull(message.getUserBotIntention("b1"));
    }

    @Test
    public void idToNameReplacesInPlaceWithoutShowBoth() {
        Message message = new Message("x");
        message.addBotIntention("b1", "i1");
        message.put("b1_probability", probabilities());
        message.mapIntentionIdToName("b1", Collections.singletonMap("i1", "price"), false);
        assertEquals("price", message.get("b1_s"));
        assertEquals("price", message.getFinalBotIntention("b1"));
        assertNull(message.getBotReadableIntention("b1"));
        // Renamed keys keep the stored order here, unlike the descending order seen through
        // ChatMessageData.
        assertEquals(Arrays.asList("price", "i2", "i3"), Arrays.asList(message.getBotIntentionProbabilityMap("b1").keySet().toArray()));
        // A message labelled only by a user has its user and final ids mapped as well.
        Message labelled = new Message("y");
        labelled.addUserBotIntention("b1", "i1");
        labelled.mapIntentionIdToName("b1", Collections.singletonMap("i1", "price"), false);
        assertEquals("price", labelled.getUserBotIntention("b1"));
        assertEquals("price", labelled.getFinalBotIntention("b1"));
    }

    @Test
    public void logMessageKeepsChatUserAndGmt7DateBuckets() {
        Message message = new Message("x");
        message.put("b1_probability", probabilities());
        LogMessage log = new LogMessage(message, new ChatUser("u1", "Ann", null, "http://u1"));
        assertEquals("Ann", log.getUserName());
        assertNull(log.getUserPhoto());
        // The probability entry is not carried into the log message.
        assertFalse(log.containsKey("b1_probability"));
        // 2020-01-01T17:30Z is 2020-01-02 00:30 in GMT+7, a Thursday.
        Date date = new Date(1577899800000L);
        log.setCreatedAt(date);
        // Yearly bucket: local midnight one day before THURSDAY (1577898000000 - 86400000), the
        // start of the year in GMT+7.
        assertEquals(1577811600000L, ((Date) log.get("created_at_yearly_l")).getTime());
        assertEquals(1577898000000L, ((Date) log.get("created_at_daily_l")).getTime());
        // Weekly bucket: the Monday three days before, although the UTC instant still falls on
        // Wednesday.
        assertEquals(1577898000000L - 3 * 86400000L, ((Date) log.get("created_at_weekly_l")).getTime());
        // Hourly bucket: 00:30 rounds down to local midnight.
        assertEquals(1577898000000L, ((Date) log.get("created_at_hourly_l")).getTime());
        log.addUserBotIntention("b1", "i1", "price");
        log.addBotIntention("b1", "i2", "greeting");
        // The user's label also wins over the bot's for the readable intention.
        assertEquals("price", log.getBotReadableIntention("b1"));
    }

    @Test
    public void csvRowsAndPredictionResults() {
        DOMCSVMessage row = new DOMCSVMessage(new Message("text"));
        // A row with no intention defaults to "others".
        assertEquals(Collections.singletonList("others"), row.getIntention());
        row.setIntentionListString("[Billing, Others]");
        // The bracketed list is split at commas, trimmed and lower-cased.
        assertEquals(Arrays.asList("billing", "others"), row.getIntention());
        CSVMessage csv = new CSVMessage();
        csv.put("text", "  hi ");
        assertEquals("hi", csv.getText());

        PredictionResult result = new PredictionResult();
        result.addIntentionResult("B1", "i1", Collections.singletonMap("i1", 0.123456));
        // Probabilities are rounded to four decimals: 0.123456 becomes 0.1235.
        assertEquals(0.1235, result.getIntentions().get(0).getPredictionProbability().get("i1"), 1e-12);
        // Removing "b1" drops the result added as "B1", so bot ids match ignoring case.
        result.removeIntentionResult("b1");
        assertTrue(result.getIntentions().isEmpty());
    }
}
