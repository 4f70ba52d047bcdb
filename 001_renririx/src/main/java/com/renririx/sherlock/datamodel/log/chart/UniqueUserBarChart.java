/*
 * Builds a bar chart of unique user counts by date and keeps it with the source data and the log
 * filter for JSON transport. The data constructor records the filter, keeps the data and derives
 * the chart from it once, in a single series named User.
 */
package com.renririx.sherlock.datamodel.log.chart;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.highchart.ChartData;
import com.renririx.highchart.VerticalBarChartData;
import com.renririx.sherlock.datamodel.filter.LogFilter;
import com.renririx.sherlock.datamodel.log.data.UniqueUserData;
import com.renririx.sherlock.datamodel.log.data.UniqueUserEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude( value = JsonInclude.Include.NON_NULL )
public class UniqueUserBarChart extends LogChart{

    private UniqueUserData uniqueUserData;
    private VerticalBarChartData barChart;

    public UniqueUserBarChart(){
        super();
    }

    public UniqueUserBarChart(LogFilter logFilter, UniqueUserData uniqueUserData) {
        super();
        setLogFilter(logFilter);
        this.uniqueUserData = uniqueUserData;
        this.barChart = generateUniqueUserBarChart(uniqueUserData);
    }

    /**
     * Each entity gives one bar point: the count on y and the date's getTime() value on x for the
     * datetime axis, with whole-number ticks on the count axis. Three dated entities with counts
     * 2, 0 and 7 produce three points in that order; empty data gives the User series with no
     * points.
     */
    private VerticalBarChartData generateUniqueUserBarChart(UniqueUserData uniqueUserData) {
        VerticalBarChartData verticalBarChartData = new VerticalBarChartData();
        verticalBarChartData.title = new ChartData.Title("Unique User History");
        verticalBarChartData.yAxis = new ChartData.YAxis(new ChartData.YAxis.Title("Count"));
        verticalBarChartData.yAxis.allowDecimals = false;
        verticalBarChartData.xAxis = new ChartData.XAxis("datetime");
        List<ChartData.Serie.DataEntity> dataEntities = new ArrayList<>();
        for(UniqueUserEntity uniqueUserEntity: uniqueUserData){
            ChartData.Serie.DataEntity dataEntity = new ChartData.Serie.DataEntity();
            dataEntity.y = uniqueUserEntity.getCount();
            dataEntity.x = uniqueUserEntity.getDate().getTime();
            dataEntities.add(dataEntity);
        }
        // Copying the fixed-size Arrays.asList result into an ArrayList leaves the series list
        // resizable for later additions.
        List<ChartData.Serie> series = new ArrayList<>(Arrays.asList(
                new ChartData.Serie(dataEntities, "User")));
        verticalBarChartData.series = series;
        return verticalBarChartData;
    }

    public UniqueUserData getUniqueUserData() {
        return uniqueUserData;
    }

    /**
     * Does not rebuild barChart from the new data.
     */
    public void setUniqueUserData(UniqueUserData uniqueUserData) {
        this.uniqueUserData = uniqueUserData;
    }

    public VerticalBarChartData getBarChart() {
        return barChart;
    }

    public void setBarChart(VerticalBarChartData barChart) {
        this.barChart = barChart;
    }
}
