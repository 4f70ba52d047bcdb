/*
 * Builds a pie chart that splits message counts by intention and pairs it with the source segment
 * data and the log filter for JSON transport. The data constructor records the filter, keeps the
 * data and generates the pie once from it, naming the only series after the bot.
 */
package com.renririx.sherlock.datamodel.log.chart;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.highchart.ChartData;
import com.renririx.highchart.PieChartData;
import com.renririx.sherlock.datamodel.filter.LogFilter;
import com.renririx.sherlock.datamodel.log.data.IntentionSegmentData;
import com.renririx.sherlock.datamodel.log.data.IntentionSegmentEntity;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude( value = JsonInclude.Include.NON_NULL )
public class IntentionSegmentChart extends LogChart{

    private IntentionSegmentData intentionSegment;
    private PieChartData pieChart;

    public IntentionSegmentChart(){
        super();
    }

    public IntentionSegmentChart(LogFilter logFilter, String botName, IntentionSegmentData intentionSegment) {
        super();
        setLogFilter(logFilter);
        this.intentionSegment = intentionSegment;
        this.pieChart = generateIntentionSegmentChart(botName, intentionSegment);
    }

    /**
     * Each segment entity becomes one slice: its count is the y value and its intention the slice
     * name, with no x value since pie slices are not placed on an axis. For two entities, A with 4
     * and B with 1, the series holds slices A 4 and B 1 under the bot's name.
     */
    private PieChartData generateIntentionSegmentChart(String botName, IntentionSegmentData intentionSegment) {
        PieChartData pieChartData = new PieChartData("Intention Segment");
        List<ChartData.Serie> serieList = new ArrayList<>();
        List<ChartData.Serie.DataEntity> dataEntities = new ArrayList<>();
        for(IntentionSegmentEntity intentionSegmentEntity: intentionSegment){
            ChartData.Serie.DataEntity dataEntity = new ChartData.Serie.DataEntity();
            dataEntity.y = intentionSegmentEntity.getCount();
            dataEntity.name = intentionSegmentEntity.getIntention();
            dataEntities.add(dataEntity);
        }
        ChartData.Serie serie = new ChartData.Serie(dataEntities, botName);
        serieList.add(serie);
        pieChartData.series = serieList;
        pieChartData.title = new ChartData.Title("Intention Segment");
        return pieChartData;
    }

    public IntentionSegmentData getIntentionSegment() {
        return intentionSegment;
    }

    /**
     * Does not regenerate pieChart, so after this call the two fields may describe different data.
     */
    public void setIntentionSegment(IntentionSegmentData intentionSegment) {
        this.intentionSegment = intentionSegment;
    }

    public PieChartData getPieChart() {
        return pieChart;
    }

    public void setPieChart(PieChartData pieChart) {
        this.pieChart = pieChart;
    }
}
