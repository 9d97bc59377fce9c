package com.selvabex.app.dinner.api;

import java.util.LinkedHashMap;

//`KV`类作为HashMap的扩展，主要用于方便快捷地构造HashMap。
// Entries keep the order they are set in, so multipart uploads send their files in that order.
public class KV extends LinkedHashMap<String, Object> {

    KV(int initialCapacity) {
        super(initialCapacity);
    }

    public static KV create(int size) {
        return new KV(size);
    }

    /**
     * Returns this so calls can be chained; setting the same key again overwrites the earlier
     * value.
     */
    public KV set(String key, Object value) {
        put(key, value);
        return this;
    }

    public KV setPage(int page) {
        return set("page", page);
    }
    
    public KV setId(int id) {
        return set("id", id);
    }
}
