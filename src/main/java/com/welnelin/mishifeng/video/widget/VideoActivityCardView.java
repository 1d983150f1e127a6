/*
 * Shows one activity offer as a card with picture, title, current price and struck-through market
 * price. Every constructor inflates the layout and finds its views, and setActivityData fills
 * them.
 */
package com.welnelin.mishifeng.video.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnelin.mishifeng.common.widget.SimpleImageView;
import com.welnelin.mishifeng.main.common.article.model.ArticleDetail;
import com.welnelin.mishifeng.video.R;

import java.util.Locale;

public class VideoActivityCardView extends ConstraintLayout {

    private SimpleImageView thumbnailView;
    private TextView titleView;
    private TextView priceView;
    private TextView marketPriceView;

    public VideoActivityCardView(Context context) {
        super(context);
        initView(context);
    }

    public VideoActivityCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VideoActivityCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root adds the layout's views as children, so the findViewById
        // calls below search them.
        View.inflate(context, R.layout.video_layout_activity_card, this);
        thumbnailView = findViewById(R.id.iv_thumbnail);
        titleView = findViewById(R.id.tv_title);
        priceView = findViewById(R.id.tv_price);
        marketPriceView = findViewById(R.id.tv_market_price);
    }

    public void setActivityData(ArticleDetail.ActivityBean activity) {
        // A null activity leaves whatever the card showed before.
        if (activity == null) {
            return;
        }
        thumbnailView.setAnimImageURI(activity.getItemPic());
        titleView.setText(activity.getItemName());
        marketPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // Prices are multiplied by 0.01 and printed with two decimals in the default locale, so
        // 1999 shows as ￥19.99, with a comma separator in locales that use one.
        priceView.setText(String.format(Locale.getDefault(), "￥%.2f", (float)activity.getCurrentPrice() * 0.01f));
        marketPriceView.setText(String.format(Locale.getDefault(), "￥%.2f", (float)activity.getMarketPrice() * 0.01f));
    }
}
