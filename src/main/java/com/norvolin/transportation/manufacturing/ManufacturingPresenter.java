/*
 * Checks the batch name and the product entered on the manufacturing screen. When both pass, it
 * stores a new Batch as the application's current batch and opens the batch list. A scanned
 * product is matched against product codes only, while typed text is matched against name or code
 * in TransportationApplicationHandler's product list. setCurrentProduct is the one place that
 * stores the chosen product and copies its name into the product field. Editing the text to
 * anything other than that product's name or code drops the choice, so validation has to look it
 * up again.
 */
package com.norvolin.transportation.manufacturing;

import com.norvolin.transportation.R;
import com.norvolin.transportation.TransportationApplicationHandler;
import com.norvolin.transportation.data.entities.Batch;
import com.norvolin.transportation.data.entities.Product;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ManufacturingPresenter implements ManufacturingContract.Presenter {

	/**
	 * Null until a product is recognized by scan or lookup; isValidProduct and
	 * onContinueButtonClicked both read it.
	 */
	private Product currentProduct;

	private final ManufacturingContract.View view;

	public ManufacturingPresenter(ManufacturingContract.View view) {
		this.view = view;
	}

	private final boolean isValidBatch() {
		// Blank batch text also clears the name and product on the application's current batch, so
		// old values are not kept there after a failed check.
		if (StringsKt.isBlank(this.view.getBatchName())) {
			this.view.showEmptyBatchToast();
			TransportationApplicationHandler.INSTANCE.getCurrentBatch().setName(null);
			TransportationApplicationHandler.INSTANCE.getCurrentBatch().setProduct(null);
			return false;
		}
		return true;
	}

	/**
	 * Checks the product field. Blank text is an error. Text with no selected product is looked up
	 * by exact name or code.
	 */
	private final boolean isValidProduct() {
		if (this.productNotInputted()) {
			this.view.showProductError(R.string.manufacturing_product_is_empty);
			TransportationApplicationHandler.INSTANCE.getCurrentBatch().setProduct(null);
		} else if (this.productInputtedButNotSelected()) {
			String productText = this.view.getProductText();
			Iterator<Product> iterator = TransportationApplicationHandler.INSTANCE.getProducts().iterator();

			// Look up a product whose name or code equals the typed text
			Product foundProduct;
			// The first product in list order whose name or code equals the text wins, and the
			// loop ends with null when none matches. For example, the text "P1" matches a product
			// whose code is "P1" even if its name is different.
			while(true) {
				if (iterator.hasNext()) {
					foundProduct = iterator.next();
					if (Intrinsics.areEqual(foundProduct.getName(), productText) || Intrinsics.areEqual(foundProduct.getCode(), productText)) {
						break;
					}
					continue;
				}

				foundProduct = null;
				break;
			}

			// setCurrentProduct also writes the found product's name into the field, so a typed
			// code "P1" is replaced on screen by that product's name.
			this.setCurrentProduct(foundProduct);
			if (this.currentProduct == null) {
				this.view.showProductError(R.string.manufacturing_product_not_found);
				TransportationApplicationHandler.INSTANCE.getCurrentBatch().setProduct(null);
			}
		}

		// The result reflects whichever product is held after the branches above, not which branch
		// ran.
		return this.currentProduct != null;
	}

	private final boolean productInputtedButNotSelected() {
		boolean result;
		if (!StringsKt.isBlank(this.view.getProductText())) {
			result = this.currentProduct == null;
		} else {
			result = false;
		}

		return result;
	}

	private final boolean productNotInputted() {
		return StringsKt.isBlank(this.view.getProductText());
	}

	public final ManufacturingContract.View getView() {
		return this.view;
	}

	public void onBarcodeScanResult(String result) {
		if (result == null) {
			return;
		}

		// A scan goes to the batch field if the view reports input there, otherwise to the product
		// lookup; if the view reports neither, the scan is ignored.
		if (this.view.inputToBatchEditText()) {
			this.view.setBatchNameEditTextText(result);
		} else if (this.view.inputToProductEditText()) {
			this.onProductCodeResult(result);
		}
	}

	public void onBatchNameResult(String result) {
		if (result == null) {
			return;
		}

		this.view.setBatchNameEditTextText(result);
	}

	public void onContinueButtonClicked() {
		// Because of short-circuit evaluation, the product is checked only after the batch name is
		// non-blank, so at most one of the two errors shows per click.
		if (this.isValidBatch() && this.isValidProduct()) {
			TransportationApplicationHandler.INSTANCE.setCurrentBatch(new Batch(this.view.getBatchName(), this.currentProduct));
			this.view.startBatchListActivity();
		}

	}

	public void onProductCodeResult(String productCode) {
		if (productCode == null) {
			return;
		}

		Iterator<Product> iterator = TransportationApplicationHandler.INSTANCE.getProducts().iterator();

		Product candidate;
		while(true) {
			if (iterator.hasNext()) {
				candidate = iterator.next();
				// Scanned values are compared with the product code only, never with the name.
				if (!Intrinsics.areEqual(candidate.getCode(), productCode)) {
					continue;
				}

				break;
			}

			candidate = null;
			break;
		}

		if (candidate != null) {
			this.setCurrentProduct(candidate);
		} else {
			// On a miss the previously chosen product stays in place, unlike the typed-text path,
			// which also clears the current batch's product.
			this.view.showProductError(R.string.manufacturing_product_not_found);
		}

	}

	public void productTextChanged(String nameText) {
		Product product = this.currentProduct;
		if (product != null) {
			// The choice is kept while the text equals its name or its code. For example, with a
			// chosen product named "Oak" whose code is "P1", the text "Oak" or "P1" keeps it and
			// "Oa" clears it.
			if (!Intrinsics.areEqual(nameText, product != null ? product.getName() : null)) {
				product = this.currentProduct;
				if (!Intrinsics.areEqual(nameText, product != null ? product.getCode() : null)) {
					this.setCurrentProduct(null);
					return;
				}
			}
		}

	}

	public void setCurrentProduct(Product recognizedProduct) {
		this.currentProduct = recognizedProduct;
		// Passing null clears the choice but leaves the field text as it is.
		if (recognizedProduct != null) {
			this.view.setProductEditTextText(recognizedProduct.getName());
		}

	}
}
