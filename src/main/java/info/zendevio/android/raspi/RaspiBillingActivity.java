/*
 * Lists the in-app products from Google Play billing as rows and lets the user buy, subscribe to,
 * or consume them. onCreate builds a BillingHelper and starts setup. setupListener then queries
 * the inventory for the product ids from PurchaseRights, and inventoryListener stores the result,
 * adds a row per product and restores purchase rights. Each row button carries its product index
 * as tag, so clickListener can look up the SKU again and choose between consume, subscription and
 * one-time purchase. Every activity result makes onActivityResult dispose the helper, build a new
 * one and run setup again, which redraws both lists.
 */
package info.zendevio.android.raspi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.zendevio.android.raspi.base.SuperActivity;
import info.zendevio.android.raspi.options.PurchaseRights;
import info.zendevio.android.raspi.billing.BillingHelper;
import info.zendevio.android.raspi.billing.BillingResult;
import info.zendevio.android.raspi.billing.Inventory;
import info.zendevio.android.raspi.billing.Purchase;
import info.zendevio.android.raspi.billing.SkuDetails;

public class RaspiBillingActivity extends SuperActivity {
	/**
	 * Set to the current instance in onCreate and passed to both purchase flows as the activity
	 * that launches them.
	 */
	static Activity activity;
	ProgressBar progressBar;
	LinearLayout productsLayout;
	LinearLayout donatedLayout;

	/**
	 * Passed to every BillingHelper built here, both in onCreate and in onActivityResult.
	 */
	private static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	// The helper object
	BillingHelper billingHelper;

	/**
	 * Null until the first successful inventory query; addProductRow and clickListener read it, so
	 * they may only run after inventoryListener has stored a result.
	 */
	protected Inventory inventory;

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 70001;

	// Listener that's called when setup finishes
	private BillingHelper.OnIabSetupFinishedListener setupListener = new BillingHelper.OnIabSetupFinishedListener() {
		@Override
		public void onIabSetupFinished(BillingResult result) {

			Log.d(tag, "Setup finished.");

			// On failure the progress bar is hidden and both layouts shown again, so the screen
			// does not stay in its loading state; the message is the localized text followed by
			// the result's string.
			if (!result.isSuccess()) {
				// Oh noes, there was a problem.
				progressBar.setVisibility(View.GONE);
				productsLayout.setVisibility(View.VISIBLE);
				donatedLayout.setVisibility(View.VISIBLE);
				complain(getResources().getText(R.string.in_app_setup_error).toString() + result);
				return;
			}
			progressBar.setVisibility(View.VISIBLE);
			// Rows from an earlier setup, such as the one before onActivityResult restarted the
			// helper, are cleared here so inventoryListener does not add them a second time.
			productsLayout.removeAllViews();
			donatedLayout.removeAllViews();
			Log.d(tag, "Removed Products and Inventory from screen.");

			// Hooray, IAB is fully set up. Now, let's get an inventory of stuff
			// we own.
			Log.d(tag, "Setup successful. Querying inventory.");
			// The result for the PurchaseRights product ids arrives in inventoryListener.
			billingHelper.queryInventoryAsync(true, PurchaseRights.getProductIds(), inventoryListener);
		}
	};

	// Listener that's called when we finish querying the inventory
	private BillingHelper.OnInventoryQueryListener inventoryListener = new BillingHelper.OnInventoryQueryListener() {
		@Override
		public void onQueryInventoryFinished(BillingResult result, Inventory inv) {
			Log.d(tag, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				progressBar.setVisibility(View.GONE);
				productsLayout.setVisibility(View.VISIBLE);
				donatedLayout.setVisibility(View.VISIBLE);
				complain(getResources().getText(R.string.in_app_inventory_faild).toString() + result);
				return;
			}
			Log.d(tag, "Query inventory was successful.");
			// Stored before the loop because addProductRow reads the field, not the parameter.
			inventory = inv;

			// The loop index becomes each button's tag. Products without details from Google Play
			// are skipped inside addProductRow, so fewer rows than productCount may appear.
			for (int i = 0; i < PurchaseRights.productCount(); i++) {
				addProductRow(i);
			}

			Log.d(tag, "Initial inventory query finished");
			// fill global variables for access to products bought
			PurchaseRights.restorePurchases(inv);

			progressBar.setVisibility(View.GONE);
			productsLayout.setVisibility(View.VISIBLE);
			donatedLayout.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Adds one row to the pricing table
	 */
	private void addProductRow(int id) {
		// A product counts as bought only when the inventory holds a purchase for it and its
		// developer payload verifies. Bought rows go to donatedLayout, all others to
		// productsLayout.
		String sku = PurchaseRights.getProductId(id);

		// A SKU starting with "android.test" or "zendevio.test" is a test SKU. The same check is
		// repeated in onClick and both must stay in step.
		boolean testSku = (sku.startsWith("android.test") || sku.startsWith("zendevio.test"));
		Purchase purchase = inventory.getPurchase(sku);
		boolean bought = (purchase != null && verifyDeveloperPayload(purchase));

		// This check comes after the purchase lookup, but a product without details gets no row at
		// all, even when it is bought.
		if (!inventory.hasDetails(sku)) {
			// no product from Google Play, return
			return;
		}

		SkuDetails details = inventory.getSkuDetails(sku);

		// Add parent layout. This holds the button and the product text.
		LinearLayout rowLayout = new LinearLayout(this);
		ViewGroup.LayoutParams linearLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setLayoutParams(linearLayoutParams);
		rowLayout.setGravity(Gravity.CENTER_VERTICAL);
		rowLayout.setPadding(8, 8, 6, 2);

		// Add Button with PurchaseType
		Button button = new Button(this, null, android.R.attr.buttonStyleSmall);
		button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		button.setTag(id);
		button.setOnClickListener(clickListener);
		if (!bought) {
			// Precedence reads as !testSku || (testSku && allowAll). Not bought with a normal SKU
			// gives a donate button; not bought with a test SKU gives one only with allow-all set.
			// Bought shows the consume-labelled button only with allow-all set. The button is
			// built and tagged even when it is not added.
			if (!testSku || testSku && PurchaseRights.isAllowAll()) {
				button.setText(getResources().getText(R.string.button_donate));
				rowLayout.addView(button);
			}
		} else {
			if (PurchaseRights.isAllowAll()) {
				button.setText(getResources().getText(R.string.in_app_billing_consume_text));
				rowLayout.addView(button);
			}
		}

		// Add TextView with pricing
		TextView textView = new TextView(this);
		textView.setPadding(5, 0, 0, 0);
		// Title, price and description are joined with lineSeparator, and the span bolds
		// characters 0 to the title length, so for a title of "Coffee" characters 0 to 5 are bold.
		SpannableStringBuilder productText = new SpannableStringBuilder(details.getTitle() + lineSeparator
				+ details.getPrice() + lineSeparator + details.getDescription());
		productText.setSpan(new StyleSpan(Typeface.BOLD), 0, details.getTitle().length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(productText);

		rowLayout.addView(textView);

		// create separator
		View newBorder = new View(this);
		// A full-width line whose height is the line_medium dimension is added just above each row
		// in the same layout.
		newBorder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) getResources().getDimension(R.dimen.line_medium)));
		newBorder.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
		// add row to table
		if (bought) {
			donatedLayout.addView(newBorder);
			donatedLayout.addView(rowLayout);
		} else {
			productsLayout.addView(newBorder);
			productsLayout.addView(rowLayout);
		}

	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Log.d(tag, "onClickedButton.");

			// The tag was set to the Integer product index in addProductRow; the cast unboxes it.
			int id = (Integer) view.getTag();

			String sku = PurchaseRights.getProductId(id);

			boolean testSku = (sku.startsWith("android.test") || sku.startsWith("zendevio.test"));
			Purchase purchase = inventory.getPurchase(sku);
			boolean bought = (purchase != null && verifyDeveloperPayload(purchase));

			// Consuming happens only for a bought test SKU. A bought non-test SKU falls through to
			// the purchase or subscription flow below.
			if (bought && testSku) {
				Log.d(tag, "Consume: " + sku);
				progressBar.setVisibility(View.VISIBLE);
				productsLayout.setVisibility(View.GONE);
				donatedLayout.setVisibility(View.GONE);
				billingHelper.consumeAsync(purchase, consumeListener);
			} else {
				if (PurchaseRights.isSubscription(id)) {
					Log.d(tag, "Launching subscription: " + sku);
					progressBar.setVisibility(View.VISIBLE);
					productsLayout.setVisibility(View.GONE);
					donatedLayout.setVisibility(View.GONE);
					billingHelper.launchSubscriptionPurchaseFlow(activity, sku, RC_REQUEST, purchaseListener, "");
				} else {
					Log.d(tag, "Launching purchase: " + sku);
					progressBar.setVisibility(View.VISIBLE);
					productsLayout.setVisibility(View.GONE);
					donatedLayout.setVisibility(View.GONE);
					billingHelper.launchPurchaseFlow(activity, sku, RC_REQUEST, purchaseListener, "");
				}
			}
			Log.d(tag, "End onClickedButton.");
		}
	};

	// Callback for when a purchase is finished
	BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
		@Override
		public void onPurchaseFinished(BillingResult result, Purchase purchase) {
			Log.d(tag, "Purchase finished: " + result + ", purchase: " + purchase);

			// On failure the result is passed as a format argument to the error string.
			if (result.isFailure()) {
				progressBar.setVisibility(View.GONE);
				productsLayout.setVisibility(View.VISIBLE);
				donatedLayout.setVisibility(View.VISIBLE);
				complain(getResources().getString(R.string.in_app_purchase_error, result));
				return;
			}
			// Reached only on success; a purchase whose payload fails verification is reported and
			// the layouts restored.
			if (!verifyDeveloperPayload(purchase)) {
				progressBar.setVisibility(View.GONE);
				productsLayout.setVisibility(View.VISIBLE);
				donatedLayout.setVisibility(View.VISIBLE);
				complain(getResources().getText(R.string.in_app_purchase_auth_failure).toString());
				return;
			}

			// The rows are not rebuilt here; onActivityResult restarts setup, and that redraws
			// both lists.
			Log.d(tag, "Purchase successful.");

			progressBar.setVisibility(View.GONE);
			productsLayout.setVisibility(View.VISIBLE);
			donatedLayout.setVisibility(View.VISIBLE);

		};
	};

	BillingHelper.OnConsumeFinishedListener consumeListener = new BillingHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase p, BillingResult result) {
			// The consume result is shown in an alert whether it succeeded or failed.
			progressBar.setVisibility(View.GONE);
			productsLayout.setVisibility(View.VISIBLE);
			donatedLayout.setVisibility(View.VISIBLE);
			showAlertDialog("Consumed: " + p.getSku() + " - " + result.toString());
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// Pass on the activity result to the helper for handling
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(tag, "onActivityResult handled by IABUtil.");
		}

		// This runs for every request code and result, handled or not, so each return from another
		// activity repeats setup and the inventory query.
		billingHelper.dispose();
		// Pauses for 3000 ms; any exception, interruption included, is ignored and the new helper
		// is built regardless.
		try {

			// Give the disposed helper some time to terminate

			Thread.sleep(3000);
		} catch (Exception e) {
		}

		billingHelper = new BillingHelper(this, base64EncodedPublicKey);
		// Debug logging in the helper is on only when PurchaseRights reports premium.
		billingHelper.enableDebugLogging(PurchaseRights.isPremium());
		progressBar.setVisibility(View.VISIBLE);
		productsLayout.setVisibility(View.GONE);
		donatedLayout.setVisibility(View.GONE);

		Log.d(tag, "onActivityResult: Starting (new) setup IaBHelper.");
		billingHelper.startSetup(setupListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "Start onCreate");
		setContentView(R.layout.activity_raspi_billing);
		onSetupActionBar();

		activity = this;

		progressBar = (ProgressBar) findViewById(R.id.progressBarDonate);
		productsLayout = (LinearLayout) findViewById(R.id.in_app_layout_products);
		donatedLayout = (LinearLayout) findViewById(R.id.in_app_layout_donated);

		// Create the helper, passing it our context and the public key
		Log.d(tag, "Creating IAB helper.");
		billingHelper = new BillingHelper(this, base64EncodedPublicKey);

		billingHelper.enableDebugLogging(PurchaseRights.isPremium());

		// Loading state until a listener restores the layouts.
		progressBar.setVisibility(View.VISIBLE);
		productsLayout.setVisibility(View.GONE);
		donatedLayout.setVisibility(View.GONE);

		// Start setup. The specified listener will be called once setup
		// completes.
		Log.d(tag, "Starting setup IaBHelper.");

		billingHelper.startSetup(setupListener);

		Log.d(tag, "End onCreate.");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(tag, "OnDestroy: Dispose IabHelper.");
		// The null check lets this run once the field has been cleared.
		if (billingHelper != null)
			billingHelper.dispose();
		billingHelper = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only on devices whose ANDROID_ID equals one of three fixed values, a dialog appears on
		// each resume. Yes sets allow-all true, cancel sets it false, and dismissing it leaves the
		// flag unchanged. Rows already drawn keep their buttons until the next inventory query
		// rebuilds them.
		String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Log.d(tag, "ANDROID_ID=" + android_id);
		if (android_id.equals("1a55b68f0e19114e") || android_id.equals("5b2c024756b28f9b")
				|| android_id.equals("865fb434942f4f2")) {
			new AlertDialog.Builder(this)
					.setTitle("Donate")
					.setCancelable(true)
					.setMessage("Set test-mode on")
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							PurchaseRights.setAllowAll(false);
						}
					})
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							PurchaseRights.setAllowAll(true);
							Log.d(tag, " >> testMode <<");
						}
					}).create().show();
		}
	}

}
