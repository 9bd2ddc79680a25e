/*
 * Binds the activity's product list to row views and handles buy taps itself, acting as the one
 * click listener shared by every row's button. getView reads each row straight from
 * activity.products, the same list given to the ArrayAdapter, and stores the product in the
 * button's tag so onClick knows which row was tapped.
 */
package info.selmevia.capture.master;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

/**
 * Rows of the upgrade screen's products: name, price, description and a buy button, disabled once
 * the product is marked purchased. Buying sends the billing service's purchase intent with request
 * code 0, which UpgradeActivity.onActivityResult reads.
 */
class ProductListAdapter extends ArrayAdapter<FileEntry> implements View.OnClickListener {
	final UpgradeActivity activity;
	private final int layoutRes;

	ProductListAdapter(UpgradeActivity activity, Context context, int layoutResourceId) {
		super(context, layoutResourceId, activity.products);
		this.activity = activity;
		this.layoutRes = layoutResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; every text, the enabled state and the tag are set again below
		// so nothing from a previous row remains.
		if (convertView == null) {
			convertView = View.inflate(getContext(), layoutRes, null);
		}
		FileEntry product = activity.products.get(position);
		((TextView) convertView.findViewById(R.id.product_title)).setText(product.displayName);
		((TextView) convertView.findViewById(R.id.product_price)).setText(product.durationText);
		((TextView) convertView.findViewById(R.id.product_description)).setText(product.filePath);
		Button buyButton = (Button) convertView.findViewById(R.id.buy_button);
		buyButton.setEnabled(!product.selected);
		buyButton.setTag(product);
		buyButton.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		FileEntry product = (FileEntry) v.getTag();
		try {
			// Uses in-app billing API version 3; the product's modifiedTime and sizeText fill the
			// item id and type arguments, and the payload is empty.
			Bundle buyIntentBundle = activity.billingService.getBuyIntent(3, activity.getPackageName(), product.modifiedTime, product.sizeText, "");
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// A response code other than 0 or a missing intent launches nothing, and any
			// exception, such as from an unbound service, is only printed.
			if (buyIntentBundle.getInt("RESPONSE_CODE") == 0 && pendingIntent != null) {
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 0, new Intent(), 0, 0, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
