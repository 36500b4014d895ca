/*
 * Shows LiveDateModel entries in a RecyclerView, one cell per day with its number, a fill colour
 * marking today and a play icon only for days with a record. Taps go to an optional listener as
 * the item position. The list is kept by reference, so edits need the usual notify calls.
 */
package com.example.other;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sonsii.intelligent.R;

import java.util.ArrayList;

public class LiveDateAdapter extends RecyclerView.Adapter {

    private ArrayList<LiveDateModel> dateModels;
    private LiveDateAdapter.OnItemClickListener mItemClickListener;

    public LiveDateAdapter(ArrayList<LiveDateModel> arrayList) {
        dateModels = arrayList;
    }

    static class Holder extends RecyclerView.ViewHolder {

        TextView tv;
        ImageView iv;
        GradientDrawable shape;
        int position;

        public Holder(@NonNull View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.live_date_item_image_view);
            tv = itemView.findViewById(R.id.live_date_item_text_view);
            // The inflated item's background must be a GradientDrawable, or this cast throws
            // ClassCastException.
            shape = (GradientDrawable) itemView.getBackground();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_live_date_item, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@SuppressLint("RecyclerView") @NonNull RecyclerView.ViewHolder holder, int position) {
        LiveDateModel liveDateModel = dateModels.get(position);

        Holder h = (Holder) holder;
        h.iv.setImageResource(R.mipmap.device_live_play);
        h.tv.setText(String.valueOf(liveDateModel.day));
        h.shape.setStroke(1, Color.WHITE);
        h.shape.setColor(liveDateModel.isToday ? 0xffedf6ff : 0xfff6f7f9);
        // INVISIBLE rather than GONE keeps the icon's space, so cells stay the same size whether
        // or not a day has a record.
        h.iv.setVisibility(liveDateModel.hasRecord ? View.VISIBLE : View.INVISIBLE);

        // The position is stored on the holder and read at click time, so a recycled holder
        // reports the position from its latest bind.
        h.position = position;
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the tap happens, so one set after binding still
                // receives taps; with none set, taps are ignored.
                if (mItemClickListener != null) {
                    mItemClickListener.onClick(h.position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no items instead of failing.
        return dateModels == null ? 0 : dateModels.size();
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setOnItemClickListener(LiveDateAdapter.OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }
}
