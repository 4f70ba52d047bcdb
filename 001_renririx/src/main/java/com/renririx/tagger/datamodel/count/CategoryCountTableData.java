/*
 * Carries a Filter plus lists of CountData grouped under string keys. It only stores what it is
 * given, and the constructor keeps the caller's map instance rather than copying it.
 */
package com.renririx.tagger.datamodel.count;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.tagger.datamodel.Filter;

import java.util.HashMap;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class CategoryCountTableData {
	
	private Filter filter;
	private HashMap<String, List<CountData>> data;
	
	public CategoryCountTableData() {
		
	}
	
	public CategoryCountTableData(Filter filter, HashMap<String, List<CountData>> data) {
		this.filter = filter;
		this.data = data;
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public HashMap<String, List<CountData>> getData() {
		return data;
	}

	public void setData(HashMap<String, List<CountData>> data) {
		this.data = data;
	}
}
