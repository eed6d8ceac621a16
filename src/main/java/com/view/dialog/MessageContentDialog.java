/*
 * Shows one user message, rendering its body as HTML under a title, and marks it seen when the
 * dialog is created. An optional delete button opens a ConfirmDialog. If the user accepts and the
 * device is online, the message is deleted on the server through UserRestService. A positive reply
 * also deletes it locally through UserMessage and then runs the optional DeleteMessage callback.
 * The dialog closes when OK is pressed or when the service reports a delete status.
 */
package com.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.galvatro.view.htmlTextView.HtmlTextView;
import com.telvarix.R;
import com.telvarix.data.model.UserMessage;
import com.telvarix.data.rest.UserRestService;
import com.telvarix.util.Telvarix;
import com.view.TelvarixButtonRegular;
import com.view.TelvarixTextViewBold;

public class MessageContentDialog extends Dialog implements View.OnClickListener {

    private TelvarixButtonRegular btnOK;
    private HtmlTextView txtMessageContent;
    private TelvarixTextViewBold txtMessageTitle;
    private String title, message;
    private long messageID;
    private Activity activity;
    /**
     * Must be non-null, because onCreate unboxes it.
     */
    private Boolean showDeleteButton;
    private TelvarixButtonRegular btnDeleteMessage;
    private DeleteMessage callback;

    /**
     * This constructor leaves callback null, so a deletion still happens but no caller is
     * notified.
     */
    public MessageContentDialog(Activity activity, String message, String title, long messageID, Boolean showDeleteButton) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.title = title;
        this.messageID = messageID;
        this.showDeleteButton = showDeleteButton;
    }
    public MessageContentDialog(Activity activity, String message, String title, long messageID, Boolean showDeleteButton,DeleteMessage callback) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.title = title;
        this.messageID = messageID;
        this.showDeleteButton = showDeleteButton;
        this.callback=callback;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_message_content_layout);

        btnOK = findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
        btnDeleteMessage = findViewById(R.id.btnDeleteMessage);
        btnDeleteMessage.setOnClickListener(this);

        if (!showDeleteButton) {
            btnDeleteMessage.setVisibility(View.GONE);
        }
        txtMessageContent = findViewById(R.id.txtMessageContent);
        txtMessageContent.setHtmlFromString(message, true);
        txtMessageTitle = findViewById(R.id.txtMessageTitle);
        txtMessageTitle.setText(title);

        // Runs in onCreate, so the message counts as seen the first time the dialog is shown, even
        // if the user closes it at once.
        Telvarix.messageSeen(activity, messageID);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnOK) {
            dismiss();
        }
        if (v.getId() == R.id.btnDeleteMessage) {
            // The confirmation opens as a separate dialog on top, and this dialog stays open
            // beneath it.
            final ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), getContext().getResources().getString(R.string.delete_message), "آیا مطمئن هستید؟");
            confirmDialog.show();
            // The listener is attached after show(), which still works because dismiss listeners
            // run only when the dialog closes.
            confirmDialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // ConfirmDialog leaves isCancel true for its no button and for back, so only
                    // yes starts the deletion.
                    if (!confirmDialog.getIsCancel())
                        deleteUserMessage(messageID, callback);
                }
            });
        }
    }

    /**
     * Always returns false, and the outcome arrives only through the REST callbacks. When offline,
     * nothing happens and no message is shown.
     */
    private boolean deleteUserMessage(final long msgID, final DeleteMessage callback) {
        if (Telvarix.IsConnected(getContext())) {
            UserRestService serviceManager = new UserRestService(activity);
            serviceManager.deleteUserMessageStatus(new UserRestService.DeleteUserMessageStatusReady() {
                @Override
                public void unAuthorized() {

                }

                @Override
                public void success(String message) {

                }

                @Override
                public void error(int code) {
                    // An error code shows a toast and leaves this dialog open.
                    Toast.makeText(getContext(), getContext().getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public boolean onDeleteUserMessageStatusReady(boolean flag) {
                    // Any status reply closes this dialog. Only a true flag removes the local copy
                    // and notifies the callback.
                    dismiss();
                    if (flag) {
                        UserMessage userMessage = new UserMessage(getContext());
                        userMessage.Delete(msgID);
                        if (callback != null)
                            callback.onDelete();
                    }
                    return true;
                }

            }, msgID);
        }
        return false;
    }

    /**
     * Called after a message has been deleted both on the server and locally.
     */
    public interface DeleteMessage {
        void onDelete();
    }
}
