/*
 * A list of per-date message counts that Jackson can serialise. The map constructor adds one
 * MessageTransactionEntity per date and count pair, in the map's iteration order.
 */
package com.renririx.sherlock.datamodel.log.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MessageTransactionData extends ArrayList<MessageTransactionEntity> {

	public MessageTransactionData() {
	}

	public MessageTransactionData(Map<? extends Date, ? extends Long> map) {
		// The list order follows the map's iteration order. For example, a TreeMap yields
		// ascending dates.
		map.forEach((date, count) -> this.add(new MessageTransactionEntity(date, count)));

	}
}
