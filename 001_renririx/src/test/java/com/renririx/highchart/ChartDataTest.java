/*
 * Checks how the Highcharts model classes serialize and how their series helpers recolor, rename
 * and reorder. The serie helper builds series with named points. Each test sets public fields
 * directly, then either converts the chart with Jackson or calls a helper, and reads the result
 * through JSON pointers or the fields themselves. MultipleAxisChartData is built from other charts
 * and is checked for how its axes and series are wired together.
 */
package com.renririx.highchart;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Highcharts data, its series and the line, pie, vertical bar and multiple axis charts.
 */
public class ChartDataTest {

    /**
     * Makes a series of the given name whose points are named by the name plus their index, with y
     * equal to the index; name a with 2 points gives a0 with y 0 and a1 with y 1.
     */
    private static ChartData.Serie serie(String name, int points) {
        List<ChartData.Serie.DataEntity> data = new ArrayList<>();
        for (int i = 0; i < points; i++) {
            ChartData.Serie.DataEntity entity = new ChartData.Serie.DataEntity();
            entity.name = name + i;
            entity.y = i;
            data.add(entity);
        }
        return new ChartData.Serie(data, name);
    }

    @Test
    public void chartsSerializeWithTheirOptions() throws Exception {
        LineChartData line = new LineChartData();
        line.xAxis = new ChartData.XAxis("datetime");
        line.series = new ArrayList<>(Collections.singletonList(serie("a", 1)));
        JsonNode json = new ObjectMapper().valueToTree(line);
        // A single point gets markers and month labels, since no segment can be drawn.
        assertTrue(json.at("/plotOptions/line/marker/enabled").asBoolean());
        assertEquals("{value:%b %y}", json.at("/xAxis/labels/format").asText());
        assertEquals("line", json.at("/chart/type").asText());
        // turboThreshold is written under both the line and the series plot options.
        assertTrue(json.at("/plotOptions/line").has("turboThreshold"));
        assertTrue(json.at("/plotOptions/series").has("turboThreshold"));

        VerticalBarChartData bars = new VerticalBarChartData();
        bars.yAxis = new ChartData.YAxis(new ChartData.YAxis.Title("Count"));
        bars.series = new ArrayList<>(Collections.singletonList(serie("b", 2)));
        line.yAxis = new ChartData.YAxis(new ChartData.YAxis.Title("Messages"));
        // Combining places the second chart's axis opposite, points its series at axis index 1
        // with type line, keeps the first axis on the normal side, and sets normal stacking for
        // columns.
        MultipleAxisChartData combined = new MultipleAxisChartData("Both", Arrays.asList(bars, line));
        assertTrue(combined.yAxis.get(1).opposite);
        assertEquals(Integer.valueOf(1), combined.series.get(1).yAxis);
        assertEquals("line", combined.series.get(1).type);
        assertFalse(combined.yAxis.get(0).opposite);
        assertEquals("normal", combined.plotOptions.column.stacking);
    }

    @Test
    public void paintRenameReassignAndSort() {
        LineChartData line = new LineChartData();
        line.series = new ArrayList<>(Arrays.asList(serie("x", 2), serie("b", 2), serie("a", 2)));
        Map<String, Integer> order = new HashMap<>();
        order.put("a", 1);
        order.put("b", 2);
        // Series named in the order map are sorted by rank, and x, which has no rank, ends up
        // last.
        line.sortChartSeries(order);
        assertEquals(Arrays.asList("a", "b", "x"), Arrays.asList(line.series.get(0).name, line.series.get(1).name, line.series.get(2).name));
        // Only series whose names are keys get a color, so b keeps null.
        line.paintChart(Collections.singletonMap("a", "#111"));
        assertEquals("#111", line.series.get(0).color);
        assertNull(line.series.get(1).color);
        // A series missing from the rename map gets a null name instead of keeping its old one.
        line.rename(Collections.singletonMap("a", "A"));
        assertEquals("A", line.series.get(0).name);
        assertNull(line.series.get(1).name);

        PieChartData pie = new PieChartData("Share");
        pie.series = new ArrayList<>(Collections.singletonList(serie("Slice", 2)));
        // The lowercase key slice matches the series named Slice.
        pie.rename(Collections.singletonMap("slice", "Renamed"));
        // The point key slice0 likewise matches the point named Slice0.
        pie.reAssignXName(Collections.singletonMap("slice0", "First"));
        // The color lookup uses the point's new name, First, through the key first, so
        // reAssignXName must run before reAssignXColor.
        pie.reAssignXColor(Collections.singletonMap("first", "#222"));
        assertEquals("Renamed", pie.series.get(0).name);
        assertEquals("First", pie.series.get(0).data.get(0).name);
        assertEquals("#222", pie.series.get(0).data.get(0).color);
        // The second point matches no key and gets no color.
        assertNull(pie.series.get(0).data.get(1).color);
    }
}
