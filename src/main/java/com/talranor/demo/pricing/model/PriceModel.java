/*
 * Plain holder for a price, its type and subscription type, all strings.
 */
package com.talranor.demo.pricing.model;

public class PriceModel {

    public String price;
    public String type;
    public String subscriptionType;

}
