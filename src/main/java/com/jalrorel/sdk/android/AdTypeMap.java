/*
 * Maps lowercase ad-format names to their AdSize constants, filled once in the constructor;
 * lookups use the inherited HashMap methods.
 */
package com.jalrorel.sdk.android;

import java.util.HashMap;

final class AdTypeMap
    extends HashMap
{
    AdTypeMap()
    {
        put("banner", AdSize.BANNER);
        put("mrec", AdSize.MREC);
        put("fullbanner", AdSize.FULL_BANNER);
        put("leaderboard", AdSize.LEADERBOARD);
        put("skyscraper", AdSize.SKYSCRAPER);
    }
}
