/*
 * Sets up a pie chart: both constructors set chart type pie and default pie options, and one also
 * sets a title. paintChart matches series names exactly. rename, reAssignXName and reAssignXColor
 * look up the lowercased name and skip entries with no mapping, so their maps need lowercase keys.
 */
package com.renririx.highchart;

import java.util.Map;

public class PieChartData extends ChartData{

    public PieChartData(){
        this.plotOptions = new ChartData.PlotOption();
        this.plotOptions.pie = new ChartData.PlotOption.Pie();
        this.chart = new ChartData.Chart("pie");
    }

    public PieChartData(String title) {
        this.plotOptions = new ChartData.PlotOption();
        this.plotOptions.pie = new ChartData.PlotOption.Pie();
        this.chart = new ChartData.Chart("pie");
        this.title = new Title(title);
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
     * Looks up the lowercased name, so "Positive" matches the key "positive"; names without a
     * mapping are kept.
     */
    public void rename(Map<String, String> nameMap){
        if(this.series!=null){
            for(ChartData.Serie serie:this.series){
                if(serie.name!=null && nameMap.get(serie.name.toLowerCase())!=null){
                    serie.name=nameMap.get(serie.name.toLowerCase());
                }
            }
        }
    }

    /**
     * Renames the individual slices, that is the data points rather than the series; every series
     * must have a non-null data list.
     */
    public void reAssignXName(Map<String, String> nameMap){
        if(this.series!=null){
            for(ChartData.Serie serie:this.series){
                for(Serie.DataEntity data:serie.data){
                    if(data.name!=null && nameMap.get(data.name.toLowerCase())!=null){
                        data.name=nameMap.get(data.name.toLowerCase());
                    }
                }

            }
        }
    }

    /**
     * Colors each slice by its lowercased name; slices without a mapping keep their current color.
     */
    public void reAssignXColor(Map<String, String> colorMap){
        if(this.series!=null){
            for(ChartData.Serie serie:this.series){
                for(Serie.DataEntity data:serie.data){
                    if(data.name!=null && colorMap.get(data.name.toLowerCase())!=null){
                        data.color=colorMap.get(data.name.toLowerCase());
                    }
                }
            }
        }
    }
}
