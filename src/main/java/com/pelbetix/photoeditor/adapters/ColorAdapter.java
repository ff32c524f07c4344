/*
 * Reuses StickerAdapter's cells and item count, but reads each int as an ARGB colour and fills the
 * cell's image with that colour instead of loading a resource.
 */
package com.pelbetix.photoeditor.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

/**
 * Shows each colour as a plain swatch in the same square list cell that StickerAdapter uses.
 */
public class ColorAdapter extends StickerAdapter {

    public ColorAdapter(Context context, int[] colors, boolean isSticker) {
        super(context, colors, isSticker);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.image.setImageDrawable(new ColorDrawable(items[position]));
    }
}
