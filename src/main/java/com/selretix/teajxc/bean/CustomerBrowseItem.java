/*
 * Holds one customer's phone, name, last purchase time and total spend, with no accessors.
 */
package com.selretix.teajxc.bean;

import java.math.BigDecimal;
import java.sql.Timestamp;

public class CustomerBrowseItem {
    String         customer_phone;
    String         customer_name;
    Timestamp      last_buy_time;
    BigDecimal     total_buy_money;
}
