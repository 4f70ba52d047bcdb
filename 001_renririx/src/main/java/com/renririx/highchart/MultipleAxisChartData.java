/*
 * Merges several single-axis charts into one configuration with one y axis per source chart and
 * stacked column plot options. Each input's y and x axis are collected in input order. Each of its
 * series is tagged with that axis index and the input's chart type, so one chart can mix series
 * kinds.
 */
package com.renririx.highchart;

import java.util.ArrayList;
import java.util.List;

public class MultipleAxisChartData {
    public ChartData.Title title;
    public List<ChartData.XAxis> xAxis;
    public List<ChartData.YAxis> yAxis;
    public ChartData.PlotOption plotOptions;
    public List<ChartData.Serie> series;

    public MultipleAxisChartData(){

    }

    public MultipleAxisChartData(String title, List<ChartData> chartDataList) {
        this.title = new ChartData.Title(title);

        this.yAxis = new ArrayList<>();
        this.xAxis = new ArrayList<>();
        // Alternates sides: the first input's y axis is not opposite, the second is, and the third
        // is not.
        boolean opposite = false;

        this.plotOptions = new ChartData.PlotOption();
        this.plotOptions.column = new ChartData.PlotOption.Column();
        this.series = new ArrayList<>();

        int yAxisCount = 0;
        for (ChartData chartData : chartDataList) {
            // The source axis and series objects are reused and changed in place rather than
            // copied, so the input charts change too; every input needs yAxis, xAxis, series and
            // chart set.
            ChartData.YAxis yAxisData = chartData.yAxis;
            yAxisData.opposite = opposite;
            opposite = !opposite;

            yAxis.add(yAxisData);
            xAxis.add(chartData.xAxis);

            for (ChartData.Serie subSerie : chartData.series) {
                subSerie.yAxis = yAxisCount;
                subSerie.type = chartData.chart.type;
                series.add(subSerie);
            }

            yAxisCount++;
        }
    }
}
