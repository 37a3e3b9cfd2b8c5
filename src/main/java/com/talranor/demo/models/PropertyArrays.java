/*
 * Key/value string pair. color starts as an empty string while key and value start null.
 */
package com.talranor.demo.models;

public class PropertyArrays {
    public String key;
    public String value;
    public String color = "";

}
