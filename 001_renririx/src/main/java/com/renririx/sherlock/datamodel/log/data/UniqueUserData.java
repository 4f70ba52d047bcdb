/*
 * A list of per-date user counts that Jackson can serialise. The map constructor appends one
 * UniqueUserEntity per date and count pair, in map iteration order.
 */
package com.renririx.sherlock.datamodel.log.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class UniqueUserData extends ArrayList<UniqueUserEntity> {

	public UniqueUserData() {
	}

	public UniqueUserData(Map<? extends Date, ? extends Long> map) {
		// An empty map gives an empty list. A HashMap gives no fixed date order.
		map.forEach((date, count) -> this.add(new UniqueUserEntity(date, count)));
	}

}
