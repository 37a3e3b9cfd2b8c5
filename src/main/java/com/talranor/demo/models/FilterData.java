/*
 * Holds filter choices: maximum price and square as strings, counts and ids as ints, and a sort.
 */
package com.talranor.demo.models;

public class FilterData {
    public String price_max, square_max;
    public int no_of_beds, no_of_baths, property_status, property_type;
    public SortData property_sort;
}
