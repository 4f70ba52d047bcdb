/*
 * Bundles sentiment usage counts with a Filter and a line chart derived from those counts. Only
 * the two-argument constructor builds the chart, and setData leaves lineChartData unchanged.
 * Replacing the data therefore needs a new chart as well, for instance from newLineChartData.
 */
package com.renririx.tagger.datamodel.chart;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.highchart.ChartData;
import com.renririx.highchart.LineChartData;
import com.renririx.tagger.datamodel.Filter;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class SentimentChartData {
	
	private Filter filter;
	private List<ChartDataCountEntity> data;
	private LineChartData lineChartData;
	
	public SentimentChartData() {
		
	}
	
	public SentimentChartData(Filter filter, List<ChartDataCountEntity> data) {
		this.filter = filter;
		this.data = data;
		this.lineChartData = newLineChartData(data);
	}

	/**
	 * Produces the "Sentiment Analyzer Usage" chart on a datetime x-axis with a single series
	 * holding the whole list. It is static, so callers can rebuild the chart from any list without
	 * an instance.
	 */
	public static LineChartData newLineChartData(List<ChartDataCountEntity> dataCountEntities) {
		LineChartData lineChartData = new LineChartData();
		lineChartData.title = new ChartData.Title("Sentiment Analyzer Usage");
		lineChartData.xAxis = new ChartData.XAxis("datetime");
		
		List<ChartData.Serie> seriesData = new ArrayList<ChartData.Serie>();
		seriesData.add(ChartData.Serie.withDataCountEntities(dataCountEntities));
		lineChartData.series = seriesData;
		
		return lineChartData;
	}
	
	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public List<ChartDataCountEntity> getData() {
		return data;
	}

	public void setData(List<ChartDataCountEntity> data) {
		this.data = data;
	}

	public LineChartData getLineChartData() {
		return lineChartData;
	}

	public void setLineChartData(LineChartData lineChartData) {
		this.lineChartData = lineChartData;
	}
}
