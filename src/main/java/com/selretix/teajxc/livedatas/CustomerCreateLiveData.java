/*
 * Plain holder for one Customer. It is not a LiveData, and getInstance returns a new, empty holder
 * on every call.
 */
package com.selretix.teajxc.livedatas;

import com.selretix.teajxc.bean.Customer;

public class CustomerCreateLiveData  {
    private Customer customer;

    public static CustomerCreateLiveData getInstance(){
        return new CustomerCreateLiveData();
    }

    public  Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
