/*
 * Lists the adjust tools in a RecyclerView, reusing FilterAdapter's item layout and view holder,
 * and reports a tapped row's position to the single registered listener.
 */
package com.belmevex.beautycamera.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belmevex.beautycamera.R;
import com.belmevex.beautycamera.data.ItemFilter;

import java.util.ArrayList;

/**
 * The adjust tools: each item shows the tool's icon and name.
 */
public class AdjustAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
    /**
     * Kept by reference, so a change to the caller's list shows only after the adapter is
     * notified.
     */
    private final ArrayList<ItemFilter> listAdjust;
    private OnClickItemAdjust onClickItemAdjust;

    public interface OnClickItemAdjust {
        void onClickAdjust(int pos);
    }

    public AdjustAdapter(ArrayList<ItemFilter> listAdjust) {
        this.listAdjust = listAdjust;
    }

    public void setOnClickItemAdjust(OnClickItemAdjust onClickItemAdjust) {
        this.onClickItemAdjust = onClickItemAdjust;
    }

    @Override
    public FilterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final FilterAdapter.ViewHolder holder, int position) {
        holder.imItem.setImageResource(listAdjust.get(position).getImage());
        holder.tvItem.setText(listAdjust.get(position).getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickItemAdjust != null) {
                    // The position is read at click time, not at binding, so a row moved since
                    // binding reports where it is now. It can be NO_POSITION (-1) while the row is
                    // being removed.
                    onClickItemAdjust.onClickAdjust(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listAdjust.size();
    }
}
