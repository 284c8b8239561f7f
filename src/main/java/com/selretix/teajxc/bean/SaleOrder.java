/*
 * Serializable sale order holding an id, a Byte status, the customer id, the create, commit and
 * reject times, a total price and its product lines. Through this class, id can only be read, and
 * customerId and rejectDate can only be written.
 */
package com.selretix.teajxc.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.List;

public class SaleOrder implements Serializable {
    private Long id;
    private Byte status;
    private Long customerId;
    private Timestamp createDate;
    private Timestamp commitDate;
    private Timestamp rejectDate;
    private BigDecimal totalPrice;
    /**
     * The setter stores the given list and the getter returns that same object, so changes made
     * through either reference show up in the order.
     */
    private List<SaleInfoInOrder> products;

    public Long getId() {
        return id;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }

    public Timestamp getCommitDate() {
        return commitDate;
    }

    public void setCommitDate(Timestamp commitDate) {
        this.commitDate = commitDate;
    }

    public void setRejectDate(Timestamp rejectDate) {
        this.rejectDate = rejectDate;
    }

    public BigDecimal getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(BigDecimal totalPrice) {
        this.totalPrice = totalPrice;
    }

    public List<SaleInfoInOrder> getProducts() {
        return products;
    }

    public void setProducts(List<SaleInfoInOrder> products) {
        this.products = products;
    }

    /**
     * Prints every field; the product lines appear through the list's own toString and each line's
     * own toString, so a long order gives a long string.
     */
    @Override
    public String toString() {
        return "SaleOrder{" +
                "id=" + id +
                ", status=" + status +
                ", customerId=" + customerId +
                ", createDate=" + createDate +
                ", commitDate=" + commitDate +
                ", rejectDate=" + rejectDate +
                ", totalPrice=" + totalPrice +
                ", products=" + products +
                '}';
    }
}
