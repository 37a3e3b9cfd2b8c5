/*
 * Holds three public strings: active, sa and pending; each starts null.
 */
package com.talranor.demo.models;

public class PropertyStatus {
    public String active;
    public String sa;
    public String pending;
}
