/*
 * Binds an int array of drawable resource ids to a RecyclerView. onCreateViewHolder inflates
 * list_item and keeps its itemImage view in an ItemHolder, and onBindViewHolder loads the id at
 * that position into that view.
 */
package com.pelbetix.photoeditor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelbetix.photoeditor.R;

/**
 * Shows each drawable id as an image in a square list cell. Taps are handled by
 * RecyclerItemClickListener, not here.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ItemHolder> {

    /**
     * ColorAdapter reads the same slots as colours. The array is kept as passed, not copied, so
     * changes to it appear after a rebind.
     */
    protected final int[] items;
    private final LayoutInflater inflater;

    public StickerAdapter(Context context, int[] drawableIds, boolean isSticker) {
        this.items = drawableIds;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the cell itself. Passing the parent
        // still gives the cell layout params that fit the list.
        return new ItemHolder(inflater.inflate(R.layout.list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.image.setImageResource(items[position]);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {

        final ImageView image;

        ItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.itemImage);
        }
    }
}
