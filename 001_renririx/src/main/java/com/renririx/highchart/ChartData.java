/*
 * Models a Highcharts chart configuration as public fields that Jackson serializes, with null
 * members left out through NON_NULL on most classes. Nested classes mirror the chart, title, axis,
 * plot option and series objects, and the option constructors fill in defaults, such as hidden
 * markers for lines or a pointer cursor for pies. Serie has factories that turn count entities
 * into x/y points. The plotOptions and xAxis getters adjust the stored objects for line charts
 * with very few points, so those fields must be read through the getters for the adjustments to
 * apply.
 */
package com.renririx.highchart;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.renririx.tagger.datamodel.chart.ChartDataCountEntity;
import com.renririx.tagger.datamodel.chart.SentimentChartDataCountEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChartData {
    public Chart chart;
    public Title title;
    public YAxis yAxis;
    public XAxis xAxis;
    public PlotOption plotOptions;
    /**
     * getPlotOptions and getxAxis stream over this list for line charts, so it must be set before
     * they are called on one.
     */
    public List<Serie> series;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class XAxis {
        public String type;
        public List<String> categories;
        public Label labels;

        public static class Label {
            public String format;

            public Label() {

            }

            public Label(String format) {
                this.format = format;
            }
        }

        public XAxis() {
        }

        public XAxis(String type) {
            this.type = type;
        }
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class YAxis {
        public Title title;
        public Boolean opposite;
        public Boolean allowDecimals; // Highcharts allowDecimals: whether this axis' ticks may show decimals

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class Title {
            public String text;

            public Title() {

            }

            public Title(String text) {
                this.text = text;
            }
        }

        /**
         * Only this constructor sets allowDecimals, to false, which keeps ticks to whole numbers;
         * the other constructors leave it null, so NON_NULL drops it from the JSON.
         */
        public YAxis() {
            allowDecimals=false;
        }

        public YAxis(Title title) {
            this.title = title;
        }

        public YAxis(Title title, Boolean opposite) {
            this.title = title;
            this.opposite = opposite;
        }
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Serie {
        public List<DataEntity> data;
        public String name;
        public String color;
        public String type;
        public String size;
        public String innerSize;
        /**
         * Index into the yAxis list of a multiple-axis chart; MultipleAxisChartData sets it to the
         * position of the source chart's axis.
         */
        public Integer yAxis;

        /**
         * Keys are lowercase sentiment names, matched against the lowercased series name in
         * withDataSentimentCountEntities; the map is wrapped as unmodifiable.
         */
        private static final Map<String, String> sentimentColorMap;
        static {
            Map<String, String> aMap = new HashMap<>();
            aMap.put("positive", "#55ACDD");
            aMap.put("negative", "#FF124F");
            aMap.put("neutral", "#FEC85E");
            aMap.put("slightly positive", "#54DDCE");
            aMap.put("slightly negative", "#FF6E11");

            sentimentColorMap = Collections.unmodifiableMap(aMap);
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class DataEntity {
            public Object x;
            public Object y;
            public String name;
            public String color;
        }

        public Serie() {
        }

        public Serie(List<DataEntity> data, String name) {
            this.data = data;
            this.name = name;
        }

        public Serie(List<DataEntity> data, String name, String type) {
            this.data = data;
            this.name = name;
            this.type = type;
        }

        public Serie(List<DataEntity> data, String name, Integer yAxis) {
            this.data = data;
            this.name = name;
            this.yAxis = yAxis;
        }

        /**
         * Builds one point per entity in list order, x from the entity's date and y from its
         * count, and names the series "Traffic". An empty list gives a series with no points, and
         * the color stays null.
         */
        public static Serie withDataCountEntities(List<ChartDataCountEntity> dataCountEntities) {
            List<DataEntity> data = new ArrayList<>();

            for (ChartDataCountEntity chartDataCountEntity : dataCountEntities) {
                DataEntity dataEntity = new DataEntity();
                dataEntity.x = chartDataCountEntity.getUnixTimeDate().getTime();
                dataEntity.y = chartDataCountEntity.getCount();

                data.add(dataEntity);
            }

            return new Serie(data, "Traffic");
        }

        /**
         * Maps points the same way as withDataCountEntities and names the series after the
         * sentiment type. The color is looked up case-insensitively, so "Positive" gets the
         * positive color, while an unknown type leaves the color null and out of the JSON.
         */
        public static Serie withDataSentimentCountEntities(String sentimentType, List<SentimentChartDataCountEntity> dataCountEntities) {
            List<DataEntity> data = new ArrayList<>();

            for (SentimentChartDataCountEntity chartDataCountEntity : dataCountEntities) {
                DataEntity dataEntity = new DataEntity();
                dataEntity.x = chartDataCountEntity.getUnixTimeDate().getTime();
                dataEntity.y = chartDataCountEntity.getCount();

                data.add(dataEntity);
            }

            Serie serie = new Serie(data, sentimentType);
            if(sentimentColorMap.containsKey(sentimentType.toLowerCase()))
                serie.color = sentimentColorMap.get(sentimentType.toLowerCase());

            return serie;
        }
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class PlotOption {
        public Pie pie;
        public Line line;
        public Line spline; // for curve line
        public Series series;
        public Column column;

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class Pie {

            public Boolean shadow;
            public Boolean allowPointSelect;
            public String cursor;
            public Integer minSize;
            public List<String> center;
            public DataLabel dataLabels;

            public static class DataLabel {
                public Boolean enabled;
                public String color;

                public DataLabel() {
                    enabled = true;
                    color = "#333";
                }

                public DataLabel(Boolean enabled, String color) {
                    this.enabled = enabled;
                    this.color = color;
                }
            }

            /**
             * Defaults: no shadow, selectable slices with a pointer cursor, minimum size 80, an
             * empty center list and data labels shown in #333.
             */
            public Pie() {
                shadow = false;
                allowPointSelect = true;
                cursor = "pointer";
                minSize = 80;
                center = new ArrayList<>();
                dataLabels = new DataLabel();
            }
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class Line {
            public Integer turboThreshold;
            public String linecap;
            public MarkerOption marker;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            public static class MarkerOption {
                public Boolean enabled;

                public MarkerOption() {
                }

                public MarkerOption(Boolean enabled) {
                    this.enabled = enabled;
                }
            }

            /**
             * Defaults used for both line and spline: turboThreshold 0, linecap "none" and markers
             * off; getPlotOptions switches markers on and clears linecap when a series has one
             * point.
             */
            public Line() {
                this.turboThreshold = 0;
                this.linecap = "none";
                this.marker = new MarkerOption(false);
            }
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class Series {
            public Integer turboThreshold;
            public Series() {
                this.turboThreshold = 0;
            }
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class LineWithCap {
            public String linecap;
            public MarkerOption marker;

            @JsonInclude(JsonInclude.Include.NON_NULL)
            public static class MarkerOption {
                public Boolean enabled;

                public MarkerOption() {
                }

                public MarkerOption(Boolean enabled) {
                    this.enabled = enabled;
                }
            }

            /**
             * Unlike Line, turns markers on by default and leaves linecap null, so linecap is
             * omitted.
             */
            public LineWithCap() {
                marker = new MarkerOption(true);
            }
        }

        @JsonInclude(JsonInclude.Include.NON_NULL)
        public static class Column {
            public String stacking;
            public Column() {
                this.stacking = "normal";
            }
        }
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Chart {
        public String type;

        public Chart() {

        }

        public Chart(String type) {
            this.type = type;
        }
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Title {
        public String text;

        public Title() {

        }

        public Title(String text) {
            this.text = text;
        }
    }


    /**
     * Mutates and returns the stored options. On a line chart where at least one series holds
     * exactly one point, it clears linecap and enables markers on both line and spline, so that
     * lone point shows as a marker; a series with null data counts as size 0. This requires chart,
     * series, line and spline to be set, as LineChartData provides. The change stays in place on
     * later calls even if points are added.
     */
    public PlotOption getPlotOptions() {
        if (this.plotOptions != null) {
            if (this.chart.type.equalsIgnoreCase("line")) {
                boolean containsOneSize = this.series.stream().map(serie -> {
                    if (serie.data != null) {
                        return serie.data.size();
                    } else {
                        return 0;
                    }
                })
                        .anyMatch(size -> size == 1);
                if (containsOneSize) {
                    this.plotOptions.line.linecap = null;
                    this.plotOptions.line.marker.enabled = true;
                    this.plotOptions.spline.linecap = null;
                    this.plotOptions.spline.marker.enabled = true;

                }
            }
            return this.plotOptions;
        } else {
            return null;
        }
    }

    /**
     * On a line chart with a datetime x axis where no series has more than one point, including an
     * empty series list, sets the labels to month abbreviation and two-digit year. Like
     * getPlotOptions, it changes the stored axis and needs chart and series set.
     */
    public XAxis getxAxis() {
        if (this.xAxis != null) {
            if (this.chart.type.equalsIgnoreCase("line") && "datetime".equalsIgnoreCase(this.xAxis.type)) {
                boolean containsMoreThanOneSize = this.series.stream().map(serie -> {
                    if (serie.data != null) {
                        return serie.data.size();
                    } else {
                        return 0;
                    }
                })
                        .anyMatch(size -> size > 1);
                if (!containsMoreThanOneSize) {
                    this.xAxis.labels = new XAxis.Label("{value:%b %y}");

                }
            }
            return xAxis;
        } else {
            return null;
        }
    }
}
