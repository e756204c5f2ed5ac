/*
 * Maps a Firebase user record with a single integer Balance, read and written through its bean
 * accessors.
 */
package com.jalsarex.Jobs.DataModels;

public class User {
    /**
     * Модель юзера в firebase
     */

    private int Balance;

    public int getBalance() {
        return Balance;
    }

    public void setBalance(int balance) {
        Balance = balance;
    }
}
