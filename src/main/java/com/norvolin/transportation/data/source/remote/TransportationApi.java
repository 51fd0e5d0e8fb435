/*
 * Joins the base service calls and the transportation calls into one interface, so one client can
 * answer both.
 */
package com.norvolin.transportation.data.source.remote;

import com.norvolin.android.core.network.services.BaseService;

public interface TransportationApi extends BaseService, TransportationService {
}
