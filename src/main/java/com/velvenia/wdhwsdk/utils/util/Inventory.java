/*
 * Maps each SKU to its purchase. Adding a purchase whose SKU is already present replaces the
 * earlier one, and only classes in this package can add.
 */
package com.velvenia.wdhwsdk.utils.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 已拥有（未消耗）的商品
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }
}
