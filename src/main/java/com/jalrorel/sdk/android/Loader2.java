package com.jalrorel.sdk.android;

/**
 * Common base of the purchase stores, and the registry of the stores this build has.
 *
 * A store sells the game's products by index (0..12); its product list is a config text of skus separated by
 * commas, one per index, an empty entry for a product it does not sell. A store is active once its list is loaded
 * (or, for the offer wall, its token is found) and stays so unless its service fails. Results come back through
 * {@link Reporter}.
 */
public abstract class Loader2 {
    /**
     * Null until getStores first runs, and null again after disposeAll.
     */
    private static Loader2[] stores = null;

    private boolean active = false;
    private String error = null;
    /**
     * The trimmed skus, indexed by product; an empty string means the store does not sell that
     * product.
     */
    private String[] products = null;

    /** Starts the purchase of a product for that profile; true when the request went out. */
    public abstract boolean purchase(int product, Account owner);

    /** Loads the store's settings and connects to its service; may wait, so never on the UI thread. */
    public abstract void init();

    public abstract void dispose();

    public abstract String getStoreName();

    public boolean isActive() {
        return active;
    }

    final void setActive(boolean on) {
        active = on;
    }

    final void disable() {
        setActive(false);
    }

    public boolean hasProduct(int product) {
        return getProductId(product) != null;
    }

    /** The sku of a product, or null when the store does not sell it. */
    final String getProductId(int product) {
        String[] list = products;
        // Bounds are checked, so any index, even a negative one, gives null instead of throwing.
        // An empty entry also counts as not sold.
        if (list != null && product >= 0 && product < list.length && list[product].length() > 0) {
            return list[product];
        }
        return null;
    }

    /** The product of a sku, or -1. */
    final int getProductIndex(String sku) {
        String[] list = products;
        // A null sku or a missing list gives -1. When a sku appears twice, the first index wins.
        for (int i = 0; sku != null && list != null && i < list.length; i++) {
            if (sku.equals(list[i])) {
                return i;
            }
        }
        return -1;
    }

    /** Reads the product list under that config key; the store becomes active when there is one. */
    final boolean loadProducts(String key) {
        String text = LocalizedStrings.getString(key);
        // A missing or blank text leaves the store's state as it was; this call does not make it
        // active.
        if (text == null || text.trim().length() == 0) {
            return false;
        }
        // Entries are trimmed, so "a, b" gives the skus "a" and "b". An empty entry keeps its
        // index and stays unsold.
        String[] list = Assets.split(text, ',');
        for (int i = 0; i < list.length; i++) {
            list[i] = list[i].trim();
        }
        products = list;
        setActive(true);
        return true;
    }

    public String getEntryLabel(int product) {
        return getProductId(product);
    }

    /** The text of the last error, null when there is none. */
    public String getStatus() {
        return error;
    }

    final void setError(String text) {
        error = text;
    }

    /**
     * The stores of this build, made and started once, in the order of their types: premium SMS (1), Android
     * Market (2), Samsung Apps (3), Amazon (4), the offer wall (100).
     */
    static synchronized Loader2[] getStores() {
        if (stores == null) {
            Loader2[] all = { new RemoteConfig(), new AmPurchaseStore(), new PlasmaBillingStore(),
                    new AmazonBillingStore(), new SponsorPayPurchaseStore() };
            for (int i = 0; i < all.length; i++) {
                // A store whose init throws is disabled, so one failing store does not keep the
                // others from starting.
                try {
                    all[i].init();
                } catch (Exception ex) {
                    all[i].disable();
                }
            }
            // This is assigned only after every init has run. Because the method is synchronized,
            // a second caller waits rather than seeing half-started stores.
            stores = all;
        }
        return stores;
    }

    /** The first active store that sells the product (-2: the offer wall), or null. */
    static Loader2 getStore(int product) {
        Loader2[] all = getStores();
        // Order decides: the first active store in the array that sells the product wins.
        for (int i = 0; i < all.length; i++) {
            if (all[i].isActive() && all[i].hasProduct(product)) {
                return all[i];
            }
        }
        return null;
    }

    public static boolean isAvailable(int product) {
        return getStore(product) != null;
    }

    /** Asks the store that sells the product; false when none does or the request failed. */
    public static boolean startPurchase(int product, Account owner) {
        Loader2 store = getStore(product);
        // purchase is called only when some store was found.
        return store != null && store.purchase(product, owner);
    }

    /** Closes the stores' services; the next question makes and starts them again. */
    public static synchronized void disposeAll() {
        if (stores != null) {
            for (int i = 0; i < stores.length; i++) {
                // One store's dispose failing does not stop the others from closing.
                try {
                    stores[i].dispose();
                } catch (Exception ex) {
                }
            }
            // Cleared so that the next getStores makes new stores and calls init on them again.
            stores = null;
        }
    }
}
