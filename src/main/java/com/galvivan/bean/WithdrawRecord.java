/*
 * Holds one withdrawal: its time, target account and account type, amount, status code and fee,
 * each a plain field. It is Serializable and holds only primitives and a String.
 */
package com.galvivan.bean;

import java.io.Serializable;

public class WithdrawRecord implements Serializable {

    private long withdrawTime;
    private String account;
    private long accountType;   //0
    /**
     * Amount and fee are doubles, so decimal money values are stored as binary approximations.
     */
    private double withdrawNum; //500
    private long withdrawStatus;//1
    private double counterFee;  //30.0

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getAccountType() {
        return accountType;
    }

    public void setAccountType(long accountType) {
        this.accountType = accountType;
    }

    public double getWithdrawNum() {
        return withdrawNum;
    }

    public void setWithdrawNum(double withdrawNum) {
        this.withdrawNum = withdrawNum;
    }

    public long getWithdrawTime() {
        return withdrawTime;
    }

    public void setWithdrawTime(long withdrawTime) {
        this.withdrawTime = withdrawTime;
    }

    public long getWithdrawStatus() {
        return withdrawStatus;
    }

    public void setWithdrawStatus(long withdrawStatus) {
        this.withdrawStatus = withdrawStatus;
    }

    public double getCounterFee() {
        return counterFee;
    }

    public void setCounterFee(double counterFee) {
        this.counterFee = counterFee;
    }

    /**
     * The withdrawal list reply names the amount, time and status apply*; they are the withdraw*
     * fields above.
     */
    public void setApplyNum(double applyNum) {
        // Writes the same field as setWithdrawNum, so whichever of the two runs last decides the
        // stored amount. There is no getApplyNum; the value is read through getWithdrawNum.
        this.withdrawNum = applyNum;
    }

    /**
     * The same aliasing applies: the later call of this and setWithdrawTime wins.
     */
    public void setApplyTime(long applyTime) {
        this.withdrawTime = applyTime;
    }

    /**
     * Likewise shares withdrawStatus with setWithdrawStatus; the later call decides the status
     * read back.
     */
    public void setApplyStatus(long applyStatus) {
        this.withdrawStatus = applyStatus;
    }

}
