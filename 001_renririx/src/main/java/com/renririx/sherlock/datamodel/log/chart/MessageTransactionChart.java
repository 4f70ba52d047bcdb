/*
 * Produces a line chart of chat message counts per date and bundles it with the source transaction
 * data and the log filter for JSON transport. The data constructor sets the filter, stores the
 * data and builds the chart from it a single time; setters afterwards only swap fields.
 */
package com.renririx.sherlock.datamodel.log.chart;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.highchart.ChartData;
import com.renririx.highchart.LineChartData;
import com.renririx.sherlock.datamodel.filter.LogFilter;
import com.renririx.sherlock.datamodel.log.data.MessageTransactionData;
import com.renririx.sherlock.datamodel.log.data.MessageTransactionEntity;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude( value = JsonInclude.Include.NON_NULL )
public class MessageTransactionChart extends LogChart{

    private MessageTransactionData messageTransaction;
    private LineChartData lineChart;

    public MessageTransactionChart(){
        super();
    }

    public MessageTransactionChart(LogFilter logFilter, MessageTransactionData messageTransaction) {
        super();
        setLogFilter(logFilter);
        this.messageTransaction = messageTransaction;
        this.lineChart = generateMessageTransactionChart(messageTransaction);
    }

    /**
     * Static, so a chart can be built from transaction data without an instance. Each entity gives
     * one point in iteration order, with the count on y and the date's getTime() value on x for
     * the datetime axis, all in one series named Chat Message. For example, two entities with
     * counts 5 and 8 give a series of two points; a null argument fails with NullPointerException
     * at the loop.
     */
    public static LineChartData generateMessageTransactionChart(MessageTransactionData messageTransaction){
        LineChartData lineChartData = new LineChartData();
        lineChartData.title = new ChartData.Title("Message Transaction");
        lineChartData.yAxis = new ChartData.YAxis(new ChartData.YAxis.Title("Count"));
        lineChartData.xAxis = new ChartData.XAxis("datetime");
        List<ChartData.Serie> serieList = new ArrayList<>();
        List<ChartData.Serie.DataEntity> dataEntities = new ArrayList<>();
        for(MessageTransactionEntity entity: messageTransaction){
            ChartData.Serie.DataEntity dataEntity = new ChartData.Serie.DataEntity();
            dataEntity.y = entity.getCount();
            dataEntity.x = entity.getDate().getTime();
            dataEntities.add(dataEntity);
        }
        ChartData.Serie serie = new ChartData.Serie(dataEntities, "Chat Message");
        serieList.add(serie);
        lineChartData.series = serieList;
        return lineChartData;
    }

    public LineChartData getLineChart() {
        return lineChart;
    }

    public void setLineChart(LineChartData lineChart) {
        this.lineChart = lineChart;
    }

    public MessageTransactionData getMessageTransaction() {
        return messageTransaction;
    }

    /**
     * Leaves lineChart as it was built from the old data.
     */
    public void setMessageTransaction(MessageTransactionData messageTransaction) {
        this.messageTransaction = messageTransaction;
    }
}
