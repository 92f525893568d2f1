/*
 * Singleton SpCache that stores FoundGoods as JSON; callers pass the SharedPreferences key for
 * every load, save or clear.
 */
package com.lordatix.communityclient.model;

public class FoundNumberCache extends SpCache<FoundGoods> {
    private static final FoundNumberCache instance = new FoundNumberCache();

    private FoundNumberCache() {
        super(FoundGoods.class);
    }

    public static FoundNumberCache getInstance() {
        return instance;
    }
}
