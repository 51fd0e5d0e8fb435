/*
 * Drop-off screen that plugs drop-off texts and the drop-offs endpoint into the shared action
 * activity and presenter. The two getters feed the base activity the subtitle and the
 * confirmation-dialog message, and sendData hands the endpoint path to the presenter.
 */
package com.norvolin.transportation.action.dropoff;

import com.norvolin.transportation.R;
import com.norvolin.transportation.action.AbstractActionActivity;
import com.norvolin.transportation.action.ActionContract;
import com.norvolin.transportation.action.ActionPresenter;

import kotlin.jvm.internal.Intrinsics;

public class DropOffActionActivity extends AbstractActionActivity<ActionContract.Presenter> {

    @Override
    protected String getLocalizedActivitySubtitle() {
        String string = getString(R.string.main_drop_off);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.main_drop_off)");
        return string;
    }

    @Override
    protected String getLocalizedDialogMessage() {
        String string = getString(R.string.drop_off_collected_items);
        Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.drop_off_collected_items)");
        return string;
    }

    @Override
    public void sendData() {
        // The path is relative. The presenter sends the collected containers to it.
        getPresenter().sendData("rest/v2/mobile/transportation/drop-offs");
    }

    @Override
    public ActionPresenter createPresenter() {
        return new ActionPresenter(this, createRepository());
    }
}
