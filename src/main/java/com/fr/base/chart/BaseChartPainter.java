package com.fr.base.chart;

import java.io.Serializable;

/**
 * A chart made ready to draw (by BaseChartCollection), kept per session in ChartWebSource for the
 * page's later requests.
 */
public interface BaseChartPainter extends Serializable {
}
