/*
 * Holds an optional date range and time granularity that the chart and count table payloads carry
 * alongside their data. Jackson leaves out null fields when writing it and ignores unknown
 * properties when reading it.
 */
package com.renririx.tagger.datamodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class Filter {
	
	private Date sinceDate;
	private Date untilDate;
	private Granularity granularity;
	
	public Filter() {
		
	}
	
	/**
	 * Takes epoch milliseconds. A null bound leaves that field null, so it is dropped from the
	 * JSON output instead of becoming the epoch.
	 */
	public Filter(Long sinceDate, Long untilDate, Granularity granularity) {
		if(sinceDate!=null)
			this.sinceDate = new Date(sinceDate);
		if(untilDate!=null)
			this.untilDate = new Date(untilDate);
		this.granularity = granularity;
	}
	
	public Filter(Date sinceDate, Date untilDate, Granularity granularity) {
		this.sinceDate = sinceDate;
		this.untilDate = untilDate;
		this.granularity = granularity;
	}
	
	public Date getSinceDate() {
		return sinceDate;
	}
	public void setSinceDate(Date sinceDate) {
		this.sinceDate = sinceDate;
	}
	public Date getUntilDate() {
		return untilDate;
	}
	public void setUntilDate(Date untilDate) {
		this.untilDate = untilDate;
	}
	public Granularity getGranularity() {
		return granularity;
	}
	public void setGranularity(Granularity granularity) {
		this.granularity = granularity;
	}
	
}
