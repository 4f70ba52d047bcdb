/*
 * Checks the trained count, ratio and per-intention figures that BotTrainSummary builds from
 * BotMessagesStats, then the empty cases and the BotInboxStats counts.
 */
package com.renririx.sherlock.datamodel.summary;

import com.renririx.sherlock.datamodel.prediction.BotInboxStats;
import com.renririx.sherlock.datamodel.prediction.BotMessagesStats;
import com.renririx.sherlock.datamodel.summary.bot.BotTrainStat;
import com.renririx.sherlock.datamodel.summary.bot.BotTrainSummary;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A bot's training summary from its message counts.
 */
public class BotTrainSummaryTest {

    @Test
    public void summaryDerivesRatiosAndExtremes() {
        BotMessagesStats stats = new BotMessagesStats("bot1");
        stats.addTotalMessageCountEntry("price", 150L);
        stats.addTotalMessageCountEntry("greeting", 50L);
        stats.addIntentionMessageCountEntry("price", 18L);
        stats.addIntentionMessageCountEntry("greeting", 6L);
        // A second entry for "price" is ignored: the trained total is 18 + 6 = 24, not counting
        // 99.
        stats.addIntentionMessageCountEntry("price", 99L);
        BotTrainSummary summary = new BotTrainSummary(stats);
        assertEquals(Long.valueOf(24), summary.getTrainedMessage());
        // 24 trained of 150 + 50 = 200 messages gives 0.12; 24 over 2 intentions gives 12.0.
        assertEquals(0.12, summary.getTrainedPercent(), 1e-12);
        assertEquals(Integer.valueOf(2), summary.getTotalIntention());
        assertEquals(12.0, summary.getAverageTrainedMessagePerIntention(), 1e-12);
        assertEquals("price", summary.getBotTrainStat().getMostTrainedIntention());
        assertEquals("greeting", summary.getBotTrainStat().getLeastTrainedIntention());

        BotTrainStat empty = new BotTrainStat(null);
        assertEquals("N/A", empty.getMostTrainedIntention());
        BotMessagesStats none = new BotMessagesStats("bot2");
        none.setTotalMessageCount(0L);
        // With no trained and no total messages, 0.0 / 0 in doubles gives NaN rather than an
        // exception.
        assertTrue(new BotTrainSummary(none).getTrainedPercent().isNaN());

        BotInboxStats inbox = new BotInboxStats();
        inbox.addBotInboxCount("bot1", 3L);
        // Unlike the message counts, a repeated bot id here replaces the earlier count.
        inbox.addBotInboxCount("bot1", 5L);
        assertEquals(Long.valueOf(5), inbox.getBots().get("bot1"));
    }
}
