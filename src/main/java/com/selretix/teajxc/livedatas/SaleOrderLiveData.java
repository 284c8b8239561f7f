/*
 * Keeps a sale order's product lines and two running totals, sale money and gift value, as a
 * LiveData whose value is itself. Each mutator that changes lines or gift flags reruns
 * sumTotalPrice before setValue and tags the notification with a change code. The codes are 1 for
 * an added line, 2 for a gift toggle, 3 for a plain re-total and 4 for the saved flag.
 * setSaleOrder and the list and total setters do not notify.
 */
package com.selretix.teajxc.livedatas;

import androidx.lifecycle.LiveData;

import com.selretix.teajxc.bean.SaleOrder;
import com.selretix.teajxc.bean.SaleProductToShow;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SaleOrderLiveData extends LiveData<SaleOrderLiveData> {
    public static SaleOrderLiveData getInstance() {
        return new SaleOrderLiveData();
    }

    int changeType = 0;
    boolean is_save = false;
    BigDecimal totalMoney = BigDecimal.valueOf(0);
    BigDecimal totalGift = BigDecimal.valueOf(0);
    private List<SaleProductToShow> saleProductToShows;
    private SaleOrder saleOrder = new SaleOrder();

    /**
     * Resets fields that their initializers already set; totalGift keeps its initializer value of
     * zero.
     */
    public SaleOrderLiveData() {
        is_save = false;
        totalMoney = new BigDecimal(0);
        saleProductToShows = new ArrayList<>();
        changeType = 0;
    }

    public void addSaleProductToShow(SaleProductToShow saleProductToShow) {
        // Lines are keyed by bar code. A line whose bar code is already present is dropped, yet
        // the totals are recomputed and code 1 is still sent. equals is called on the incoming
        // line's bar code, so that one must be non-null.
        if (saleProductToShows.size() != 0) {
            boolean is_exist = false;
            for (SaleProductToShow sts : saleProductToShows) {
                if (saleProductToShow.getSaleProduct().getBarCode().equals(sts.getSaleProduct().getBarCode())) {
                    is_exist = true;
                    break;
                }
            }
            if (!is_exist) {
                saleProductToShows.add(saleProductToShow);
            }
        } else {
            saleProductToShows.add(saleProductToShow);
        }
        sumTotalPrice();
        setChangeType(1);
        setValue(this);
    }

    /**
     * Splits each line's sale_total_price into totalMoney or totalGift by its gift flag, starting
     * both from zero. Lines of 30, 10 as a gift and 20 give money 50 and gift 10.
     */
    private void sumTotalPrice() {
        totalMoney = BigDecimal.valueOf(0);
        totalGift = BigDecimal.valueOf(0);
        if (getSaleProductToShows() != null && getSaleProductToShows().size() > 0) {
            for (SaleProductToShow p : getSaleProductToShows()) {
                if (!p.isIs_gift()) {
                    totalMoney = totalMoney.add(p.getSale_total_price());
                } else {
                    totalGift = totalGift.add(p.getSale_total_price());
                }

            }
        }

    }

    /**
     * Flips the gift flag of the line at position, so its amount moves from one total to the
     * other; position must be a valid index.
     */
    public void changeGift(int position) {
        this.saleProductToShows.get(position).setIs_gift(!saleProductToShows.get(position).isIs_gift());
        sumTotalPrice();
        setChangeType(2);
        setValue(this);
    }

    /**
     * For callers that changed a line's price directly: recomputes both totals and notifies with
     * code 3.
     */
    public void sumMoney() {
        sumTotalPrice();
        setChangeType(3);
        setValue(this);
    }


    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }

    public boolean isIs_save() {
        return is_save;
    }

    public void setIs_save(boolean is_save) {
        this.is_save = is_save;
        setChangeType(4);
        setValue(this);
    }

    public BigDecimal getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(BigDecimal totalMoney) {
        this.totalMoney = totalMoney;
    }

    public List<SaleProductToShow> getSaleProductToShows() {
        return saleProductToShows;
    }

    public void setSaleProductToShows(List<SaleProductToShow> saleProductToShows) {
        this.saleProductToShows = saleProductToShows;
    }

    public SaleOrder getSaleOrder() {
        return saleOrder;
    }

    public void setSaleOrder(SaleOrder saleOrder) {
        this.saleOrder = saleOrder;
    }

    public BigDecimal getTotalGift() {
        return totalGift;
    }

    public void setTotalGift(BigDecimal totalGift) {
        this.totalGift = totalGift;
    }

    @Override
    public String toString() {
        return "SaleOrderLiveData{" +
                "changeType=" + changeType +
                ", is_save=" + is_save +
                ", totalMoney=" + totalMoney +
                ", saleProductToShows=" + saleProductToShows +
                ", saleOrder=" + saleOrder +
                '}';
    }
}
