package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.TcBean;

import java.util.ArrayList;

/**
 * 一卡通: card number ("no"), balance ("balance") and the records under "dt".
 */
public class TcResponse extends TogetherResponse {

    @ApiField(name = "no")
    private long cardNumber;

    @ApiField(name = "balance")
    private double balance;

    @ApiKey(name = "dt")
    private ArrayList<TcBean> records;

    public long getCardNumber() {
        return cardNumber;
    }

    public double getBalance() {
        return balance;
    }

    public ArrayList<TcBean> getRecords() {
        return records;
    }
}
