package com.belvora.keyboard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;

/**
 * The phrase results of the big panel ({content, id} each); tapping a row or its copy label copies it.
 */
public class CustomAdapter2 extends RecyclerView.Adapter<CustomAdapter2.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick2(int position);
    }

    private final JSONArray list;
    private final OnItemClickListener listener;

    public CustomAdapter2(JSONArray list, OnItemClickListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item2, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.content.setText(list.getJSONObject(position).getString("content"));
        View.OnClickListener copy = v -> listener.onItemClick2(holder.getAdapterPosition());
        holder.itemView.setOnClickListener(copy);
        holder.copy.setOnClickListener(copy);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView content;
        final View copy;

        ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.textCon);
            copy = itemView.findViewById(R.id.List_copy);
        }
    }
}
