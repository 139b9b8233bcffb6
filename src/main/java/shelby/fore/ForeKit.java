/*
 * Static holder for the client-side Context, which Main.start assigns; the private constructor
 * blocks instantiation.
 */
package shelby.fore;

import mustang.context.Context;

public final class ForeKit {
    static Context context;
    public static final String toString = ForeKit.class.getName();

    public static Context getContext() {
        return context;
    }

    private ForeKit() {
    }
}
