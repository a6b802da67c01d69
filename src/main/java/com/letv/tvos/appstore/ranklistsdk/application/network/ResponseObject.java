package com.letv.tvos.appstore.ranklistsdk.application.network;

/**
 * A reply of the store API: {"entity": ...}.
 */
public class ResponseObject<T> {

    T entity;

    public T getEntity() {
        return entity;
    }
}
