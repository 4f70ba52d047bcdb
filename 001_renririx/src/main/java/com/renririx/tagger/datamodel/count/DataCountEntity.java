/*
 * A plain Jackson bean pairing a date with a count. Unknown JSON properties are ignored when
 * reading, and null fields are left out when writing, so an entity built with the no-argument
 * constructor writes an empty object.
 */
package com.renririx.tagger.datamodel.count;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;

/**
 * A count for one period, such as one day.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataCountEntity {

	private Date createdAt;
	private Long count;

	public DataCountEntity() {
	}

	public DataCountEntity(Date createdAt, Long count) {
		this.createdAt = createdAt;
		this.count = count;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}

}
