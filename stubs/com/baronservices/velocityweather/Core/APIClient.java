// Stand-in for Baron VelocityWeather's com.baronservices.velocityweather.Core.APIClient (not served by
// Maven Central): the shared client that holds the API credentials. The stand-in makes no calls.
package com.baronservices.velocityweather.Core;

public final class APIClient {
    private static final APIClient INSTANCE = new APIClient();

    private APIClient() {}

    public static APIClient getInstance() { return INSTANCE; }

    /**
     * Discards both; the real client keeps them.
     */
    public void setKeyAndSecret(String key, String secret) {}
}
