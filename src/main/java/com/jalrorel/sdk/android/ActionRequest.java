package com.jalrorel.sdk.android;

import java.util.HashMap;

/**
 * An action that an advert asks for ("intent", "webapp" or "expand") with the parameters of its message.
 */
class ActionRequest {
    final String type;
    /**
     * The message's raw parameters; ActionRouter reads the address under "u".
     */
    final HashMap params;

    ActionRequest(String type, HashMap params) {
        this.type = type;
        this.params = params;
    }
}
