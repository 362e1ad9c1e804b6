/*
 * One line of an account statement: the time, a remark, the amount and the balance after it.
 * amount and balance are strings kept exactly as sent. No rounding or number parsing happens here,
 * so any arithmetic must parse them first.
 */
package com.garrovia.love.model;

public class DealListItem extends BaseData {
    private String createTime;
    private String remark;
    private String amount;
    private String balance;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
