/*
 * Stand-in only (no such class in Checkout 1.2.1): the store behind the stand-in billing. It is
 * package-private on purpose: it starts empty (no product, nothing purchased), and only code in
 * package org.solovyev.android.checkout, i.e. a test under src/test/java, can put products or
 * purchases in it. The app has no way to turn itself into a paid one.
 */
package org.solovyev.android.checkout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The products the store knows and the purchases the user owns, by product type
 * ({@link ProductTypes#IN_APP}, {@link ProductTypes#SUBSCRIPTION}).
 */
final class StandInStore {

    private static final List<Sku> SKUS = new ArrayList<>();
    private static final Map<String, List<Purchase>> PURCHASES = new HashMap<>();

    private StandInStore() {
    }

    /**
     * Adds a product the store knows (the inventory lists it when asked for its code).
     */
    static synchronized void addSku(Sku sku) {
        SKUS.add(sku);
    }

    /**
     * Adds a purchase the user owns (the inventory lists it when all purchases are loaded).
     */
    static synchronized void addPurchase(String product, Purchase purchase) {
        List<Purchase> list = PURCHASES.get(product);
        if (list == null) {
            list = new ArrayList<>();
            PURCHASES.put(product, list);
        }
        list.add(purchase);
    }

    /**
     * Empties the store: no product, nothing purchased.
     */
    static synchronized void reset() {
        SKUS.clear();
        PURCHASES.clear();
    }

    static synchronized List<Sku> skus(String product, List<String> codes) {
        List<Sku> result = new ArrayList<>();
        for (Sku sku : SKUS) {
            if (sku.id.product.equals(product) && codes.contains(sku.id.code)) {
                result.add(sku);
            }
        }
        return result;
    }

    static synchronized List<Purchase> purchases(String product) {
        List<Purchase> list = PURCHASES.get(product);
        return list == null ? new ArrayList<Purchase>() : new ArrayList<Purchase>(list);
    }

    static synchronized boolean owns(String skuCode) {
        for (List<Purchase> list : PURCHASES.values()) {
            for (Purchase purchase : list) {
                if (purchase.sku.equals(skuCode) && purchase.state == Purchase.State.PURCHASED) {
                    return true;
                }
            }
        }
        return false;
    }

    static synchronized boolean consume(String token) {
        for (List<Purchase> list : PURCHASES.values()) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).token.equals(token)) {
                    list.remove(i);
                    return true;
                }
            }
        }
        return false;
    }
}
