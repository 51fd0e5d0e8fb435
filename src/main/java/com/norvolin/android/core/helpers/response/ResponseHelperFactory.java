package com.norvolin.android.core.helpers.response;

import android.content.Context;

/**
 * Creates {@link ResponseHelper}s. All of them read and write the same stored data sets.
 */
public final class ResponseHelperFactory {

    private ResponseHelperFactory() {
    }

    public static ResponseHelper getResponseHelper(final Context context) {
        return new ResponseHelper(context.getApplicationContext());
    }
}
