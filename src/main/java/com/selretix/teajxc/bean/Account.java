/*
 * Carries a single account name, readable but with no setter.
 */
package com.selretix.teajxc.bean;

public class Account {
    private String account_name;

    public String getAccount_name() {
        return account_name;
    }
}
