/*
 * Empty abstract base implementing IDemoChart, extended by AverageTemperatureChart.
 */
package com.pridanor.together.view;

public abstract class AbstractDemoChart implements IDemoChart {
}
