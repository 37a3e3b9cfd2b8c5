/*
 * Stand-in for Checkout 1.2.1's Checkout (org.solovyev.android:checkout; not on the build's class
 * path). It answers as an unpaid user on a device where nothing can be bought:
 * - whenReady: the listener gets the requests (posted on the main looper, once started);
 * - purchase: ends with RequestListener.onError(ResponseCodes.BILLING_UNAVAILABLE, a
 *   BillingException), or ITEM_ALREADY_OWNED for a product the store says is owned; only when a
 *   test set the store to paid does it end with onSuccess(the new purchase);
 * - consume: onSuccess only for a purchase the store holds, else onError(ITEM_NOT_OWNED);
 * - inventory: every product asked for, and the purchases of StandInStore (none unless a test
 *   in this package adds them; it is package-private, so the app can't).
 * stop() drops what is still pending.
 */
package org.solovyev.android.checkout;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The entry point of the library for an activity's lifecycle.
 */
public class Checkout {

    /**
     * Listener of the readiness of the billing service.
     */
    public interface Listener {

        void onReady(BillingRequests requests);

        void onReady(BillingRequests requests, String product, boolean billingSupported);
    }

    /**
     * A Listener that does nothing; override what you need.
     */
    public abstract static class EmptyListener implements Listener {

        @Override
        public void onReady(BillingRequests requests) {
        }

        @Override
        public void onReady(BillingRequests requests, String product, boolean billingSupported) {
        }
    }

    final Handler handler = new Handler(Looper.getMainLooper());
    private final Requests requests = new Requests();
    private boolean started;
    private int lastTaskId;

    Checkout() {
    }

    /**
     * Creates the checkout of an activity.
     */
    public static ActivityCheckout forActivity(Activity activity, Billing billing) {
        return new ActivityCheckout();
    }

    public void start() {
        started = true;
    }

    /**
     * Stops the checkout; pending answers are dropped.
     */
    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Calls the listener (on the main looper) when the billing service is ready.
     */
    public void whenReady(final Listener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReady(requests);
                for (String product : ProductTypes.ALL) {
                    listener.onReady(requests, product, true);
                }
            }
        });
    }

    /**
     * Creates an inventory of the user's products and purchases.
     */
    public Inventory makeInventory() {
        return new Inventory() {
            @Override
            public int load(final Request request, final Callback callback) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(new Products(request));
                    }
                });
                return ++lastTaskId;
            }
        };
    }

    void post(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    runnable.run();
                }
            }
        });
    }

    private final class Requests implements BillingRequests {

        @Override
        public int purchase(String product, final String sku, String payload, final PurchaseFlow purchaseFlow) {
            final int response = StandInStore.owns(sku) ? ResponseCodes.ITEM_ALREADY_OWNED
                    : ResponseCodes.BILLING_UNAVAILABLE;
            final Purchase bought = StandInStore.buy(product, sku);
            post(new Runnable() {
                @Override
                public void run() {
                    if (bought != null) {
                        purchaseFlow.listener.onSuccess(bought);
                    } else {
                        purchaseFlow.listener.onError(response, new BillingException(response));
                    }
                }
            });
            return ++lastTaskId;
        }

        @Override
        public int consume(final String token, final RequestListener<Object> listener) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (StandInStore.consume(token)) {
                        listener.onSuccess(new Object());
                    } else {
                        listener.onError(ResponseCodes.ITEM_NOT_OWNED, new BillingException(ResponseCodes.ITEM_NOT_OWNED));
                    }
                }
            });
            return ++lastTaskId;
        }
    }
}
