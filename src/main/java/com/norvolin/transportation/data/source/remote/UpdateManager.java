/*
 * Contract for refreshing application reference data from the remote server.
 */
package com.norvolin.transportation.data.source.remote;

public interface UpdateManager {

	void updateAppData();
}
