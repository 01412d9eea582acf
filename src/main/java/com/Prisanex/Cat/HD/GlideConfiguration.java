package com.Prisanex.Cat.HD;

import com.bumptech.glide.d.a;
import com.bumptech.glide.f_2;

public class GlideConfiguration implements a
{
    @Override
    public final void a(f_2 fb)
    {
        // Requests ARGB_8888 decoding, which uses 4 bytes per pixel.
        fb.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
