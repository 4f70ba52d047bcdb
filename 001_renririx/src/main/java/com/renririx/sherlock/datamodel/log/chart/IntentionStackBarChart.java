/*
 * Builds a datetime bar chart of intention counts over time, one series per intention, and carries
 * it with the source stack data and log filter for JSON transport. Each stack entity is a date
 * with its list of intention counts. The generator pivots these into per-intention point lists and
 * only then forms the series. The chart is generated once in the data constructor.
 */
package com.renririx.sherlock.datamodel.log.chart;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.highchart.ChartData;
import com.renririx.highchart.VerticalBarChartData;
import com.renririx.sherlock.datamodel.filter.LogFilter;
import com.renririx.sherlock.datamodel.log.data.IntentionSegmentEntity;
import com.renririx.sherlock.datamodel.log.data.IntentionStackData;
import com.renririx.sherlock.datamodel.log.data.IntentionStackEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude( value = JsonInclude.Include.NON_NULL )
public class IntentionStackBarChart extends LogChart{

    private IntentionStackData intentionStackData;
    private VerticalBarChartData barChart;

    public IntentionStackBarChart(){
        super();
    }

    public IntentionStackBarChart(LogFilter logFilter, String botName, IntentionStackData intentionStackData) {
        super();
        setLogFilter(logFilter);
        this.intentionStackData = intentionStackData;
        this.barChart = generateIntentionStackBarChart(botName, intentionStackData);
    }

    private VerticalBarChartData generateIntentionStackBarChart(String botName, IntentionStackData intentionStackData) {
        VerticalBarChartData verticalBarChartData = new VerticalBarChartData();
        verticalBarChartData.title = new ChartData.Title("Intention History");
        verticalBarChartData.yAxis = new ChartData.YAxis(new ChartData.YAxis.Title("Count"));
        verticalBarChartData.yAxis.allowDecimals = false;
        verticalBarChartData.xAxis = new ChartData.XAxis("datetime");
        // Keyed by intention name; the insertion-ordered map makes series appear in the order each
        // intention is first met, not sorted.
        Map<String, List<ChartData.Serie.DataEntity>> dataEntitiesMap = new LinkedHashMap<>();
        for(IntentionStackEntity intentionStackEntity: intentionStackData){
            for(IntentionSegmentEntity segmentEntity: intentionStackEntity.getIntentions()){
                // putIfAbsent creates the list on an intention's first occurrence and keeps it
                // afterwards, so the following get always returns a list.
                dataEntitiesMap.putIfAbsent(segmentEntity.getIntention(), new ArrayList<>());
                List<ChartData.Serie.DataEntity> dataEntities = dataEntitiesMap.get(segmentEntity.getIntention());
                ChartData.Serie.DataEntity dataEntity = new ChartData.Serie.DataEntity();
                dataEntity.y = segmentEntity.getCount();
                dataEntity.x = intentionStackEntity.getDate().getTime();
                dataEntities.add(dataEntity);
            }
        }
        // Example: date d1 with A 3 and B 1, then d2 with B 2 and C 5, gives series A [(d1,3)], B
        // [(d1,1),(d2,2)] and C [(d2,5)]. An intention missing on a date simply has no point
        // there. Empty data gives an empty series list.
        List<ChartData.Serie> series = dataEntitiesMap.entrySet().stream()
                .map(entry -> new ChartData.Serie(entry.getValue(), entry.getKey()))
                .collect(Collectors.toList());
        verticalBarChartData.series = series;
        return verticalBarChartData;
    }

    public IntentionStackData getIntentionStackData() {
        return intentionStackData;
    }

    /**
     * Only the data field changes; barChart is not rebuilt.
     */
    public void setIntentionStackData(IntentionStackData intentionStackData) {
        this.intentionStackData = intentionStackData;
    }

    public VerticalBarChartData getBarChart() {
        return barChart;
    }

    public void setBarChart(VerticalBarChartData barChart) {
        this.barChart = barChart;
    }
}
