/*
 * Wraps a TimeFilter for JSON exchange, ignoring unknown properties and leaving out null ones on
 * output. Every constructor funnels into the three-argument one, which takes epoch milliseconds.
 */
package com.renririx.sherlock.datamodel.filter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Date;

@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LogFilter {

    private TimeFilter time;

    public LogFilter() {
        this( null, null, null );
    }

    public LogFilter(Long since) {
        this( since, null, null );
    }

    public LogFilter(Long since, Long until) {
        this( since, until, null );
    }

    /**
     * Starts from TimeFilter's default window and weekly granularity, then overrides only the
     * non-null arguments. Granularity is not recomputed, so LogFilter(since) stays weekly even for
     * a span of years.
     */
    public LogFilter(Long since, Long until, Granularity granularity) {
        TimeFilter timeFilter = new TimeFilter();
        if ( since != null ) {
            timeFilter.setSince( new Date( since ) );
        }
        if ( until != null ) {
            timeFilter.setUntil( new Date( until ) );
        }
        if ( granularity != null ) {
            timeFilter.setGranularity( granularity );
        }
        time = timeFilter;
    }

    public TimeFilter getTime() {
        return time;
    }

    public void setTime(TimeFilter time) {
        this.time = time;
    }

    /**
     * Both delegate to Object, so two filters holding equal times are unequal unless they are the
     * same instance.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals( obj );
    }
}
