package com.renmetor.filemanager.netstorage.proxy;

import com.renmetor.filemanager.netstorage.network.Item;

import java.util.List;
import java.util.Stack;

/**
 * The folders opened so far on a DLNA server, innermost on top, each as its list of entries.
 */
public class ContentManager {

    private static ContentManager sInstance;

    private final Stack<List<Item>> mStack = new Stack<List<Item>>();

    public static synchronized ContentManager getInstance() {
        if (sInstance == null) {
            sInstance = new ContentManager();
        }
        return sInstance;
    }

    public synchronized void pushListItem(List<Item> items) {
        mStack.push(items);
    }

    public synchronized List<Item> popListItem() {
        return mStack.isEmpty() ? null : mStack.pop();
    }

    public synchronized List<Item> peekListItem() {
        return mStack.isEmpty() ? null : mStack.peek();
    }

    public synchronized void clear() {
        mStack.clear();
    }
}
