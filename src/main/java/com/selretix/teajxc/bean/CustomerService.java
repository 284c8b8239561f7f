/*
 * Read-only record pairing an item with its description, price and contact; unlike the other beans
 * it is not Serializable.
 */
package com.selretix.teajxc.bean;

import java.math.BigDecimal;

public class CustomerService {
    private String item;
    private String description;
    private BigDecimal price;
    private String contact;

    public String getItem() {
        return item;
    }

    public String getDescription() {
        return description;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public String getContact() {
        return contact;
    }
}
