package com.iflytek.common.util;

import android.content.Context;

public class LibraryInitializer {

    private static final LibraryInitializer instance = new LibraryInitializer();

    private Context context;

    public static LibraryInitializer getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so a passed activity is not held for the process
        // lifetime; context must not be null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }
}
