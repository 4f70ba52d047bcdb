/*
 * Pairs a word with how many times it occurs, both nullable. Unknown JSON fields are ignored on
 * read, and null ones are omitted on write.
 */
package com.renririx.sherlock.datamodel.log.data;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * How often one word occurs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WordCountEntity {

	private String word;
	private Long count;

	public WordCountEntity() {
	}

	/**
	 * Neither argument is checked, so a null or empty word is kept.
	 */
	public WordCountEntity(String word, Long count) {
		this.word = word;
		this.count = count;
	}

	public String getWord() {
		return word;
	}

	public void setWord(String word) {
		this.word = word;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}

}
