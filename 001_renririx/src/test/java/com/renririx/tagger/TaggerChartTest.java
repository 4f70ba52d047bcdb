/*
 * Checks the tagger's line charts and count tables. Three chart types plot the same date counts as
 * a "Traffic" series, and the sentiment split colours its series by label. CountData compares two
 * counts and turns their difference into a change and a ratio.
 */
package com.renririx.tagger;

import com.renririx.highchart.ChartData;
import com.renririx.tagger.datamodel.Filter;
import com.renririx.tagger.datamodel.Granularity;
import com.renririx.tagger.datamodel.chart.CategoryChartData;
import com.renririx.tagger.datamodel.chart.ChartDataCountEntity;
import com.renririx.tagger.datamodel.chart.SentimentChartData;
import com.renririx.tagger.datamodel.chart.SentimentChartDataCountEntity;
import com.renririx.tagger.datamodel.chart.SentimentSplitChartData;
import com.renririx.tagger.datamodel.chart.TokenizeChartData;
import com.renririx.tagger.datamodel.count.CountData;
import com.renririx.tagger.datamodel.count.DataCountEntity;
import com.renririx.tagger.datamodel.count.SentimentCountTableData;
import com.renririx.tagger.datamodel.count.SentimentDataCountEntity;
import com.renririx.tagger.datamodel.count.TokenizeCountTableData;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The tagger's usage charts and count tables.
 */
public class TaggerChartTest {

    /**
     * Uses the first Granularity constant, whichever it is.
     */
    private final Filter filter = new Filter(0L, 1000L, Granularity.values()[0]);
    /**
     * Two points at epoch 10 ms and 20 ms, with counts 4 and 6.
     */
    private final List<ChartDataCountEntity> counts = Arrays.asList(new ChartDataCountEntity(new Date(10), 4L), new ChartDataCountEntity(new Date(20), 6L));

    @Test
    public void usageChartsPlotTrafficAndSentimentSeries() {
        for (ChartData chart : Arrays.<ChartData>asList(new TokenizeChartData(filter, counts).getLineChartData(),
                new SentimentChartData(filter, counts).getLineChartData(), new CategoryChartData(filter, counts).getLineChartData())) {
            ChartData.Serie serie = chart.series.get(0);
            assertEquals("Traffic", serie.name);
            // x is the date in epoch milliseconds, y the count.
            assertEquals(20L, serie.data.get(1).x);
            assertEquals(6L, serie.data.get(1).y);
        }
        Map<String, List<SentimentChartDataCountEntity>> split = new LinkedHashMap<>();
        split.put("Positive", Collections.singletonList(new SentimentChartDataCountEntity(new Date(10), 2L)));
        split.put("slightly negative", Collections.singletonList(new SentimentChartDataCountEntity(new Date(10), 1L)));
        // A label with no points still yields a series.
        split.put("mixed", Collections.emptyList());
        List<ChartData.Serie> series = new SentimentSplitChartData(filter, split).getLineChartData().series;
        // "Positive" and "slightly negative" get fixed colours; "mixed" gets none.
        assertEquals("#55ACDD", series.get(0).color);
        assertEquals("#FF6E11", series.get(1).color);
        assertNull(series.get(2).color);
    }

    @Test
    public void countDataComparesTodayWithYesterday() {
        CountData grew = new CountData(new DataCountEntity(new Date(5), 15L), new DataCountEntity(new Date(4), 10L));
        assertEquals(Long.valueOf(5), grew.getChange());
        // 15 against 10 gives a change of 5, and the percent change is the fraction 5 / 10 = 0.5,
        // not 50.
        assertEquals(0.5, grew.getPercentChange(), 1e-12);
        assertEquals(new Date(5), grew.getTime());
        // 0 against 0 gives 0.0 rather than NaN.
        assertEquals(0.0, new CountData(new SentimentDataCountEntity(new Date(5), 0L), new SentimentDataCountEntity(new Date(4), 0L)).getPercentChange(), 0);
        // 3 against 0 divides by zero and gives infinity.
        assertTrue(new CountData(new DataCountEntity(new Date(5), 3L), new DataCountEntity(new Date(4), 0L)).getPercentChange().isInfinite());

        HashMap<String, List<CountData>> table = new HashMap<>();
        table.put("all", Collections.singletonList(grew));
        // Both tables return the given CountData instances themselves.
        assertSame(grew, new TokenizeCountTableData(filter, table).getData().get("all").get(0));
        assertSame(grew, new SentimentCountTableData(filter, table).getData().get("all").get(0));
    }
}
