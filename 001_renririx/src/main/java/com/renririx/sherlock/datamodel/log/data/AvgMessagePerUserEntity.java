/*
 * Pairs a date with an average message count. Unknown JSON fields are ignored on read, and null
 * fields are left out on write.
 */
package com.renririx.sherlock.datamodel.log.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;

/**
 * The average number of messages per user on one date.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AvgMessagePerUserEntity {

	private Date date;
	/**
	 * Double rather than Long, as used in the other count entities, so a fractional average such
	 * as 2.5 fits.
	 */
	private Double count;

	public AvgMessagePerUserEntity() {
	}

	public AvgMessagePerUserEntity(Date date, Double count) {
		this.date = date;
		this.count = count;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Double getCount() {
		return count;
	}

	public void setCount(Double count) {
		this.count = count;
	}

}
