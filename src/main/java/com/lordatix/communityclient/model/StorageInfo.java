/*
 * Singleton SpCache for ShopCache objects; callers choose the preference key for each entry.
 */
package com.lordatix.communityclient.model;

public class StorageInfo extends SpCache<ShopCache> {
    private static final StorageInfo instance = new StorageInfo();

    private StorageInfo() {
        super(ShopCache.class);
    }

    public static StorageInfo getInstance() {
        return instance;
    }
}
