/*
 * Shows an article's pictures as fixed-size image cells and decides, on each tap, whether to open
 * the article or a full-screen image browser. The constructor fixes the cell size and replaces a
 * null list with an empty one, so getItemCount and onBindViewHolder can use picList without null
 * checks. onCreateViewHolder inflates each cell, and onBindViewHolder loads the picture and sets
 * the tap handler. A positive articleId sends every tap to the article detail page; zero or a
 * negative id opens the browser over all pictures, starting at the tapped one.
 */
package com.welnelin.mishifeng.product.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelin.android.arch.tracker.Tracker;
import com.welnelin.android.common.utils.DipUtil;
import com.welnelin.mishifeng.common.JumpService;
import com.welnelin.mishifeng.common.util.ViewUtils;
import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.common.widget.gallery.GalleryImage;
import com.welnelin.mishifeng.main.common.article.model.PicListBean;
import com.welnelin.mishifeng.main.common.util.ArticleUtils;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.view.ArticleProductListWrapperFragment;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InsideArticlePicLIstAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    int articleId;
    private List<PicListBean> picList;
    /**
     * Width and height in pixels passed to loadImage for every cell; for example, 80dp is 240px at
     * a density of 3.
     */
    private int imageSize;
    private Context context;
    /**
     * Reassigned on each browser-opening tap to the tv_title view of a newly inflated cover view.
     */
    private TextView titleView;

    public InsideArticlePicLIstAdapter(@NonNull Context context, int articleId, List<PicListBean> picList) {
        inflater = LayoutInflater.from(context);
        this.articleId = articleId;
        this.picList = picList;
        this.context = context;
        if (this.picList == null) {
            this.picList = new ArrayList<>();
        }
        // The field is still 0 at this point, so the constructor always sets it to 80dp converted
        // to pixels.
        if (imageSize <= 0) {
            imageSize = DipUtil.dipToPx(context, 80);
        }
    }

    @Override
    public int getItemCount() {
        return picList.size();
    }



    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        InsideArticlePicHolder insideArticlePicHolder = (InsideArticlePicHolder) holder;
        // The cast needs the inflated layout's root to be a SimpleImageView, because itemView
        // itself is used as the image.
        SimpleImageView imageView = (SimpleImageView) insideArticlePicHolder.itemView;
        String pic = picList.get(position).getPic();
        imageView.loadImage(pic, imageSize, imageSize);
        // A new listener is set on every bind, and it captures the position at bind time; that
        // position is the index the browser opens at.
        insideArticlePicHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (articleId > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", String.valueOf(articleId));
                    JumpService.navigate("/article/detail", bundle);
                    // Double-brace initialisation builds the event map, and tagId reads the static
                    // selectedTabId at tap time, not at bind time.
                    Tracker.trackEventMap("c_article_preview", new HashMap<String, Object>(){{
                        this.put("articleId", String.valueOf(articleId));
                        this.put("articleType", 1);
                        this.put("tagId", String.valueOf(ArticleProductListWrapperFragment.selectedTabId));
                    }});
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("gallery_position", position);
                    ArrayList<GalleryImage> galleryImages = new ArrayList<>();
                    ArrayList<String> galleryImagePaths = new ArrayList<>();
                    // Both lists follow picList order, so index i in each matches adapter position
                    // i.
                    for (int i = 0; i < picList.size(); i++) {
                        galleryImages.add(new GalleryImage(i, picList.get(i).getPic()));
                        galleryImagePaths.add(picList.get(i).getPic());
                    }
                    bundle.putSerializable("gallery_list", galleryImages);
                    bundle.putBoolean("gallery_delete", false);

                    // Each tap inflates a fresh cover view, and its title view goes to
                    // showImageBrowser together with it.
                    View galleryCustomView = ViewUtils.inflateView(context, R.layout.common_layout_custom_cover_view);
                    titleView = galleryCustomView.findViewById(R.id.tv_title);
                    ViewUtils.showImageBrowser(galleryCustomView, titleView, context, position, insideArticlePicHolder.itemView, galleryImagePaths, false, null, null, false);
                }

                // Called after either branch, so the analytics SDK records every tap on a picture.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return new InsideArticlePicHolder(inflater.inflate(R.layout.product_inside_pic_item_list, parent, false));
    }

    private class InsideArticlePicHolder extends RecyclerView.ViewHolder {

        public InsideArticlePicHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
