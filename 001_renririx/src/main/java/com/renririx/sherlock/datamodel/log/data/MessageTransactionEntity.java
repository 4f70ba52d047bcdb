/*
 * Pairs a date with a whole-number count of messages. JSON reading ignores unknown fields, and
 * writing omits null ones.
 */
package com.renririx.sherlock.datamodel.log.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;

/**
 * The number of messages on one date.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MessageTransactionEntity {

	private Date date;
	/**
	 * A Long wrapper, so an unset count stays null and is left out of the JSON rather than written
	 * as 0.
	 */
	private Long count;

	public MessageTransactionEntity() {
	}

	public MessageTransactionEntity(Date date, Long count) {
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
