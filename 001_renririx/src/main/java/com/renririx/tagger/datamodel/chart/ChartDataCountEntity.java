/*
 * Pairs a point in time with a count for a chart series. Unknown JSON fields are ignored, and null
 * ones are omitted on write.
 */
package com.renririx.tagger.datamodel.chart;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;

/**
 * A count at one point of a chart's time axis.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChartDataCountEntity {

	/**
	 * A Date despite the name; whether Jackson writes it as milliseconds or as text depends on the
	 * ObjectMapper settings.
	 */
	private Date unixTimeDate;
	private Long count;

	public ChartDataCountEntity() {
	}

	public ChartDataCountEntity(Date unixTimeDate, Long count) {
		this.unixTimeDate = unixTimeDate;
		this.count = count;
	}

	public Date getUnixTimeDate() {
		return unixTimeDate;
	}

	public void setUnixTimeDate(Date unixTimeDate) {
		this.unixTimeDate = unixTimeDate;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}

}
