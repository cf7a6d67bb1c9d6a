package com.mivorio.dev748910.app842400;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a {

    @Override
    public final void a(f_2 builder) {
        // Prefers ARGB_8888 decoding, which uses four bytes per pixel and keeps full alpha.
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
