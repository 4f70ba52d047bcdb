/*
 * Groups a list of intention and count pairs under one date, so that each element of
 * IntentionStackData holds one date's breakdown.
 */
package com.renririx.sherlock.datamodel.log.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IntentionStackEntity {

	private Date date;
	private List<IntentionSegmentEntity> intentions;

	public IntentionStackEntity() {
	}

	/**
	 * The list reference is stored as given, not copied. Later changes to the caller's list
	 * therefore show up in this entity.
	 */
	public IntentionStackEntity(Date date, List<IntentionSegmentEntity> intentions) {
		this.date = date;
		this.intentions = intentions;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public List<IntentionSegmentEntity> getIntentions() {
		return intentions;
	}

	public void setIntentions(List<IntentionSegmentEntity> intentions) {
		this.intentions = intentions;
	}

}
