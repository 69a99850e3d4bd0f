package com.tapdaq.sdk;

/**
 * Central repository for all API-related constants.
 */
enum ApiConstants {

    BASE("https://ads.adserver.example/v2"),
    TEST_BASE("http://test-ads.adserver.example/v2"),

    URL_FETCH_QUEUE_IDS("/launch"),
    URL_FETCH_ADS("/ads"),

    PARAM_IDFA("idfa"),
    PARAM_COUNTRY("country"),
    PARAM_OS("operatingSystem"),
    PARAM_OS_VERSION("operatingSystemVersion"),
    PARAM_RESOLUTION("resolution"),
    PARAM_CREATIVE_TYPES("creativeTypesWithTags"),
    PARAM_QUEUE_ID("queueId"),

    VALUE_OS("android");

    private final String value;

    ApiConstants(String value) {
        this.value = value;
    }

    /**
     * Returns the string value associated with this enum.
     *
     * @return the string value
     */
    @Override
    public String toString() {
        return value;
    }
}
