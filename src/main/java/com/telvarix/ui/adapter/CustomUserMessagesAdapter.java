/*
 * Binds UserMessage records to list rows that show the sender title, body text converted from
 * HTML, a formatted date and a read-state icon. getView reuses rows through the ViewHolder stored
 * as the view's tag and sets every field again on each call. The list reference is shared with the
 * caller, and setData only swaps it, so the caller must call notifyDataSetChanged afterwards for
 * the list to redraw.
 */
package com.telvarix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvatro.view.htmlTextView.HtmlTextView;
import com.telvarix.R;
import com.telvarix.data.model.UserMessage;
import com.telvarix.util.ShamsiCalender;
import com.view.IconTextView;

import java.util.ArrayList;

public class CustomUserMessagesAdapter extends BaseAdapter {

    public ArrayList<UserMessage> data;
    private Activity activity;
    private LayoutInflater inflater;

    public void setData(ArrayList<UserMessage> data) {
        this.data = data;
    }

    public CustomUserMessagesAdapter(Activity activity, ArrayList<UserMessage> data) {
        this.activity = activity;
        this.data = data;
        if (this.activity != null)
            inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Assumes data is non-null; an empty list yields zero rows.
        if (data.size() <= 0)
            return 0;
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // Guards against null and empty lists, but an index beyond the list size still throws.
        if (data == null || data.size() == 0)
            return null;
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.user_msg_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            // The bordered background is applied only at inflation, and recycled rows keep it.
            convertView.setBackgroundResource(R.drawable.box_round_with_border);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (data.size() > 0) {
            holder.txvSenderName.setText(data.get(position).Title);
            // A throwaway HtmlTextView parses ContentMsg into styled text; only that text is
            // copied into the row, not the view.
            HtmlTextView htmlTextView = new HtmlTextView(convertView.getContext());
            htmlTextView.setHtmlFromString(data.get(position).ContentMsg, false);
            holder.txvShortBody.setText(htmlTextView.getText());
            String dateTime = ShamsiCalender.getCurrentShamsidateWithTime(data.get(position).DateMessage);
            holder.txvMessageDate.setText(dateTime);
            // The icon text and color are both reset on every bind, so a recycled row never shows
            // the previous message's read state: grayLightest when read, redDark when unread.
            holder.itxvIsRead.setText(activity.getResources().getString(R.string.icon_message));
            if (data.get(position).IsRead)
                holder.itxvIsRead.setTextColor(activity.getResources().getColor(R.color.grayLightest));
            else
                holder.itxvIsRead.setTextColor(activity.getResources().getColor(R.color.redDark));
        }

        return convertView;
    }

    public static class ViewHolder {
        TextView txvSenderName;
        TextView txvMessageDate;
        IconTextView itxvIsRead;
        TextView txvShortBody;

        public ViewHolder(View view) {
            txvSenderName = view.findViewById(R.id.txvSenderName);
            // The message date field is the view with id txvMessage.
            txvMessageDate = view.findViewById(R.id.txvMessage);
            itxvIsRead = view.findViewById(R.id.iconTextViewIsRead);
            txvShortBody = view.findViewById(R.id.txvShortBody);
        }
    }
}
