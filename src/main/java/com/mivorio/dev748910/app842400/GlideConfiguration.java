/*
 * Hooks into Glide's module setup so decoded images prefer 32-bit ARGB_8888 bitmaps, keeping full
 * color and alpha at higher memory cost; no custom components are registered.
 */
package com.mivorio.dev748910.app842400;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
