/*
 * A dialog with no title bar that shows a title and an image fetched from a URL with Picasso, plus
 * accept and ignore buttons. As in ConfirmDialog, onCreate reads setCancelable and setError to
 * hide the ignore button and colour the accept button, and getIsCancel is read after dismissal.
 */
package com.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvarix.R;
import com.squareup.picasso.Picasso;
import com.view.TelvarixButtonRegular;

public class ImageDialog extends Dialog implements View.OnClickListener {

    private String title, url;
    private boolean isCancel = true;
    /**
     * Replaces the Dialog meaning: true hides the ignore button and relabels the accept button as
     * OK.
     */
    private boolean cancelable = false;
    private boolean isError = false;

    public boolean getIsCancel() {
        return isCancel;
    }

    @Override
    public void setCancelable(boolean flag) {
        this.cancelable = flag;
    }

    public ImageDialog(Context context, String title, String url) {
        super(context);
        this.title = title;
        this.url = url;
    }

    /**
     * Error mode, once set, cannot be turned off.
     */
    public void setError() {
        this.isError = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_image_view);

        TelvarixButtonRegular btnAccept = findViewById(R.id.btnYes);
        TelvarixButtonRegular btnIgnore = findViewById(R.id.btnCancel);

        if (cancelable) {
            btnIgnore.setVisibility(View.GONE);
            btnAccept.setText(getContext().getString(R.string.ok));
        }
        if (isError)
            btnAccept.setBackgroundResource(R.drawable.bg_metro_danger);
        else
            btnAccept.setBackgroundResource(R.drawable.bg_metro_success);

        TextView txvMessageTitle = findViewById(R.id.txvMessageTitle);
        ImageView imgView = findViewById(R.id.imgView);

        // A null or empty URL makes no request. Otherwise Picasso shows the loading animation
        // while fetching and the no-image drawable if the load fails.
        if (url != null && !url.equals(""))
            Picasso.with(getContext())
                    .load(url)
                    .placeholder(R.drawable.picasso_loading_animation)
                    .error(R.drawable.no_image)
                    .into(imgView);

        txvMessageTitle.setText(title);
        btnAccept.setOnClickListener(this);
        btnIgnore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click closes the dialog, and only the yes button clears isCancel.
        switch (v.getId()) {
            case R.id.btnYes:
                isCancel = false;
                break;
            case R.id.btnNo:
                isCancel = true;
                break;
        }
        dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }
}
