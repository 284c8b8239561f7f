/*
 * Serializable, read-only record of an account and its owning user. Every field has a getter and
 * none has a setter, so values arrive only through code that writes fields directly, such as Java
 * deserialization.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;

public class AccountAvailable implements Serializable {
    private Long account_id;
    private Long user_id;
    private String user_phone;
    private String account_name;
    /**
     * A primitive, so it reads 0 rather than null when never filled.
     */
    private int account_type;
    private String account_phone;

    public Long getAccount_id() {
        return account_id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public String getAccount_name() {
        return account_name;
    }

    public int getAccount_type() {
        return account_type;
    }

    public String getAccount_phone() {
        return account_phone;
    }

    @Override
    public String toString() {
        return "AccountAvailable{" +
                "account_id=" + account_id +
                ", user_id=" + user_id +
                ", user_phone='" + user_phone + '\'' +
                ", account_name='" + account_name + '\'' +
                ", account_type=" + account_type +
                ", account_phone='" + account_phone + '\'' +
                '}';
    }
}
