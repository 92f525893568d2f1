/*
 * Singleton SpCache that stores ShopCache objects as JSON under keys its callers choose.
 */
package com.lordatix.communityclient.model;

public class MarketNumberCache extends SpCache<ShopCache> {
    private static final MarketNumberCache instance = new MarketNumberCache();

    private MarketNumberCache() {
        super(ShopCache.class);
    }

    public static MarketNumberCache getInstance() {
        return instance;
    }
}
