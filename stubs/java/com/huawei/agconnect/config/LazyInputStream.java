/*
 * Stand-in for AGConnect's config source (com.huawei.agconnect.config.LazyInputStream): the stream
 * is asked for only when the config is first read. Not the maker's code.
 */
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;

public abstract class LazyInputStream {
    private final Context context;

    public LazyInputStream(Context context) {
        this.context = context;
    }

    public abstract InputStream get(Context context);

    InputStream open() {
        return get(context);
    }
}
