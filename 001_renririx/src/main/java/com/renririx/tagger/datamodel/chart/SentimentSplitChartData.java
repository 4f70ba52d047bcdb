/*
 * Holds sentiment counts split into lists under string keys, together with a Filter and a
 * multi-series line chart. The two-argument constructor turns each map entry into its own chart
 * series. setData does not rebuild the chart, so the data and the chart must be updated together.
 */
package com.renririx.tagger.datamodel.chart;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.highchart.ChartData;
import com.renririx.highchart.LineChartData;
import com.renririx.tagger.datamodel.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class SentimentSplitChartData {

	private Filter filter;
	private Map<String, List<SentimentChartDataCountEntity>> data;
	private LineChartData lineChartData;
	
	public SentimentSplitChartData() {
		
	}
	
	public SentimentSplitChartData(Filter filter, Map<String, List<SentimentChartDataCountEntity>> data) {
		this.filter = filter;
		this.data = data;
		this.lineChartData = newLineChartData(data);
	}

	/**
	 * Static, so the chart can be rebuilt from any map. A null map fails at the entrySet call.
	 */
	public static LineChartData newLineChartData(Map<String, List<SentimentChartDataCountEntity>> dataCountEntities) {
		LineChartData lineChartData = new LineChartData();
		lineChartData.title = new ChartData.Title("Sentiment Analyzer Usage");
		lineChartData.xAxis = new ChartData.XAxis("datetime");
		
		// one series per sentiment key
		List<ChartData.Serie> seriesData = new ArrayList<ChartData.Serie>();
		// Series order follows the map's own iteration order, so a HashMap gives no fixed order.
		// An empty map yields a chart whose series list is empty.
		for(Map.Entry<String, List<SentimentChartDataCountEntity>> entry : dataCountEntities.entrySet()) {
			seriesData.add(ChartData.Serie.withDataSentimentCountEntities(entry.getKey(), entry.getValue()));
		}
		lineChartData.series = seriesData;
		
		return lineChartData;
	}
	
	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public Map<String, List<SentimentChartDataCountEntity>> getData() {
		return data;
	}

	public void setData(Map<String, List<SentimentChartDataCountEntity>> data) {
		this.data = data;
	}

	public LineChartData getLineChartData() {
		return lineChartData;
	}

	public void setLineChartData(LineChartData lineChartData) {
		this.lineChartData = lineChartData;
	}
}
