package model;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * Glide model of a live channel group's logo. As a GlideUrl it is loaded by Glide's built-in
 * HTTP loader, and equal addresses share one cache entry.
 */
public class GroupLogoModel extends GlideUrl {

    public GroupLogoModel(String url) {
        super(url);
    }
}
