/*
 * Holds a chapter id, a section id and a price, as strings.
 */
package com.talranor.demo.models;

public class InterestedPropertiesData {

    public String chapter_id, section_id, price;
}
