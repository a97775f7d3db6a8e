/*
 * Chart class with no members of its own; it only extends AbstractDemoChart.
 */
package com.pridanor.together.view;

public class AverageTemperatureChart extends AbstractDemoChart {
}
