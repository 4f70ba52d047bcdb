/*
 * A plain bean pairing an intention name with a count. The intention-count maps turned into lists
 * fill it, and IntentionStackEntity groups a list of them under one date.
 */
package com.renririx.sherlock.datamodel.log.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IntentionSegmentEntity {

	private String intention;
	private Long count;

	public IntentionSegmentEntity() {
	}

	/**
	 * The intention and count are stored as given, so either may be null. The NON_NULL rule then
	 * leaves a null field out of the JSON.
	 */
	public IntentionSegmentEntity(String intention, Long count) {
		this.intention = intention;
		this.count = count;
	}

	public String getIntention() {
		return intention;
	}

	public void setIntention(String intention) {
		this.intention = intention;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}
}
