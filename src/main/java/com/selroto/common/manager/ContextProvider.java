package com.selroto.common.manager;

import android.content.Context;

/**
 * Holds the context that GoogleApiClientProvider builds its client with; each side's start sets
 * it before the provider is first used.
 */
public class ContextProvider {
    /**
     * Null until setContext is first called; each later call replaces the held context.
     */
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ContextProvider.context = context;
    }
}
