/*
 * Shows one slider image whose path arrives in the arguments. The full image comes from the path
 * with "image1" replaced by "original", while the path as given loads as a thumbnail until then;
 * both are appended to IMAGES_BASE_URL.
 */
package com.belrerel.wendys.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.belrerel.wendys.R;
import com.belrerel.wendys.constant.UrlConstant;

public class ImageSliderFragment extends Fragment {
    public static final String KEY_CONTENT = "content";
    private ImageView sliderImage;
    private String imageUrl;

    /**
     * The path is kept under KEY_CONTENT so onViewCreated can read it, also after a re-creation.
     */
    public static ImageSliderFragment newInstance(String imageUrl) {
        ImageSliderFragment f = new ImageSliderFragment();
        Bundle bdl = new Bundle(1);
        System.out.println(imageUrl);
        bdl.putString(KEY_CONTENT, imageUrl);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_imageslider, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A missing path makes imageUrl null, and the replace call below throws.
        imageUrl = getArguments().getString(KEY_CONTENT);
        sliderImage = (ImageView) view.findViewById(R.id.fragment_imageslider_image);

        // For "promo/image1/a.jpg" the main request loads base + "promo/original/a.jpg" and the
        // thumbnail loads base + "promo/image1/a.jpg"; replace changes every "image1" in the
        // string. RESULT caches the decoded, transformed bitmap on disk rather than the source
        // data.
        Glide
                .with(this)
                .load(UrlConstant.IMAGES_BASE_URL + imageUrl.replace("image1", "original"))
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .thumbnail(
                        Glide
                                .with(this)
                                .load(UrlConstant.IMAGES_BASE_URL + imageUrl)
                                .asBitmap()
                )
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        // The bitmap is set by hand because the target is a SimpleTarget, not the
                        // ImageView.
                        if (resource != null) {
                            sliderImage.setImageBitmap(resource);

                        }
                    }
                });

    }

}
