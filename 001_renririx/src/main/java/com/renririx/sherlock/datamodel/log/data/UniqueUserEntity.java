/*
 * Pairs a date with a whole-number count of distinct users. Unknown JSON fields are ignored, and
 * null ones are omitted when written.
 */
package com.renririx.sherlock.datamodel.log.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;

/**
 * The number of distinct users on one date.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UniqueUserEntity {

	private Date date;
	/**
	 * Nullable Long: an unset count is dropped from the output instead of appearing as 0.
	 */
	private Long count;

	public UniqueUserEntity() {
	}

	public UniqueUserEntity(Date date, Long count) {
		this.date = date;
		this.count = count;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}

}
