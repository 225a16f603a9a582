package com.solrito.earaction.interpolatedFrequencyGraph;

import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.WebView;

import com.solrito.api.charts.abstractChart.WebViewClientExtension;
import com.solrito.api.charts.linechart.LineChartSeriesConfiguration;
import com.solrito.api.charts.linechart.LineChartSeriesLineOptions;
import com.solrito.api.charts.linechart.LineChartWebViewAdapter;
import com.solrito.earaction.model.FrequencyVolumeTable;

import java.util.ArrayList;

import org.apache.commons.math.ArgumentOutsideDomainException;
import org.apache.commons.math.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math.analysis.polynomials.PolynomialSplineFunction;

/**
 * Frequency Volume Chart which shows the volumes of a side as optional bars
 * and as an interpolated spline curve, capped at the maximum dB value.
 */
public class InterpolatedFrequencyGraph {

    /**
     * The x axis gives each frequency 2 units, so it spans 0 to amountFrequencies*2-1.
     */
    private static final int amountFrequencies = FrequencyVolumeTable.Frequencies.values().length;
    private static final int interpolateCurvePointAmount = 50;
    /**
     * Curve sampling step. For example, with 10 frequencies it is 20/50 = 0.4. The float cast
     * keeps the division from truncating.
     */
    private static final double interpolateCurveStepSize = (amountFrequencies * 2) / (float) interpolateCurvePointAmount;

    private final ArrayList<LineChartSeriesConfiguration> config;
    private final ArrayList<LineChartSeriesConfiguration> customConfig;
    private final ArrayList<LineChartSeriesConfiguration> graphConfig;
    private final LineChartWebViewAdapter adapter;

    private final int maxDb;

    /**
     * Constructor
     *
     * @param dialog  optional a wait dialog to show loading state while the graphic is prerendered
     */
    public InterpolatedFrequencyGraph(WebView webView, ProgressDialog dialog, int graphJSPath, int dataMethod, Context context, int maxScale) {
        config = new ArrayList<>();
        customConfig = new ArrayList<>();
        graphConfig = new ArrayList<>();
        adapter = new LineChartWebViewAdapter(webView, context.getString(graphJSPath),
                context.getString(dataMethod), dialog, "scaleGraph", 300);
        // The first extra parameter of the data method is always maxDb. See
        // setExtraParametersOfDataMethod.
        adapter.dataMethodHasExtraParameters(maxScale);
        this.maxDb = maxScale;
    }

    public InterpolatedFrequencyGraph(WebView webView, ProgressDialog dialog, int graphJSPath, int dataMethod, Context context) {
        // Without maxScale, volumes are capped at 100.
        this(webView, dialog, graphJSPath, dataMethod, context, 100);
    }

    public void setWebViewClientExtension(WebViewClientExtension extension) {
        this.adapter.setWebViewClientExtension(extension);
    }

    private double[] calculateBarCoordinate(FrequencyVolumeTable.Frequencies frequency, int volume) {
        // Volumes are capped at maxDb only; there is no lower bound. A bar sits at x = 2*ordinal,
        // so ordinal 3 gives 6.
        if (volume > this.maxDb) volume = this.maxDb;
        double xValue = frequency.ordinal() * 2;
        double yValue = volume;
        double[] point = {xValue, yValue};
        return point;
    }

    /**
     * Calculates the control point of the curve for the frequency
     */
    private double[] calculateCurveControllPointCoordinate(FrequencyVolumeTable.Frequencies frequency, int volume) {
        if (volume > this.maxDb) volume = this.maxDb;
        // Control points sit 0.5 right of their bar's x, so ordinal 3 gives 6.5.
        double xValue = (frequency.ordinal() * 2) + 0.5;
        double yValue = volume;
        double[] point = {xValue, yValue};
        return point;
    }

    private void addSplinePoint(ArrayList<double[]> list, int index, double[] splinePoint) {
        // A point whose capped volume equals the escape value is skipped, and the list index is
        // left as is.
        if (splinePoint[1] != FrequencyVolumeTable.VOLUME_ESCAPE_VALUE)
            list.add(index, splinePoint);
    }

    private void addSplinePoint(ArrayList<double[]> list, double[] splinePoint) {
        if (splinePoint[1] != FrequencyVolumeTable.VOLUME_ESCAPE_VALUE)
            list.add(splinePoint);
    }

    /**
     * Adds gui plot configuration and calculates the interpolated values
     */
    public void addPlotDataForSide(FrequencyVolumeTable table,
                                   FrequencyVolumeTable.Side side,
                                   String colorBars,
                                   String colorCurve,
                                   int tresholdValue,
                                   String tresholdColor,
                                   boolean addBarChart) {
        ArrayList<double[]> dataPoints = new ArrayList<>();

        // Add Curve Controll Points
        for (int i = 0; i < amountFrequencies; i++) {
            FrequencyVolumeTable.Frequencies frequency = FrequencyVolumeTable.Frequencies.values()[i];
            double[] curveControllPoint = calculateCurveControllPointCoordinate(frequency, table.getVolume(frequency, side));
            // if volume is escape value do not display this data point
            addSplinePoint(dataPoints, curveControllPoint);
        }

        // Add RectangleBars
        if (addBarChart) {
            // Extra end knots reuse the first and last volumes. Moved by 0.5 outwards, they land
            // at x = 0 and x = 2*n-1, so the spline covers the whole axis. If the edge volume is
            // the escape value, that knot is skipped too.
            double[] splinePointStart = calculateCurveControllPointCoordinate(FrequencyVolumeTable.Frequencies.values()[0], table.getVolume(FrequencyVolumeTable.Frequencies.values()[0], side));
            double[] splinePointEnd = calculateCurveControllPointCoordinate(FrequencyVolumeTable.Frequencies.values()[amountFrequencies - 1], table.getVolume(FrequencyVolumeTable.Frequencies.values()[amountFrequencies - 1], side));
            // half the width of a single bar
            double barRectangleWidth = 0.5;
            // move the two border spline points outwards so the curve spans the same width as the bars
            splinePointStart[0] = splinePointStart[0] - barRectangleWidth;
            splinePointEnd[0] = splinePointEnd[0] + barRectangleWidth;
            // add the border spline points to the spline point array
            addSplinePoint(dataPoints, 0, splinePointStart);
            // Index dataPoints.size() appends the knot after all the control points.
            addSplinePoint(dataPoints, dataPoints.size(), splinePointEnd);

            // Bar Chart
            double[][] barPoints = new double[amountFrequencies][2];

            // Unlike the curve, the bars keep escape-valued volumes, capped at maxDb only.
            for (int i = 0; i < amountFrequencies; i++) {
                FrequencyVolumeTable.Frequencies frequency = FrequencyVolumeTable.Frequencies.values()[i];
                int volume = table.getVolume(frequency, side);
                barPoints[i] = calculateBarCoordinate(frequency, volume);
            }

            config.add(new LineChartSeriesConfiguration(barPoints, "", colorBars, 0, null, new LineChartSeriesLineOptions[]{LineChartSeriesLineOptions.Bars}));
        }

        // The spline needs at least 3 knots. With fewer, no curve series is added.
        if (dataPoints.size() > 2) {
            double[] splinePointsX = new double[dataPoints.size()];
            double[] splinePointsY = new double[dataPoints.size()];

            for (int i = 0; i < splinePointsX.length; i++) {
                double[] point = dataPoints.get(i);
                splinePointsX[i] = point[0];
                splinePointsY[i] = point[1];
            }

            addInterpolatedCurve(splinePointsX, splinePointsY, colorCurve, tresholdValue, tresholdColor);
        }
    }

    public void addInterpolatedCurve(double[] splinePointsX, double[] splinePointsY, String colorCurve, int tresholdValue, String tresholdColor, LineChartSeriesLineOptions... options) {
        // Curve Configuration

        SplineInterpolator splineInterpolator = new SplineInterpolator();
        PolynomialSplineFunction polynomialSplineFunction = splineInterpolator.interpolate(splinePointsX, splinePointsY);

        ArrayList<double[]> interpolatedCurveCoordinate = new ArrayList<>();

        // Samples outside the knot range throw and are dropped. Without bars the first knot is at
        // 0.5, so sample 0 is lost.
        for (double point = 0; point <= (amountFrequencies * 2) - 1; point = point + interpolateCurveStepSize) {
            // if an exception will be thrown does not add the point to the Point Array
            try {
                double[] coordinate = {point, polynomialSplineFunction.value(point)};
                interpolatedCurveCoordinate.add(coordinate);
            } catch (ArgumentOutsideDomainException e) {
            }
        }
        // add end of curve
        double point = (amountFrequencies * 2) - 1;
        // if an exception will be thrown does not add the point to the Point Array
        try {
            // The end is added on its own because the float steps may stop short of it. Without
            // bars the last knot is 2*n-1.5, so this point is out of range and dropped.
            double[] coordinate = {point, polynomialSplineFunction.value(point)};
            interpolatedCurveCoordinate.add(coordinate);
        } catch (ArgumentOutsideDomainException e) {
        }

        // Series are appended, so repeated calls add curves until clearPlotData.
        config.add(new LineChartSeriesConfiguration(interpolatedCurveCoordinate.toArray(new double[interpolatedCurveCoordinate.size()][2]), "", colorCurve, tresholdValue, tresholdColor, options));
    }

    /**
     * Resets the plot configuration
     */
    public void clearPlotData() {
        // Only the plot series are removed; customConfig is kept.
        config.clear();
    }

    /**
     * Updates the WebView with new configuration
     */
    public void updateView() {
        // The adapter receives the plot series first, then the custom ones. graphConfig is rebuilt
        // on every call.
        graphConfig.clear();
        graphConfig.addAll(config);
        graphConfig.addAll(customConfig);
        adapter.setData(graphConfig);
    }

    public ArrayList<LineChartSeriesConfiguration> getCustomConfig() {
        // Returns the live list. Changes show on the next updateView.
        return customConfig;
    }

    /**
     * Set Extra Parameters for DataMethod. Can be beneficial
     * if you want to adapt View Data for example because of changing configuration
     */
    public void setExtraParametersOfDataMethod(Object... _params) {
        // Null params sends maxDb alone. ("a", 2) sends [maxDb, "a", 2].
        int lenght = 0;
        if (_params != null)
            lenght = _params.length;
        Object[] params = new Object[lenght + 1];
        // first element must be maxDb Value
        params[0] = this.maxDb;
        for (int i = 0; i < lenght; i++) {
            params[i + 1] = _params[i];
        }
        adapter.dataMethodHasExtraParameters(params);
    }
}
