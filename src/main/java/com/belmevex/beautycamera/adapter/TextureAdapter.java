/*
 * Lists texture names and shows each as the bitmap decoded from the asset texture/ plus that name.
 * A tap hands the name back to the listener, not its position.
 */
package com.belmevex.beautycamera.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belmevex.beautycamera.Contains;
import com.belmevex.beautycamera.R;

import java.util.ArrayList;

/**
 * The texture list: each item shows the asset texture/&lt;name&gt;.
 */
public class TextureAdapter extends RecyclerView.Adapter<TextureAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<String> listTexture;
    private OnClickItemTexture onClickItemTexture;

    public interface OnClickItemTexture {
        void onClickTexture(String texture);
    }

    public TextureAdapter(Context context, ArrayList<String> listTexture) {
        this.context = context;
        this.listTexture = listTexture;
    }

    public void setOnClickItemTexture(OnClickItemTexture onClickItemTexture) {
        this.onClickItemTexture = onClickItemTexture;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_texture, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener captures this row's name; a recycled holder gets a fresh
        // listener carrying its new name.
        final String name = listTexture.get(position);
        ((ImageView) holder.itemView).setImageBitmap(Contains.getBitmapFromAsset(context, "texture/" + name));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickItemTexture != null) {
                    onClickItemTexture.onClickTexture(name);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listTexture.size();
    }

    /**
     * Caches no child views, since the root itself is the ImageView.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
