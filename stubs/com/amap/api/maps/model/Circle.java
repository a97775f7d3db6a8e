/* Stand-in for the AMap 3D map SDK (a circle on the map), for running under Robolectric. */
package com.amap.api.maps.model;

import java.util.List;

public final class Circle {

    private final List<Circle> circles;
    private LatLng center;
    private double radius;
    private int fillColor;
    private boolean visible = true;

    /** Made by AMap.addCircle; circles is the map's list, which remove leaves. */
    public Circle(List<Circle> circles, CircleOptions options) {
        this.circles = circles;
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
    }

    public void remove() {
        circles.remove(this);
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    /** Drawing only; not kept. */
    public void setStrokeWidth(float width) {
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Drawing only; not kept. */
    public void setZIndex(float zIndex) {
    }
}
