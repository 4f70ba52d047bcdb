/*
 * A list of intention-name and count pairs that Jackson can serialise. The map constructor turns
 * each map entry into one IntentionSegmentEntity, appended in the map's iteration order.
 */
package com.renririx.sherlock.datamodel.log.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class IntentionSegmentData extends ArrayList<IntentionSegmentEntity> {

	public IntentionSegmentData() {
	}

	public IntentionSegmentData(Map<? extends String, ? extends Long> map) {
		// Each key becomes the entity's intention and each value its count. An empty map leaves
		// the list empty.
		map.forEach((intentionName, count) -> {
			this.add(new IntentionSegmentEntity(intentionName, count));
		});
	}

}
