/*
 * Shows a channel logo in one image view and paints a second view's background with a colour taken
 * from that logo. Colours already worked out are kept as URL and colour pairs in PrefsManager
 * under "channel_image_cache", mirrored in the static channelImageCache field. A URL found in that
 * list is loaded straight into the view with its saved colour. Otherwise the bitmap is fetched,
 * Palette extracts the dominant colour, and the new pair is appended and the whole list written
 * back. Null or empty URLs and failed loads fall back to the default picture and a rounded
 * background shape.
 */
package com.syvenor.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.imageview.ShapeableImageView;
import com.syvenor.MyApplication;
import com.syvenor.bean.ChannelImageCacheBean;

import java.util.ArrayList;
import java.util.List;

import xyz.abelardo.R;

public abstract class ChannelImageLoader {
    /**
     * Raw list of ChannelImageCacheBean, replaced from preferences on every load with a non-empty
     * URL, so additions survive only because they are written back at once.
     */
    public static List channelImageCache;

    public static List getChannelImageCache() {
        return channelImageCache;
    }

    public static void setChannelImageCache(List channelImageCache) {
        ChannelImageLoader.channelImageCache = channelImageCache;
    }

    /**
     * 加载频道图片
     */
    public static void loadChannelImage(String imageUrl, ShapeableImageView shapeableImageViewBg, ShapeableImageView shapeableImageViewIv) {
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Reloaded on each call; if this yields null the lookup is skipped and the image is
            // fetched.
            channelImageCache = PrefsManager.getInstance().getList("channel_image_cache", ChannelImageCacheBean.class);
            // The memory cache is bypassed while the disk keeps both source and decoded data;
            // RGB_565 uses two bytes per pixel instead of four, dropping alpha.
            RequestOptions requestOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL).format(DecodeFormat.PREFER_RGB_565);
            if (channelImageCache != null) {
                // Linear scan by exact URL string; the first match wins and its stored colour is
                // applied without running Palette again.
                for (ChannelImageCacheBean channelImageCacheBean : (List<ChannelImageCacheBean>) channelImageCache) {
                    if (channelImageCacheBean.getImageUrl().equals(imageUrl)) {
                        Glide.with(MyApplication.getAppContext())
                                .load(channelImageCacheBean.getImageUrl())
                                .apply(requestOptions)
                                .error(R.mipmap.default_pic)
                                .into(shapeableImageViewIv);
                        shapeableImageViewBg.setBackgroundColor(channelImageCacheBean.getColor());
                        return;
                    }
                }
            }
            // Cache miss: the image is loaded as a Bitmap into a CustomTarget because Palette
            // needs the pixel data.
            Glide.with(MyApplication.getAppContext())
                    .asBitmap()
                    .load(imageUrl)
                    .apply(requestOptions)
                    .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            shapeableImageViewIv.setImageBitmap(resource);
                            // generate with a listener works in the background and reports later,
                            // so the colour and cache update arrive after the logo is already
                            // shown.
                            Palette.from(resource).generate(palette -> {
                                if (palette != null) {
                                    // Color.GRAY is the result when Palette finds no dominant
                                    // swatch.
                                    int dominantColor = palette.getDominantColor(Color.GRAY);
                                    shapeableImageViewBg.setBackgroundColor(dominantColor);
                                    ChannelImageCacheBean channelImageCacheBean = new ChannelImageCacheBean(imageUrl, dominantColor);
                                    boolean isExist = false;
                                    // The list is checked again because another load may have
                                    // added the same URL since the lookup; a null list is first
                                    // replaced with an empty one.
                                    if (getChannelImageCache() != null) {
                                        for (ChannelImageCacheBean channelImageCacheBean1 : (List<ChannelImageCacheBean>) getChannelImageCache()) {
                                            if (channelImageCacheBean1.getImageUrl().equals(imageUrl)) {
                                                isExist = true;
                                                break;
                                            }
                                        }
                                    } else {
                                        setChannelImageCache(new ArrayList<ChannelImageCacheBean>());
                                    }
                                    if (!isExist){
                                        getChannelImageCache().add(channelImageCacheBean);
                                    }
                                    // The whole list is rewritten on every callback, even when the
                                    // URL was already present.
                                    PrefsManager.getInstance().putList("channel_image_cache", getChannelImageCache());
                                } else {
                                    shapeableImageViewBg.setBackgroundResource(R.drawable.shape_radius_26_12);
                                }
                            });
                        }

                        // Left empty, so the views keep whatever they last showed when Glide
                        // clears this target.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            shapeableImageViewIv.setImageResource(R.mipmap.default_pic);
                            shapeableImageViewBg.setBackgroundResource(R.drawable.shape_radius_26_12);
                        }
                    });
        } else {
            // Null or empty URL: no request is made and the same defaults as a failed load are
            // shown.
            shapeableImageViewIv.setImageResource(R.mipmap.default_pic);
            shapeableImageViewBg.setBackgroundResource(R.drawable.shape_radius_26_12);
        }
    }
}
