/*
 * Wraps one Bundle behind chained put calls.
 */
package com.selvabex.app.dinner.api;

import android.os.Bundle;

import java.io.Serializable;

/**
 * Builds a Bundle with chained calls, e.g. BundleBuilder.newInstance().putString("k", v).create().
 */
public class BundleBuilder {
    private final Bundle bundle = new Bundle();

    public static BundleBuilder newInstance() {
        return new BundleBuilder();
    }

    public BundleBuilder putSerializable(String key, Serializable value) {
        bundle.putSerializable(key, value);
        return this;
    }

    public BundleBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public Bundle create() {
        // Returns the same Bundle on every call, so puts after create still change it. A repeated
        // key keeps only its last value.
        return bundle;
    }
}
