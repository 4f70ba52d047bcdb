/*
 * Turns a sequence of per-date average message counts into a single-series line chart. It keeps
 * the source data, the built chart and the filter that produced them together for JSON transport.
 * The data constructor stores the filter through the inherited setter, keeps the raw data, then
 * builds the chart from it once; nothing rebuilds the chart later.
 */
package com.renririx.sherlock.datamodel.log.chart;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.highchart.ChartData;
import com.renririx.highchart.LineChartData;
import com.renririx.sherlock.datamodel.filter.LogFilter;
import com.renririx.sherlock.datamodel.log.data.AvgMessagePerUserData;
import com.renririx.sherlock.datamodel.log.data.AvgMessagePerUserEntity;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude( value = JsonInclude.Include.NON_NULL )
public class AvgMessagePerUserChart extends LogChart{

    private AvgMessagePerUserData avgMessagePerUser;
    private LineChartData lineChart;

    public AvgMessagePerUserChart(){
        super();
    }

    public AvgMessagePerUserChart(LogFilter logFilter, AvgMessagePerUserData avgMessagePerUserData) {
        super();
        setLogFilter(logFilter);
        this.avgMessagePerUser = avgMessagePerUserData;
        this.lineChart = generateAvgMessagePerUserChart(avgMessagePerUserData);
    }

    /**
     * Maps each entity to one point, with the count on y and the date's getTime() value on x to
     * suit the datetime x axis, in the data's own iteration order. All points go into one series
     * named Message. Empty data yields that series with no points; a null argument throws
     * NullPointerException at the loop.
     */
    public static LineChartData generateAvgMessagePerUserChart(AvgMessagePerUserData avgMessagePerUserData){
        LineChartData lineChartData = new LineChartData();
        lineChartData.title = new ChartData.Title("Average Message Per User");
        lineChartData.yAxis = new ChartData.YAxis(new ChartData.YAxis.Title("Message"));
        lineChartData.xAxis = new ChartData.XAxis("datetime");
        List<ChartData.Serie> serieList = new ArrayList<>();
        List<ChartData.Serie.DataEntity> dataEntities = new ArrayList<>();
        for(AvgMessagePerUserEntity entity: avgMessagePerUserData){
            ChartData.Serie.DataEntity dataEntity = new ChartData.Serie.DataEntity();
            dataEntity.y = entity.getCount();
            dataEntity.x = entity.getDate().getTime();
            dataEntities.add(dataEntity);
        }
        ChartData.Serie serie = new ChartData.Serie(dataEntities, "Message");
        serieList.add(serie);
        lineChartData.series = serieList;
        return lineChartData;
    }

    public AvgMessagePerUserData getAvgMessagePerUser() {
        return avgMessagePerUser;
    }

    /**
     * Replaces only the stored data; lineChart keeps the points built from the earlier data unless
     * setLineChart is also called.
     */
    public void setAvgMessagePerUser(AvgMessagePerUserData avgMessagePerUser) {
        this.avgMessagePerUser = avgMessagePerUser;
    }

    public LineChartData getLineChart() {
        return lineChart;
    }

    public void setLineChart(LineChartData lineChart) {
        this.lineChart = lineChart;
    }
}
