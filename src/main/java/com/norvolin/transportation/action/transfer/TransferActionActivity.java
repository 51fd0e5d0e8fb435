/*
 * Configures the shared action screen for transfers. It supplies the subtitle and the dialog
 * message from string resources and builds an ActionPresenter over the repository from
 * createRepository. On sendData it hands that presenter the transfers endpoint path.
 */
package com.norvolin.transportation.action.transfer;

import com.norvolin.transportation.R;
import com.norvolin.transportation.action.AbstractActionActivity;
import com.norvolin.transportation.action.ActionContract;
import com.norvolin.transportation.action.ActionPresenter;

public final class TransferActionActivity extends AbstractActionActivity<ActionContract.Presenter> {

    @Override
    protected String getLocalizedActivitySubtitle() {
        String string = getString(R.string.main_transfer);

        return string;
    }

    @Override
    protected String getLocalizedDialogMessage() {
        String string = getString(R.string.transfer_collected_items);

        return string;
    }

    @Override
    public void sendData() {
        // The path is relative and is passed unchanged; the presenter decides how it is combined
        // with a base address and what data is posted.
        getPresenter().sendData("rest/v2/mobile/transportation/transfers");
    }

    @Override
    public ActionPresenter createPresenter() {
        return new ActionPresenter(this, createRepository());
    }
}
