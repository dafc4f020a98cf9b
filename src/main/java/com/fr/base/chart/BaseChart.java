package com.fr.base.chart;

import com.fr.stable.xml.XMLable;

/**
 * One chart definition of a chart collection (BaseChartCollection), saved with the template.
 */
public interface BaseChart extends XMLable {
}
