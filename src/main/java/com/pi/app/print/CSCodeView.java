package com.pi.app.print;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a scanned QR or bar code: its picture and text. A web address can be opened in the
 * browser.
 */
public class CSCodeView extends Activity implements View.OnClickListener {

	private String mCode;
	private Uri mImageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_view_screen);
		// The extra's key is the scan type, "QRcode" or "Barcode"
		boolean isQRCode = getIntent().hasExtra("QRcode");
		mCode = getIntent().getStringExtra(isQRCode ? "QRcode" : "Barcode");
		setTitle(isQRCode ? R.string.CS_STRING_QRCODE_TITLE2 : R.string.CS_STRING_SCAN_BARCODE_TITLE2);

		mImageUri = getIntent().getParcelableExtra(ApplicationInfo.EXTRA_SCAN_URI);
		if (mImageUri != null) {
			((ImageView) findViewById(R.id.code_image)).setImageURI(mImageUri);
		}
		((TextView) findViewById(R.id.code_text)).setText(mCode);

		Button openButton = (Button) findViewById(R.id.code_open_btn);
		if (URLUtil.isNetworkUrl(mCode)) {
			openButton.setOnClickListener(this);
		} else {
			openButton.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mCode).normalizeScheme()));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// The picture was saved only for this screen
		if (isFinishing() && mImageUri != null) {
			Utils.deleteImage(mImageUri);
		}
		super.onDestroy();
	}
}
