/*
 * Holds one withdrawal request (wallet, amount and request time, all as strings) that the withdraw
 * dialog builds and writes under the user's Payouts node in Firebase.
 */
package com.jalsarex.Jobs.DataModels;

/**
 * Запрос на вывод средств
 * кошелек, сумма, дата запроса
 */

public class Pay {

    private String Wallet;
    /**
     * Kept as the raw text typed in the amount field; the dialog parses it again separately when
     * it debits the balance.
     */
    private String Summ;
    private String RequestDate;

    public Pay() {
    }

    public Pay(String wallet, String summ, String requestDate) {
        Wallet = wallet;
        Summ = summ;
        RequestDate = requestDate;
    }

    public String getSumm() {
        return Summ;
    }

    public void setSumm(String summ) {
        Summ = summ;
    }

    public String getWallet() {
        return Wallet;
    }

    public void setWallet(String wallet) {
        Wallet = wallet;
    }

    public String getRequestDate() {
        return RequestDate;
    }

    public void setRequestDate(String requestDate) {
        RequestDate = requestDate;
    }
}
