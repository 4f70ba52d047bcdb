/*
 * Bucket sizes for time aggregation, from finest (daily) to coarsest (yearly).
 */
package com.renririx.sherlock.datamodel.filter;

public enum Granularity {

    daily, weekly, monthly, yearly
}
