/*
 * Feeds a RecyclerView of institutions, with one institute_list_item row per entry showing its
 * name and round image. The adapter also handles row taps. During binding, each row's position is
 * stored as a string tag. On a tap, that tag selects the entry, which is serialized to JSON with
 * Gson and passed to InstitueActivity under the "institue" extra.
 */
package com.telvarix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvarix.R;
import com.telvarix.data.model.Institue;
import com.telvarix.ui.activities.InstitueActivity;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.view.CircularImageView;

import java.util.ArrayList;

public class CustomInstitutionsAdapter extends RecyclerView.Adapter<CustomInstitutionsAdapter.ViewHolder> implements View.OnClickListener {

    private Context con;
    private ArrayList<Institue> data;

    public CustomInstitutionsAdapter(Context con, ArrayList<Institue> data) {
        this.con = con;
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // An empty list yields zero rows.
        if (data.size() <= 0) {
            return 0;
        }
        return data.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.institute_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // If the list is empty when a row is bound, the no_courses_for_groups string is shown
        // instead of a name.
        if (data.size() <= 0) {
            holder.txvInstituteTitle.setText(holder.containerView.getResources().getString(R.string.no_courses_for_groups));
        } else {

            // The position is kept as a string tag for onClick, and the adapter serves as the one
            // listener for every row.
            holder.containerView.setTag("" + position);
            holder.containerView.setOnClickListener(this);

            holder.txvInstituteTitle.setText(data.get(position).Name);

            // The image is loaded only for a non-null, non-empty URL, used as given. Otherwise the
            // holder's previous image and pending load are cleared.
            if (data.get(position).getImageURL() != null && !data.get(position).getImageURL().equals("")) {
                Picasso.with(con).load(data.get(position).getImageURL()).placeholder(R.drawable.picasso_loading_animation).error(R.drawable.no_image).into(holder.imgInstitue);
            } else {
                Picasso.with(con).cancelRequest(holder.imgInstitue);
                holder.imgInstitue.setImageDrawable(null);
            }

        }
    }

    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View containerView;
        TextView txvInstituteTitle;
        CircularImageView imgInstitue;

        public ViewHolder(View itemView) {
            super(itemView);
            // The row's root view is both the click target and the source of resources for the
            // empty-list text.
            containerView = itemView;

            txvInstituteTitle = itemView.findViewById(R.id.txvInstituteTitle);
            imgInstitue = itemView.findViewById(R.id.imgInstitue);
        }
    }

    public void onClick(View v) {
        // Parses the tag set during binding; for example, "2" selects data.get(2).
        int index = Integer.parseInt(v.getTag().toString());
        Institue institue = data.get(index);

        Gson gson = new Gson();
        // The whole Institue is serialized, so InstitueActivity receives a JSON string rather than
        // the list object.
        String jsonstr = gson.toJson(institue);

        Intent intent = new Intent(con, InstitueActivity.class);
        intent.putExtra("institue", jsonstr);
        con.startActivity(intent);
    }
}
