/*
 * Singleton SpCache for Shopinfo that fixes the key to "shopinfo". Its no-argument isExist,
 * loadAccount and saveAccount all read and write that one entry in the shared "cache" file.
 * loadAccount returns null until something has been saved.
 */
package com.lordatix.communityclient.model;

public class ShopIdInfos extends SpCache<Shopinfo> {
    /**
     * Keys share one preferences file with every other SpCache, so no other cache may use this
     * name.
     */
    private static final String KEY = "shopinfo";
    private static final ShopIdInfos instance = new ShopIdInfos();

    private ShopIdInfos() {
        super(Shopinfo.class);
    }

    public static ShopIdInfos getInstance() {
        return instance;
    }

    public boolean isExist() {
        return isExist(KEY);
    }

    public Shopinfo loadAccount() {
        return loadAccount(KEY);
    }

    public void saveAccount(Shopinfo shopinfo) {
        saveAccount(shopinfo, KEY);
    }
}
