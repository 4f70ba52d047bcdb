/*
 * A list of per-date average entries that Jackson can serialise, ignoring unknown properties and
 * leaving out nulls. The map constructor adds one AvgMessagePerUserEntity per date and value pair,
 * in the map's iteration order.
 */
package com.renririx.sherlock.datamodel.log.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AvgMessagePerUserData extends ArrayList<AvgMessagePerUserEntity> {

	public AvgMessagePerUserData() {
	}

	public AvgMessagePerUserData(Map<? extends Date, ? extends Double> map) {
		// The map's iteration order becomes the list order, so a sorted map such as a TreeMap
		// gives entries in date order.
		map.forEach((date, count) -> this.add(new AvgMessagePerUserEntity(date, count)));
	}

}
