/*
 * Sets up a line chart: the constructor sets chart type line and creates line, spline and series
 * plot options, which the inherited getPlotOptions needs in order to adjust line and spline. The
 * helpers then recolor, rename or reorder the series by their names.
 */
package com.renririx.highchart;

import java.util.Map;

public class LineChartData extends ChartData{

    public LineChartData(){
        this.chart = new ChartData.Chart("line");
        this.plotOptions = new ChartData.PlotOption();
        this.plotOptions.line = new ChartData.PlotOption.Line();
        this.plotOptions.spline = new ChartData.PlotOption.Line();
        this.plotOptions.series = new ChartData.PlotOption.Series();
    }

    /**
     * Looks names up exactly; a series whose name is missing from the map gets a null color, which
     * drops color from its JSON.
     */
    public void paintChart(Map<String, String> nameColorMap){
        if(this.series!=null){
            for(ChartData.Serie serie:this.series){
                if(serie.name!=null){
                    serie.color=nameColorMap.get(serie.name);
                }
            }
        }
    }

    /**
     * A name missing from the map becomes null, so the map has to cover every series name for all
     * of them to keep a name.
     */
    public void rename(Map<String, String> nameMap) {
        if(this.series!=null){
            for(ChartData.Serie serie:this.series){
                if(serie.name!=null){
                    serie.name=nameMap.get(serie.name);
                }
            }
        }
    }

    /**
     * Names absent from the map rank as map size plus one: with {a=1, b=2}, series c, b, a sort to
     * a, b, c. List.sort is stable, so unmapped series keep their relative order.
     */
    public void sortChartSeries(Map<String, Integer> orderMap) {
        if(this.series!=null){
            this.series.sort((o1, o2) -> {
                Integer o1Order = orderMap.containsKey(o1.name)?orderMap.get(o1.name):Integer.valueOf(orderMap.size()+1);
                Integer o2Order = orderMap.containsKey(o2.name)?orderMap.get(o2.name):Integer.valueOf(orderMap.size()+1);

                return o1Order.compareTo(o2Order);
            });
        }
    }
}
