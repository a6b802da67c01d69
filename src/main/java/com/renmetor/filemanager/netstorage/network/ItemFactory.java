/*
 * Stores an Item as a Serializable extra under one fixed key and reads it back with a cast. An
 * intent without that extra gives null.
 */
package com.renmetor.filemanager.netstorage.network;

import android.content.Intent;

/**
 * Passes a content-directory entry between screens.
 */
public class ItemFactory {

    /**
     * Both methods must use this same key, or the reader finds nothing.
     */
    private static final String KEY = "item";

    public static void putItemToIntent(Item item, Intent intent) {
        intent.putExtra(KEY, item);
    }

    public static Item getItemFromIntent(Intent intent) {
        return (Item) intent.getSerializableExtra(KEY);
    }
}
