/*
 * Shows the user's messages and, when the activity was started with extras, first opens the
 * message they carry. onActivityCreated finds the views and handles that message: it shows a
 * dialog, marks the message seen, refreshes the action bar, sets Telvarix.MessageChanged and posts
 * read status when the id is positive. It then loads the list, from the server when connected
 * (also storing it through UserMessage.Insert) or from the local store for Telvarix.UserID
 * otherwise. Tapping a row marks it read in the adapter data and opens it in a dialog whose delete
 * callback removes that row. messageAdapter is set only when a non-empty list arrives, and row
 * clicks depend on it.
 */
package com.telvarix.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telvarix.R;
import com.telvarix.data.model.UserMessage;
import com.telvarix.data.rest.UserRestService;
import com.telvarix.ui.activities.ParentActivity;
import com.telvarix.ui.activities.SignInActivity;
import com.telvarix.ui.adapter.CustomUserMessagesAdapter;
import com.telvarix.util.Telvarix;
import com.view.TelvarixTextViewBold;
import com.view.IconTextView;
import com.view.dialog.MessageContentDialog;
import com.view.widget.RestorableListView;

import java.util.ArrayList;

public class MessageFragment extends Fragment {
    private RestorableListView lstUserMessages;
    private TelvarixTextViewBold txtNoMessage;
    private Context mContext;
    private ParentActivity parentActionbar;
    private CustomUserMessagesAdapter messageAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView, so they exist only once getView()
        // returns the inflated layout.
        mContext = getActivity().getApplicationContext();
        parentActionbar = ((ParentActivity) getActivity());
        lstUserMessages = getView().findViewById(R.id.lstUserMessages);
        txtNoMessage = getView().findViewById(R.id.txtNoData);

        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            String title = bundle.getString("title");
            String msgContent = bundle.getString("text");
            // getLong returns 0 when "msgID" is missing, and 0 skips the status post further down.
            long messageID = bundle.getLong("msgID");

            // Offline, the dialog is built with isEnable false.
            Boolean isEnable = true;
            if (!Telvarix.IsConnected(mContext))
                isEnable = false;
            // The dialog deletes the message it shows; its empty onDelete leaves the list as it
            // is.
            new MessageContentDialog(getActivity(), msgContent, title, messageID, isEnable, new MessageContentDialog.DeleteMessage() {

                @Override
                public void onDelete() {

                }
            }).show();
            // initActionBar is run again after messageSeen, and again after each row tap, so the
            // action bar is rebuilt after each change to a message's seen state.
            Telvarix.messageSeen(getActivity(), messageID);
            if (parentActionbar != null)
                parentActionbar.initActionBar();
            Telvarix.MessageChanged = true;

            if (messageID > 0)
                postUserStatus(messageID);
        }

        // The list loads whether or not the intent carried a message, after that message's dialog
        // has been shown.
        getUserMessagesList();

        lstUserMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // The row's message comes from the adapter, the same messageAdapter.data that is
                // changed below.
                UserMessage userMessage = (UserMessage) adapterView.getItemAtPosition(position);
                // Only unread messages are posted to the server; the local steps below run on
                // every tap.
                if (!userMessage.IsRead)
                    postUserStatus(userMessage.MessageID);

                IconTextView icontextViewRead = view.findViewById(R.id.iconTextViewIsRead);
                icontextViewRead.setTextColor(mContext.getResources().getColor(R.color.grayLightest));
                // The data is updated before notifyDataSetChanged, so the redraw keeps the read
                // state; the icon colour is also set at once on the tapped view.
                messageAdapter.data.get(position).IsRead = true;
                messageAdapter.notifyDataSetChanged();
                Telvarix.messageSeen(getActivity(), userMessage.MessageID);
                if (parentActionbar != null)
                    parentActionbar.initActionBar();
                Telvarix.MessageChanged = true;

                Boolean isEnable = true;
                if (!Telvarix.IsConnected(mContext))
                    isEnable = false;
                new MessageContentDialog(getActivity(), userMessage.ContentMsg, userMessage.Title, userMessage.MessageID, isEnable, new MessageContentDialog.DeleteMessage() {

                    @Override
                    public void onDelete() {
                        // Removes the row by the position captured when it was tapped, then
                        // redraws the list.
                        messageAdapter.data.remove(position);
                        messageAdapter.notifyDataSetChanged();
                    }
                }).show();
            }
        });
    }

    /**
     * Returns false in every case; the post's own result reaches only the callback, and both
     * callers ignore the return value.
     */
    private boolean postUserStatus(final long messageID) {
        // Offline, nothing is posted and nothing is queued for later.
        if (Telvarix.IsConnected(mContext)) {
            UserRestService userRestService = new UserRestService(getActivity());
            userRestService.postUserMessageStatus(new UserRestService.PostUserMessageStatusReady() {
                @Override
                public boolean onPostUserMessageStatusReady(boolean resultOfPost) {
                    // For any post result, a new UserMessage with IsRead set is passed to
                    // UpdateRead, and resultOfPost is returned unchanged.
                    UserMessage userMessage = new UserMessage(mContext);
                    userMessage.IsRead = true;
                    userMessage.UpdateRead();
                    return resultOfPost;
                }

                @Override
                public void unAuthorized() {

                }

                @Override
                public void error(int statusCode) {
                    Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void success(String result) {
                }
            }, messageID);
        }
        return false;
    }

    /**
     * Online, fetches from the server and stores the result locally. Offline, shows the stored
     * messages for Telvarix.UserID instead.
     */
    private void getUserMessagesList() {
        if (Telvarix.IsConnected(getActivity())) {
            UserRestService userRestService = new UserRestService(getActivity());
            userRestService.getUserMessages(new UserRestService.UserMessageListReady() {
                @Override
                public void onUserMessageListReady(ArrayList<UserMessage> userMessageList) {
                    // Server data is shown first and then written to local storage through Insert;
                    // a null or empty response writes nothing and shows the no-message text.
                    if (userMessageList != null && userMessageList.size() > 0) {
                        initMessageList(userMessageList);
                        UserMessage userMessage = new UserMessage(mContext);
                        userMessage.Insert(userMessageList);
                    } else {
                        lstUserMessages.setVisibility(View.GONE);
                        txtNoMessage.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void unAuthorized() {
                    // An unauthorized response sends the user to sign in, unless the user has left.
                    if (getActivity() == null)
                        return;
                    Intent goToLogin = new Intent(getActivity(), SignInActivity.class);
                    startActivity(goToLogin);
                }

                @Override
                public void error(int statusCode) {
                    Toast.makeText(mContext, mContext.getString(R.string.invalid_data), Toast.LENGTH_LONG).show();
                }

                @Override
                public void success(String result) {
                }
            });
        } else {
            UserMessage userMessage = new UserMessage(getActivity());
            // The stored messages come back under Telvarix.UserID and are cast to ArrayList for
            // initMessageList.
            ArrayList<UserMessage> userMessageList = (ArrayList<UserMessage>) userMessage.GetUserAllMessages(Telvarix.UserID);
            initMessageList(userMessageList);
        }
    }

    /**
     * Null and empty lists both hide the list and show txtNoMessage; messageAdapter is replaced
     * only for a non-empty list.
     */
    private void initMessageList(final ArrayList<UserMessage> userMessageList) {
        if (userMessageList != null && userMessageList.size() > 0) {
            txtNoMessage.setVisibility(View.GONE);
            messageAdapter = new CustomUserMessagesAdapter(getActivity(), userMessageList);
            lstUserMessages.setAdapter(messageAdapter);
        } else {
            lstUserMessages.setVisibility(View.GONE);
            txtNoMessage.setVisibility(View.VISIBLE);
        }
    }
}
