package com.renririx.tagger.datamodel.count;

import java.util.Date;

/**
 * A sentiment count for one period; the sentiment is the key it is listed under.
 */
public class SentimentDataCountEntity extends DataCountEntity {

	public SentimentDataCountEntity() {
	}

	public SentimentDataCountEntity(Date createdAt, Long count) {
		super(createdAt, count);
	}
}
