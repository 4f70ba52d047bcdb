/*
 * Base class for the log charts, holding the LogFilter each chart was built with. Its Jackson
 * annotations skip unknown properties on reading and omit null fields on writing.
 */
package com.renririx.sherlock.datamodel.log.chart;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.sherlock.datamodel.filter.LogFilter;

@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude( value = JsonInclude.Include.NON_NULL )
public class LogChart {
    private LogFilter logFilter;

    public LogChart(){
        super();
    }

    public LogChart(LogFilter logFilter) {
        this.logFilter = logFilter;
    }

    public LogFilter getLogFilter() {
        return logFilter;
    }

    public void setLogFilter(LogFilter logFilter) {
        this.logFilter = logFilter;
    }
}
