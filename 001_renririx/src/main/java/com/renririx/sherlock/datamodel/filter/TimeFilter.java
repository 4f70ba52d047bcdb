/*
 * Holds a reporting window (since, until) and the bucket size used to split it into aggregate
 * dates. The bucket size is either stored or, when null, derived by calculateGranularity from the
 * window. getPossibleAggregateDate then asks TimeUtility for the bucket dates at that size.
 * Default values are computed against a fixed GMT+7 zone.
 */
package com.renririx.sherlock.datamodel.filter;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.renririx.sherlock.datamodel.utility.TimeUtility;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class TimeFilter {

    /**
     * Shared by all instances; in this class it is used only to read "now" in the default
     * constructor and in TimeFilter(Date).
     */
    private static DateTimeZone timeZone = DateTimeZone.forTimeZone( TimeZone.getTimeZone( "GMT+7" ) );
    private Date since;
    private Date until;
    private Granularity granularity;

    public TimeFilter(){
        // The default window is the last four weeks, bucketed weekly.
        this.since = new DateTime( timeZone ).minusWeeks( 4 ).toDate();
        this.until = new DateTime( timeZone ).toDate();
        granularity = Granularity.weekly;
    }

    public TimeFilter( Date since ){
        this( since, new DateTime( timeZone ).toDate() );
    }

    /**
     * Granularity is fixed here from the span, and later setSince or setUntil calls do not update
     * it.
     */
    public TimeFilter( Date since, Date until ){
        this( since, until, calculateGranularity( since, until ) );
    }

    public TimeFilter( Date since, Date until, Granularity granularity){
        this.since = since;
        this.until = until;
        this.granularity = granularity;
    }

    /**
     * Tries the coarsest size first, using the number of dates TimeUtility interpolates at each
     * size. More than 2 yearly dates gives yearly; otherwise more than 3 monthly gives monthly;
     * otherwise more than 4 weekly gives weekly; otherwise daily.
     */
    public static Granularity calculateGranularity( Date since, Date until ){
        List<Date> yearly = TimeUtility.interpolateDateYearly( since, until );
        if ( yearly.size() > 2 ) return Granularity.yearly;
        List<Date> monthly = TimeUtility.interpolateDateMonthly( since, until );
        if ( monthly.size() > 3 ) return Granularity.monthly;
        List<Date> weekly = TimeUtility.interpolateDateWeekly( since, until );
        if ( weekly.size() > 4 ) return Granularity.weekly;
        return Granularity.daily;
    }

    public Date getSince() {
        return since;
    }

    public void setSince(Date since) {
        this.since = since;
    }

    public Date getUntil() {
        return until;
    }

    public void setUntil(Date until) {
        this.until = until;
    }

    public Granularity getGranularity() {
        // A null only arises from setGranularity(null) or the three-argument constructor; the
        // value is derived on each call and not stored.
        if ( granularity == null ){
            return calculateGranularity(  getSince(), getUntil() );
        } else {
            return granularity;
        }
    }

    @JsonIgnore
    public int getPossibleAggregateSize(){
        return getPossibleAggregateDate().size();
    }

    /**
     * Buckets by getGranularity(), so a null granularity is derived from since and until.
     */
    @JsonIgnore
    public List<Date> getPossibleAggregateDate(){
        Granularity granularity = getGranularity();
        if ( granularity.equals( Granularity.daily ) ) {
            return TimeUtility.interpolateDateDaily( since, until );
        } else if ( granularity.equals( Granularity.weekly ) ) {
            return TimeUtility.interpolateDateWeekly( since, until );
        } else if ( granularity.equals( Granularity.monthly ) ) {
            return TimeUtility.interpolateDateMonthly( since, until );
        } else if ( granularity.equals( Granularity.yearly ) ) {
            return TimeUtility.interpolateDateYearly( since, until );
        } else {
            return null;
        }
    }

    public void setGranularity(Granularity granularity) {
        this.granularity = granularity;
    }
}
