/*
 * A dialog for entering a title and a description, in add mode or edit mode. The first constructor
 * opens empty for adding. The second fills in the fields, keeps an id and marks the dialog as
 * editing. On a button press the fields are checked, and if both are filled the trimmed text, the
 * id and the mode go to the listener together with the dialog itself. The dialog never dismisses
 * itself on a click.
 */
package com.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.telvarix.R;
import com.view.TelvarixButtonBold;
import com.view.TelvarixEditText;

public class AddQuestionDialog extends Dialog implements View.OnClickListener {
    private AddButtonClicked listener;
    private String title, description;
    private long id;
    private TelvarixEditText titleEditText, descriptionEditText;
    private boolean isEdit;
    private Context context;
    public AddQuestionDialog(@NonNull Context context, AddButtonClicked listener) {
        super(context, R.style.DialogTheme);
        this.context=context;
        // In add mode the id stays 0 and title and description stay null, so the setText calls in
        // onCreate leave the fields empty.
        isEdit = false;
        this.listener = listener;
    }

    public AddQuestionDialog(@NonNull Context context, String title, String description, long id, AddButtonClicked listener) {
        super(context, R.style.DialogTheme);
        this.context=context;
        this.listener = listener;
        this.id = id;
        this.title = title;
        this.isEdit = true;
        this.description = description;
    }

    public interface AddButtonClicked {
        /**
         * Gets the dialog itself, the trimmed field values, the id (0 when adding) and whether
         * this is an edit.
         */
        void onAddButtonClicked(AddQuestionDialog dialog, String title, String description, long id, boolean isEdit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_question);
        titleEditText = findViewById(R.id.title_txt);
        descriptionEditText = findViewById(R.id.description_txt);
        titleEditText.setText(title);
        descriptionEditText.setText(description);
        TelvarixButtonBold telvarixButtonBold = findViewById(R.id.add_question_btn);
        // The button label depends on isEdit: one label for editing, another for adding.
        telvarixButtonBold.setText(isEdit ? "ویرایش گفتگو" : "ثبت گفتگو");
        telvarixButtonBold.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.add_question_btn)
            return;
        if (!isValid())
            return;
        listener.onAddButtonClicked(this, titleEditText.getText().toString().trim(), descriptionEditText.getText().toString().trim(), id, isEdit);
    }

    private boolean isValid() {
        // With no listener there is nowhere to deliver the values, so the press is ignored and no
        // message is shown.
        if(listener==null)
            return false;
        // Whitespace-only input counts as empty because of trim. The title is checked first, so at
        // most one toast shows per press.
        if (titleEditText.getText().toString().trim().equals("")) {
            Toast.makeText(context, "میبایست عنوان را وارد کنید", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (descriptionEditText.getText().toString().trim().equals("")) {
            Toast.makeText(context, "شرح موضوع نمیتواند خالی باشد", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
}
