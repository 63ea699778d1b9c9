package com.belvora.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;

/**
 * The style grid of the big panel: one cell a style title. The cell at FloatKeyboard.index is the
 * chosen one; while an answer loads the cells are dimmed and taps are left to the listener, which
 * ignores them.
 */
public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final JSONArray list;
    private final OnItemClickListener listener;

    public CustomAdapter(Context context, JSONArray list, OnItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.label.setText(list.getJSONObject(position).getString("title"));
        holder.itemView.setBackgroundResource(position == FloatKeyboard.index ? R.drawable.grid_item_bg2 : R.drawable.grid_item_bg);
        holder.itemView.setAlpha(FloatKeyboard.Loading ? 0.5f : 1f);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.grid_item_label);
        }
    }
}
