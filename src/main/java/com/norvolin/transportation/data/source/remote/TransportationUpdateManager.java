/*
 * Refreshes the app's cached locations, sensors and products. It starts TransportationFetchService
 * with a ProgressDialogReceiver and, once the receiver reports completion, copies the fetched
 * lists into the shared TransportationApplicationHandler. The same string keys serve as the intent
 * flags that ask the service to fetch each list and as the keys responseHelper reads the results
 * back under, so they must stay identical on both sides.
 */
package com.norvolin.transportation.data.source.remote;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.norvolin.android.core.helpers.response.ResponseHelper;
import com.norvolin.android.core.helpers.response.ResponseHelperFactory;
import com.norvolin.android.core.services.receivers.ProgressDialogReceiver;
import com.norvolin.transportation.TransportationApplicationHandler;
import com.norvolin.transportation.data.entities.Location;
import com.norvolin.transportation.data.entities.Product;
import com.norvolin.transportation.data.entities.Sensor;

import timber.log.Timber;

public class TransportationUpdateManager implements UpdateManager {
	private final String TAG = TransportationUpdateManager.class.getSimpleName();

	private Context context;
	private TransportationApplicationHandler appHandler;
	private ResponseHelper responseHelper;

	public TransportationUpdateManager(Context context) {
		this.context = context;
		this.appHandler = TransportationApplicationHandler.INSTANCE;
		responseHelper = ResponseHelperFactory.getResponseHelper(context);
	}

	@Override
	public void updateAppData() {
		// The Handler is created on the calling thread, which must have a Looper for the receiver
		// callbacks to be delivered there.
		ProgressDialogReceiver receiver = new ProgressDialogReceiver(new Handler(), context);
		receiver.setListener(new ProgressDialogReceiver.Listener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onError() {
			}

			@Override
			public void onUpdate() {
			}

			@Override
			public void onFailure() {
			}

			@Override
			public void onFinish() {
				// All three setters share one try, so an exception while loading locations also
				// skips sensors and products.
				try {
					appHandler.setLocations(responseHelper.getList("TransportationFetchService.fetch.locations", Location.class));
					appHandler.setSensors(responseHelper.getList("TransportationFetchService.fetch.sensors", Sensor.class));
					appHandler.setProducts(responseHelper.getList("TransportationFetchService.fetch.products", Product.class));
				} catch (Exception e) {
                    Timber.e("Can't set LOCATIONS for the application: %s", e.toString());
				}
			}

			@Override
			public void onSuccess() {
			}
		});
		Intent fetchService = new Intent(context, TransportationFetchService.class);
		fetchService.putExtra("receiver", receiver);
		fetchService.putExtra("TransportationFetchService.fetch.locations", true);
		fetchService.putExtra("TransportationFetchService.fetch.sensors", true);
		fetchService.putExtra("TransportationFetchService.fetch.products", true);
		// Requires a logged-in user, whose id goes into the users extra.
		fetchService.putExtra("users", appHandler.getCurrentUser().getId());
		context.startService(fetchService);
	}
}
