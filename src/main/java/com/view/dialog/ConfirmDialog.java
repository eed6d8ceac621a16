/*
 * A yes/no confirmation dialog with a title and a message. The caller shows it and reads
 * getIsCancel once it is dismissed: only the yes button clears the cancel flag, while the no
 * button or back leaves it true. onCreate reads setCancelable and setError to hide the no button
 * and pick the yes button's background, so both must be called before the dialog is first shown.
 */
package com.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.telvarix.R;
import com.view.TelvarixButtonRegular;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

	private TextView txvMessageTitle, txvMessageContent;
	private TelvarixButtonRegular btnAccept, btnIgnore;
	private String title, content;
	private boolean isCancel = true;
	private boolean cancelable = false;
	private boolean isError=false;

	public boolean getIsCancel() {
		return isCancel;
	}

	/**
	 * Repurposes the Dialog method to mean single-button mode. It does not call super, so it does
	 * not change whether back closes the dialog.
	 */
	@Override
	public void setCancelable(boolean flag) {
		this.cancelable = flag;
	}

	public ConfirmDialog(Context context, String title, String content) {
		super(context);
		this.title = title;
		this.content = content;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_confirm);

		btnAccept = findViewById(R.id.btnYes);
		btnIgnore = findViewById(R.id.btnNo);

		if (cancelable) {
			btnIgnore.setVisibility(View.GONE);
			// In that mode the one remaining button reads as OK, and pressing it still sets
			// isCancel to false.
			btnAccept.setText(getContext().getString(R.string.ok));
		}
		if (isError)
			btnAccept.setBackgroundResource(R.drawable.bg_metro_danger);
		else
			btnAccept.setBackgroundResource(R.drawable.bg_metro_success);

		txvMessageTitle = findViewById(R.id.txvMessageTitle);
		txvMessageContent = findViewById(R.id.txvMessageContent);

		txvMessageTitle.setText(title);
		txvMessageContent.setText(content);

		btnAccept.setOnClickListener(this);
		btnIgnore.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnYes:
			isCancel = false;
			break;
		case R.id.btnNo:
			isCancel = true;
			break;
		}
		// Every press closes the dialog, so dismiss listeners run after isCancel has been set.
		dismiss();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		dismiss();
	}
}
