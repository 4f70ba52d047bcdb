/*
 * Sets up a column chart: the constructor sets chart type column with normal stacking. It has the
 * same name-based recolor, rename and reorder helpers as LineChartData.
 */
package com.renririx.highchart;

import java.util.Map;

public class VerticalBarChartData extends ChartData{

    public VerticalBarChartData(){
        this.chart = new Chart("column");
        this.plotOptions = new ChartData.PlotOption();
        this.plotOptions.column = new ChartData.PlotOption.Column();
    }

    /**
     * Exact-name lookup; a series whose name is missing from the map gets a null color.
     */
    public void paintChart(Map<String, String> nameColorMap) {
        if(this.series!=null){
            for(ChartData.Serie serie:this.series){
                if(serie.name!=null){
                    serie.color=nameColorMap.get(serie.name);
                }
            }
        }
    }

    /**
     * Unmapped names become null rather than being kept, unlike PieChartData.rename, which also
     * lowercases the lookup key.
     */
    public void rename(Map<String, String> nameMap){
        if(this.series!=null){
            for(ChartData.Serie serie:this.series){
                if(serie.name!=null){
                    serie.name=nameMap.get(serie.name);
                }
            }
        }
    }

    /**
     * Orders by the map's values, with unmapped names ranked at map size plus one: for {x=1},
     * series y, x become x, y.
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
