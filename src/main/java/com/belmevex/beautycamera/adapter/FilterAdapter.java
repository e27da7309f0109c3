/*
 * Shows each filter as a preview of one shared thumbnail. Item 0 shows the thumbnail itself. Every
 * other row parses its tone curve from a raw resource, renders the thumbnail through it with a new
 * GPUImage, and shows the result. A tap reports the row's current position to the listener, and
 * ViewHolder is shared with AdjustAdapter.
 */
package com.belmevex.beautycamera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevex.beautycamera.R;
import com.belmevex.beautycamera.data.ItemFilter;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * The filter strip: each item shows its name and the thumbnail through its tone curve (item 0,
 * NORMAL, the thumbnail as it is).
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<ItemFilter> listFilter;
    /**
     * Every preview filters this same source bitmap, so no preview starts from another filter's
     * output.
     */
    private final Bitmap thumbnail;
    private OnClickItemFilter onClickItemFilter;

    public interface OnClickItemFilter {
        void OnClickItemFilter(int position);
    }

    public FilterAdapter(Context context, ArrayList<ItemFilter> listFilter, Bitmap thumbnail) {
        this.context = context;
        this.listFilter = listFilter;
        this.thumbnail = thumbnail;
    }

    public void setOnClickFilter(OnClickItemFilter onClickItemFilter) {
        this.onClickItemFilter = onClickItemFilter;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ItemFilter itemFilter = listFilter.get(position);
        holder.tvItem.setText(itemFilter.getName());
        // Position 0 shows the thumbnail unfiltered, so its entry's image id is never opened as a
        // curve.
        if (position == 0) {
            holder.imItem.setImageBitmap(thumbnail);
        } else {
            GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
            // For rows past 0, getImage must be a raw tone curve resource id. The curve is parsed
            // and the preview rendered on every bind, on the UI thread, so scrolling back to a row
            // does both again.
            toneCurveFilter.setFromCurveFileInputStream(context.getResources().openRawResource(itemFilter.getImage()));
            GPUImage gpuImage = new GPUImage(context);
            gpuImage.setFilter(toneCurveFilter);
            holder.imItem.setImageBitmap(gpuImage.getBitmapWithFilterApplied(thumbnail));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickItemFilter != null) {
                    // Reports the position at click time, as AdjustAdapter does, and may be
                    // NO_POSITION during removal.
                    onClickItemFilter.OnClickItemFilter(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listFilter.size();
    }

    /**
     * Package visible so AdjustAdapter can bind into the same views; both inflate item_filter.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imItem;
        final TextView tvItem;

        ViewHolder(View itemView) {
            super(itemView);
            imItem = itemView.findViewById(R.id.imItem);
            tvItem = itemView.findViewById(R.id.tvItem);
        }
    }
}
