/*
 * Stand-in for Checkout 1.2.1's Inventory (org.solovyev.android:checkout; not on the build's class
 * path): loads the products and purchases of the stand-in store (see StandInStore: every product
 * asked for, no purchase unless a test in this package adds one). The callback is posted on the
 * main looper.
 */
package org.solovyev.android.checkout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The products and purchases of the user. Made by Checkout.makeInventory().
 */
public interface Inventory {

    /**
     * Loads what the request asks for; returns the id of the task.
     */
    int load(Request request, Callback callback);

    /**
     * Callback of a load.
     */
    interface Callback {

        void onLoaded(Products products);
    }

    /**
     * What to load.
     */
    final class Request {

        final Map<String, List<String>> skus = new HashMap<>();
        boolean allPurchases;

        private Request() {
        }

        public static Request create() {
            return new Request();
        }

        /**
         * Loads the purchases of every product type.
         */
        public Request loadAllPurchases() {
            allPurchases = true;
            return this;
        }

        /**
         * Loads the details of the products of a type.
         */
        public Request loadSkus(String product, List<String> skus) {
            List<String> list = this.skus.get(product);
            if (list == null) {
                list = new ArrayList<>();
                this.skus.put(product, list);
            }
            list.addAll(skus);
            return this;
        }
    }

    /**
     * The loaded products, one per product type.
     */
    final class Products {

        private final Map<String, Product> map = new HashMap<>();

        Products(Request request) {
            for (String type : ProductTypes.ALL) {
                List<String> codes = request.skus.get(type);
                map.put(type, new Product(type,
                        codes == null ? new ArrayList<Sku>() : StandInStore.skus(type, codes),
                        request.allPurchases ? StandInStore.purchases(type) : new ArrayList<Purchase>()));
            }
        }

        /**
         * Returns the product of a type ({@link ProductTypes}).
         */
        public Product get(String product) {
            return map.get(product);
        }
    }

    /**
     * The loaded details and purchases of one product type.
     */
    final class Product {

        /** The product type. */
        public final String id;
        private final List<Sku> skus;
        private final List<Purchase> purchases;

        Product(String id, List<Sku> skus, List<Purchase> purchases) {
            this.id = id;
            this.skus = Collections.unmodifiableList(skus);
            this.purchases = Collections.unmodifiableList(purchases);
        }

        public List<Sku> getSkus() {
            return skus;
        }

        /**
         * Returns the purchase of a product code in a state, or null.
         */
        public Purchase getPurchaseInState(String sku, Purchase.State state) {
            for (Purchase purchase : purchases) {
                if (purchase.sku.equals(sku) && purchase.state == state) {
                    return purchase;
                }
            }
            return null;
        }
    }
}
