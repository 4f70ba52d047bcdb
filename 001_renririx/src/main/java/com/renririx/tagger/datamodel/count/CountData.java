/*
 * Holds one period's count, its change against the previous period, the relative change and the
 * period's timestamp. Two constructors do the same arithmetic, one for plain count entities and
 * one for sentiment count entities.
 */
package com.renririx.tagger.datamodel.count;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class CountData {
	
	private Date time;
	private Long count;
	private Long change;
	private Double percentChange;
	
	public CountData() {
		
	}
	
	/**
	 * Example: today 15 and yesterday 10 give change 5 and percentChange 0.5, a fraction rather
	 * than a percentage. The time comes from today's entity.
	 */
	public CountData(DataCountEntity todayData, DataCountEntity yesterdayData) {
		this.count = todayData.getCount();
		this.change = todayData.getCount() - yesterdayData.getCount();
		// If yesterday is zero and the change is not, the division yields positive or negative
		// Infinity, which is kept; only 0 over 0 is reset.
		this.percentChange = ((double)change / (double)yesterdayData.getCount());
		
		// 0 / 0 gives NaN; report it as no change
		if(this.percentChange.isNaN()) {
			this.percentChange = 0.0;
		}
		
		this.time = todayData.getCreatedAt();
	}
	
	public CountData(SentimentDataCountEntity todayData, SentimentDataCountEntity yesterdayData) {
		this.count = todayData.getCount();
		this.change = todayData.getCount() - yesterdayData.getCount();
		this.percentChange = ((double)change / (double)yesterdayData.getCount());
		
		// 0 / 0 gives NaN; report it as no change
		if(this.percentChange.isNaN()) {
			this.percentChange = 0.0;
		}
		
		this.time = todayData.getCreatedAt();
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}

	public Long getChange() {
		return change;
	}

	public void setChange(Long change) {
		this.change = change;
	}

	public Double getPercentChange() {
		return percentChange;
	}

	public void setPercentChange(Double percentChange) {
		this.percentChange = percentChange;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}
}
