/*
 * Stand-in for Checkout 1.2.1's Sku (org.solovyev.android:checkout; not on the build's class
 * path): the product details the app reads. Only a test in this package can make one (see
 * StandInStore).
 */
package org.solovyev.android.checkout;

/**
 * A product of the Play Store, with its details.
 */
public final class Sku {

    /**
     * The identity of a product: its type and code.
     */
    public static final class Id {

        /** The product type, one of {@link ProductTypes}. */
        public final String product;
        /** The product code. */
        public final String code;

        Id(String product, String code) {
            this.product = product;
            this.code = code;
        }
    }

    public final Id id;
    /** The formatted price, e.g. "$1.99". */
    public final String price;
    /** The title, with the app's name in parentheses, as the store gives it. */
    public final String title;
    public final String description;

    Sku(String product, String code, String price, String title, String description) {
        this.id = new Id(product, code);
        this.price = price;
        this.title = title;
        this.description = description;
    }

    /**
     * The title without the app's name in parentheses at its end.
     */
    public String getDisplayTitle() {
        return title == null ? "" : title.replaceAll("\\s*\\([^()]*\\)\\s*$", "");
    }

    /**
     * Whether the product is a subscription.
     */
    public boolean isSubscription() {
        return ProductTypes.SUBSCRIPTION.equals(id.product);
    }

    @Override
    public String toString() {
        return id.code + "{" + getDisplayTitle() + ", " + price + "}";
    }
}
