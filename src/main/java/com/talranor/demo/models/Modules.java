/*
 * Holds one public string, idx_real_estate_api; it is null until assigned.
 */
package com.talranor.demo.models;

public class Modules {
    public String idx_real_estate_api;
}
