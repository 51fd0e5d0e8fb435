package com.norvolin.android.core.services.receivers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.widget.Toast;

import com.norvolin.transportation.R;

/**
 * Shows the progress of a fetch service in a progress dialog of the activity it is given, and
 * tells its {@link Listener}. Each result carries its message under the key of its stage: the
 * dialog opens at the start, shows each update and failure, and closes at the finish, whose
 * message is shown as a toast.
 */
public class ProgressDialogReceiver extends ResultReceiver {

    public static final int STATUS_START = 0;
    public static final int STATUS_UPDATE = 1;
    public static final int STATUS_FINISH = 2;
    public static final int STATUS_FAILURE = 5;

    private final Context context;
    private ProgressDialog progressDialog;
    private Listener listener;

    public ProgressDialogReceiver(Handler handler, Context context) {
        super(handler);
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        switch (resultCode) {
            case STATUS_START:
                progressDialog = new ProgressDialog(context);
                progressDialog.setTitle(R.string.progress_dialog_title);
                progressDialog.setMessage(resultData.getString("START"));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
                if (listener != null) {
                    listener.onStart();
                }
                break;
            case STATUS_UPDATE:
                setMessage(resultData.getString("UPDATE"));
                if (listener != null) {
                    listener.onUpdate();
                }
                break;
            case STATUS_FAILURE:
                setMessage(resultData.getString("FAILURE"));
                if (listener != null) {
                    listener.onFailure();
                }
                break;
            case STATUS_FINISH:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                Toast.makeText(context, resultData.getString("FINISH"), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onFinish();
                }
                break;
        }
    }

    private void setMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    public interface Listener {
        void onStart();

        void onUpdate();

        void onFailure();

        void onFinish();

        void onSuccess();

        void onError();
    }
}
