/*
 * Singleton SpCache holding ShopCache objects as JSON; callers supply the key for each entry.
 */
package com.lordatix.communityclient.model;

public class ShopMenuCaches extends SpCache<ShopCache> {
    private static final ShopMenuCaches instance = new ShopMenuCaches();

    private ShopMenuCaches() {
        super(ShopCache.class);
    }

    public static ShopMenuCaches getInstance() {
        return instance;
    }
}
