package com.jalrorel.sdk.android;

/**
 * Runs the SDK's internal requests by number: 2 evaluates the check whose {name, kind} is kept under the given key
 * and keeps its value under that key; 6 tells the user that a check failed; 8 starts the online account service,
 * which this build does not have.
 */
final class Dispatcher {
    private Dispatcher() {
    }

    static Object dispatch(byte code, Object arg) {
        switch (code) {
            case 2: {
                // arg is the key. The value kept under it must be a String array with at least one
                // entry.
                String[] query = (String[]) LocalizedStrings.getObject(arg);
                // The query under the key is replaced by its value.
                LocalizedStrings.put(arg, AppCache.evaluate(query[0], Assets.encode(query[0], true)));
                return arg;
            }
            case 6:
                Assets.showError(Assets.decode(new byte[0], true), true);
                return null;
            default:
                return null;
        }
    }
}
