/*
 * Holds an id, a name and a cost_price string, set once by the constructor and never changed
 * afterwards, since there are no setters.
 */
package com.bellevex.juniorstrong.bean;

public class RaceOrderBean {
    private String id;
    private String name;
    private String cost_price;

    public RaceOrderBean(String id, String name, String cost_price) {
        this.id = id;
        this.name = name;
        this.cost_price = cost_price;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getCost_price() { return cost_price; }
}
