/*
 * Loads a drawable resource into an ImageView with Glide and shows errorRes when loading fails.
 */
package com.lannevio.uniapp.common.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Glide 图片加载
 */
public class GlideUtil {

    public static void setLoadResImageView(Context context, int res, ImageView imageView, int errorRes) {
        Glide.with(context).load(res).error(errorRes).into(imageView);
    }
}
