/*
 * Holds the Application context statically; init must run before getContext, which throws until
 * then.
 */
package com.midaza.abc;

import android.app.Application;
import android.content.Context;

public class Abc {

    private static Context context;

    public static void init(Context ctx) {
        if (ctx == null || !(ctx instanceof Application)) {
            throw new IllegalArgumentException("context is null or not instanceof Application");
        }
        // Only an Application context passes the check above.
        Abc.context = ctx;
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("Please invoke Abc.init(Context context) first!");
        }
        return context;
    }

}
