/*
 * Defines how the manufacturing screen and its presenter talk to each other. The presenter reads
 * the batch and product text through View, writes recognized values back into those fields, and
 * either shows errors or opens the batch list. It also receives barcode scans as a
 * BarcodeScannerListener.
 */
package com.norvolin.transportation.manufacturing;

import com.norvolin.android.core.BaseContract;
import com.norvolin.android.core.barcodescanner.BarcodeScannerListener;
import com.norvolin.transportation.data.entities.Product;

public interface ManufacturingContract {

	int BATCH_NUMBER_REQUEST = 2334;
	int INFO_REQUEST = 3445;

	/**
	 * Holds the same two request codes as the interface fields, with equal values, reached through
	 * the single INSTANCE that is exposed as COMPANION.
	 */
	final class Companion {
		public static final int BATCH_NUMBER_REQUEST = 2334;
		public static final int INFO_REQUEST = 3445;

		static final Companion INSTANCE = new Companion();

		private Companion() {
		}
	}

	interface View extends BaseContract.View<Presenter> {
		String getBatchName();

		String getProductText();

		boolean inputToBatchEditText();

		boolean inputToProductEditText();

		void setBatchNameEditTextText(String string);

		void setProductEditTextText(String product);

		void showEmptyBatchToast();

		void showProductError(int resId);

		void startBatchListActivity();
	}

	interface Presenter extends BaseContract.Presenter, BarcodeScannerListener {
		void onBatchNameResult(String name);

		void onContinueButtonClicked();

		void onProductCodeResult(String code);

		void productTextChanged(String nameText);

		void setCurrentProduct(Product recognizedProduct);
	}

	Companion COMPANION = Companion.INSTANCE;
}
