package com.garrilix.common.bean.walk;

/**
 * The answer to a sign-in: type 1 paid out (money; tx_type 1 to the chat wallet, 2 kept in the
 * app's balance), 2 the device check is needed, 3 the phone must be verified first.
 */
public class WithdrawResult {
    private int type;
    private String money;
    private int tx_type;

    public int getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public int getTxType() {
        return tx_type;
    }
}
