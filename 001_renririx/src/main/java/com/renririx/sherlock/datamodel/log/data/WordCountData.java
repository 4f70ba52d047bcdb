/*
 * A list of word and count pairs that Jackson can serialise. The map constructor appends one
 * WordCountEntity per map entry, in the map's iteration order.
 */
package com.renririx.sherlock.datamodel.log.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WordCountData extends ArrayList<WordCountEntity> {

	public WordCountData() {
	}

	public WordCountData(Map<? extends String, ? extends Long> map) {
		map.forEach((word, count) -> this.add(new WordCountEntity(word, count)));
	}

}
