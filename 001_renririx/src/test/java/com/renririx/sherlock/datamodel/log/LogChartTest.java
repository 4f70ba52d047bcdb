/*
 * Checks how log filters split a time span into buckets, how each log chart turns per-date or
 * per-intention counts into series, and how TimeUtility rounds and enumerates dates in GMT+7.
 * Every date is an offset from THURSDAY, a local midnight, so expected bucket starts are whole-day
 * or whole-hour shifts.
 */
package com.renririx.sherlock.datamodel.log;

import com.renririx.highchart.ChartData;
import com.renririx.sherlock.datamodel.filter.Granularity;
import com.renririx.sherlock.datamodel.filter.LogFilter;
import com.renririx.sherlock.datamodel.filter.TimeFilter;
import com.renririx.sherlock.datamodel.log.chart.AvgMessagePerUserChart;
import com.renririx.sherlock.datamodel.log.chart.IntentionSegmentChart;
import com.renririx.sherlock.datamodel.log.chart.IntentionStackBarChart;
import com.renririx.sherlock.datamodel.log.chart.MessageTransactionChart;
import com.renririx.sherlock.datamodel.log.chart.UniqueUserBarChart;
import com.renririx.sherlock.datamodel.log.data.AvgMessagePerUserData;
import com.renririx.sherlock.datamodel.log.data.IntentionSegmentData;
import com.renririx.sherlock.datamodel.log.data.IntentionSegmentEntity;
import com.renririx.sherlock.datamodel.log.data.IntentionStackData;
import com.renririx.sherlock.datamodel.log.data.IntentionStackEntity;
import com.renririx.sherlock.datamodel.log.data.MessageTransactionData;
import com.renririx.sherlock.datamodel.log.data.UniqueUserData;
import com.renririx.sherlock.datamodel.utility.TimeUtility;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Log filters, time buckets and the log charts.
 */
public class LogChartTest {

    /**
     * Milliseconds per day; adding it keeps local midnights aligned because GMT+7 is a fixed
     * offset with no daylight saving.
     */
    private static final long DAY = 86400000L;
    // 2020-01-02 00:00 in GMT+7, a Thursday.
    private static final Date THURSDAY = new Date(1577898000000L);

    @Test
    public void logChartsPlotTheirDataOverTheFilteredTime() {
        // A 20-day span at daily granularity gives 21 buckets, because both end days count (20
        // steps + 1).
        LogFilter filter = new LogFilter(THURSDAY.getTime() - 20 * DAY, THURSDAY.getTime(), Granularity.daily);
        assertEquals(21, filter.getTime().getPossibleAggregateSize());

        MessageTransactionChart transactions = new MessageTransactionChart(filter, new MessageTransactionData(new TreeMap<>(Collections.singletonMap(THURSDAY, 7L))));
        // Points take the date's epoch milliseconds as x and the count as y.
        ChartData.Serie.DataEntity point = transactions.getLineChart().series.get(0).data.get(0);
        assertEquals(THURSDAY.getTime(), point.x);
        assertEquals(7L, point.y);

        assertEquals(2.5, new AvgMessagePerUserChart(filter, new AvgMessagePerUserData(Collections.singletonMap(THURSDAY, 2.5)))
                .getLineChart().series.get(0).data.get(0).y);
        UniqueUserBarChart users = new UniqueUserBarChart(filter, new UniqueUserData(Collections.singletonMap(THURSDAY, 3L)));
        assertEquals("User", users.getBarChart().series.get(0).name);
        // Unique users are whole numbers, so the y axis forbids decimals.
        assertFalse(users.getBarChart().yAxis.allowDecimals);

        IntentionSegmentData segments = new IntentionSegmentData(new TreeMap<>(Collections.singletonMap("price", 4L)));
        assertEquals("price", new IntentionSegmentChart(filter, "Shop bot", segments).getPieChart().series.get(0).data.get(0).name);

        IntentionStackData stack = new IntentionStackData();
        // Two days of intention counts: "price" appears only on the first day, "greeting" on both.
        stack.add(new IntentionStackEntity(THURSDAY, Arrays.asList(new IntentionSegmentEntity("price", 1L), new IntentionSegmentEntity("greeting", 2L))));
        stack.add(new IntentionStackEntity(new Date(THURSDAY.getTime() + DAY), Collections.singletonList(new IntentionSegmentEntity("greeting", 5L))));
        List<ChartData.Serie> series = new IntentionStackBarChart(filter, "Shop bot", stack).getBarChart().series;
        // The test expects "price", the first intention of the first day, as the first series, and
        // the second series to hold one point per day.
        assertEquals("price", series.get(0).name);
        assertEquals(2, series.get(1).data.size());
    }

    @Test
    public void granularityFollowsTheSpan() {
        // Spans of 20, 40, 150 and 800 days pick daily, weekly, monthly and yearly, so each
        // threshold lies between neighbouring values here.
        assertEquals(Granularity.daily, TimeFilter.calculateGranularity(THURSDAY, new Date(THURSDAY.getTime() + 20 * DAY)));
        assertEquals(Granularity.weekly, TimeFilter.calculateGranularity(THURSDAY, new Date(THURSDAY.getTime() + 40 * DAY)));
        assertEquals(Granularity.monthly, TimeFilter.calculateGranularity(THURSDAY, new Date(THURSDAY.getTime() + 150 * DAY)));
        assertEquals(Granularity.yearly, TimeFilter.calculateGranularity(THURSDAY, new Date(THURSDAY.getTime() + 800 * DAY)));
        // A filter built with no arguments defaults to weekly buckets.
        assertEquals(Granularity.weekly, new LogFilter().getTime().getGranularity());
    }

    @Test
    public void roundingAndInterpolationUseGmt7() {
        Date evening = new Date(THURSDAY.getTime() + 15 * 3600000L + 42 * 60000L);
        assertEquals(THURSDAY, TimeUtility.toStartOfDay(evening));
        // End of day is the last millisecond before the next local midnight.
        assertEquals(THURSDAY.getTime() + DAY - 1, TimeUtility.toEndOfDay(evening).getTime());
        // Weeks start on Monday, three days before Thursday.
        assertEquals(new Date(THURSDAY.getTime() - 3 * DAY), TimeUtility.roundStartWeekToDate(evening));
        // Month start is one day earlier, as THURSDAY falls on the second day of its month.
        assertEquals(new Date(THURSDAY.getTime() - DAY), TimeUtility.roundStartMonthToDate(evening));
        List<Date> weeks = TimeUtility.interpolateDateWeekly(THURSDAY, new Date(THURSDAY.getTime() + 5 * DAY));
        // Thursday to Tuesday crosses two weeks, giving the Monday before THURSDAY and the Monday
        // four days after it.
        assertEquals(Arrays.asList(new Date(THURSDAY.getTime() - 3 * DAY), new Date(THURSDAY.getTime() + 4 * DAY)), weeks);
        // From 30 s to 125 s after midnight the span touches minutes 0, 1 and 2, and three buckets
        // are expected.
        assertEquals(3, TimeUtility.interpolateDateMinute(new Date(THURSDAY.getTime() + 30000), new Date(THURSDAY.getTime() + 125000)).size());
        // A start after the end yields an empty list rather than a reversed range.
        assertTrue(TimeUtility.interpolateDateDaily(new Date(THURSDAY.getTime() + DAY), THURSDAY).isEmpty());
    }
}
