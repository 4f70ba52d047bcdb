package com.renririx.tagger.datamodel.chart;

import java.util.Date;

/**
 * A sentiment count at one point of a chart's time axis; the sentiment is the key it is listed
 * under.
 */
public class SentimentChartDataCountEntity extends ChartDataCountEntity {

	public SentimentChartDataCountEntity() {
	}

	public SentimentChartDataCountEntity(Date unixTimeDate, Long count) {
		super(unixTimeDate, count);
	}
}
