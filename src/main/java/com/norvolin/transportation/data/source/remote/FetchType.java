/*
 * Names the four kinds of reference data the fetch service can load; each string serves both as an
 * intent extra key and as the origin label passed on when results are persisted.
 */
package com.norvolin.transportation.data.source.remote;

public final class FetchType {

    public static final String LOCATIONS = "TransportationFetchService.fetch.locations";
    public static final String MOBILE_USERS = "TransportationFetchService.fetch.mobileUsers";
    public static final String PRODUCTS = "TransportationFetchService.fetch.products";
    public static final String SENSORS = "TransportationFetchService.fetch.sensors";
}
