/*
 * Time step values that a Filter can carry; all constants are lower case.
 */
package com.renririx.tagger.datamodel;

public enum Granularity {
	
	minutely,
	hourly,
	daily,
	monthly

}
