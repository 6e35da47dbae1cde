/*
 * Holds one address row of the search and recent lists as a plain bean: the address text with its
 * latitude and longitude. The values start at null and 0.0 until the setters fill them, and
 * nothing checks them.
 */
package com.welberio.roader.helpers;

/** One address row of the search and recent lists. */
public class ListItem {

    private String searchAddr;
    private double searchLat;
    private double searchLng;

    public String getSearchAddr() { return searchAddr; }
    public void setSearchAddr(String searchAddr) { this.searchAddr = searchAddr; }
    public double getSearchLat() { return searchLat; }
    public void setSearchLat(double searchLat) { this.searchLat = searchLat; }
    public double getSearchLng() { return searchLng; }
    public void setSearchLng(double searchLng) { this.searchLng = searchLng; }
}
