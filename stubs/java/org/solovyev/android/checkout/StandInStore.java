/*
 * Stand-in only (no such class in Checkout 1.2.1): the store behind the stand-in billing. It is
 * package-private on purpose: it lists every product the app asks for (at DEFAULT_PRICE, unless a
 * test added its own details), nothing is purchased and nothing can be bought; only code in
 * package org.solovyev.android.checkout, i.e. a test under src/test/java, can add products or
 * purchases or set it to paid. The app has no way to turn itself into a paid one.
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

    /** The price of a product the store lists without details added by a test. */
    static final String DEFAULT_PRICE = "$4.99";

    private static final List<Sku> SKUS = new ArrayList<>();
    private static final Map<String, List<Purchase>> PURCHASES = new HashMap<>();
    private static boolean paid;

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
     * With true, a purchase of a product the user doesn't own succeeds (see buy).
     */
    static synchronized void setPaid(boolean paid) {
        StandInStore.paid = paid;
    }

    /**
     * Empties the store: no product added, nothing purchased, unpaid.
     */
    static synchronized void reset() {
        SKUS.clear();
        PURCHASES.clear();
        paid = false;
    }

    /**
     * @return the products of those codes: the details a test added, else the code as title at
     *     DEFAULT_PRICE
     */
    static synchronized List<Sku> skus(String product, List<String> codes) {
        List<Sku> result = new ArrayList<>();
        for (String code : codes) {
            Sku found = new Sku(product, code, DEFAULT_PRICE, code, "");
            for (Sku sku : SKUS) {
                if (sku.id.product.equals(product) && sku.id.code.equals(code)) {
                    found = sku;
                }
            }
            result.add(found);
        }
        return result;
    }

    /**
     * @return when set to paid, the new purchase of a product the user doesn't own (kept as
     *     owned); else null
     */
    static synchronized Purchase buy(String product, String skuCode) {
        if (!paid || owns(skuCode)) {
            return null;
        }
        Purchase purchase = new Purchase(skuCode, "stand-in-token-" + skuCode + "-" + System.nanoTime(),
                Purchase.State.PURCHASED);
        addPurchase(product, purchase);
        return purchase;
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
