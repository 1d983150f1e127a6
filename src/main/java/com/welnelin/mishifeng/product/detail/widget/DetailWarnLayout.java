/*
 * Renders a warnings section made of a title, an attribute list handed to ProductAttrLayout, and a
 * column of HTML-formatted description paragraphs. Flags must be set before data, because
 * setDescList reads showMoreBtn only while it builds its views. setShowCommonTitle swaps the
 * custom title for a plain one. When expanding is enabled, each paragraph longer than eight lines
 * is folded to eight after its first layout, and a footer button toggles it between folded and
 * full text.
 */
package com.welnelin.mishifeng.product.detail.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.detail.model.Label;
import com.welnelin.mishifeng.product.widget.ProductAttrLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;

public class DetailWarnLayout extends ConstraintLayout {
    private ProductAttrLayout attrLayout;
    private LinearLayout descLayout;
    //是否需要展开按钮
    private boolean showMoreBtn;
    private boolean showCommonTitle;
    private DetailTitleView titleView;
    private TextView commonTitleView;


    public DetailWarnLayout(Context context) {
        super(context);
        initView(context);
    }

    public DetailWarnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Every constructor calls this right after super. The setters below use these lookups, so the
     * inflated layout has to contain all four ids.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.product_layout_model_detail_warn, this, true);
        attrLayout = (ProductAttrLayout) findViewById(R.id.model_warn_attr);
        descLayout = (LinearLayout) findViewById(R.id.model_warn_desc_layout);
        commonTitleView = findViewById(R.id.tv_common_title);
        titleView = (DetailTitleView) findViewById(R.id.model_title_view);
    }

    public DetailWarnLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public void setAttrList(ArrayList<Label> attrList) {
        attrLayout.setAttrList(attrList);
    }

    public void setDescList(String[] descList) {
        // A null array keeps the previous paragraphs, while an empty array clears them and adds
        // nothing.
        if (descList == null) {
            return;
        }
        descLayout.removeAllViews();
        for (String desc : descList) {
            // Null and empty strings are skipped, so there can be fewer views than array entries.
            if (!TextUtils.isEmpty(desc)) {
                TextView textView = new TextView(getContext());
                textView.setTextSize(13);
                textView.setTextColor(getResources().getColor(R.color.text_gray_dark));
                textView.setText(Html.fromHtml(String.valueOf(desc)));
                // Adds 5 dp of extra space between lines, converted to pixels for the current
                // screen density, with a line multiplier of 1.
                textView.setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 1);
                descLayout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                if (showMoreBtn) {
                    //是否需要展开
                    textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The line count is known only after layout, which is why a listener
                            // is used. It is removed on the first layout where the text exceeds
                            // eight lines, so each long paragraph gets exactly one footer.
                            if (textView.getLineCount() > 8) {
                                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                //是收起的，需要把多余的折叠起来
                                View expandAndCollapse = LayoutInflater.from(getContext()).inflate(R.layout.product_footer_expand_and_collapse, DetailWarnLayout.this, false);
                                TextView expandAndCollapseText = expandAndCollapse.findViewById(R.id.tv_show_all);
                                updateExpandButton(expandAndCollapseText, false);
                                textView.setMaxLines(8);
                                expandAndCollapseText.setOnClickListener(v -> {
                                    // The current max-lines value doubles as the toggle state. At
                                    // 8 the text is folded, so a tap expands it to
                                    // Integer.MAX_VALUE; any other value folds it back to 8 and
                                    // switches the label and arrow to match.
                                    if (textView.getMaxLines() == 8) {
                                        updateExpandButton(expandAndCollapseText, true);
                                        textView.setMaxLines(Integer.MAX_VALUE);
                                    } else {
                                        updateExpandButton(expandAndCollapseText, false);
                                        textView.setMaxLines(8);
                                    }
                                    // Reports the tap to the Sensors Data analytics SDK.
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                });
                                descLayout.addView(expandAndCollapse);
                            }
                        }
                    });
                }
            }
        }
        descLayout.requestLayout();
    }

    private void updateExpandButton(TextView expandAndCollapseText, boolean expand) {
        if (expand) {
            expandAndCollapseText.setText("收起");
            expandAndCollapseText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_up, 0);
        } else {
            expandAndCollapseText.setText("查看更多");
            expandAndCollapseText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
        }
    }


    public void setShowCommonTitle(boolean showCommonTitle) {
        this.showCommonTitle = showCommonTitle;
        // Only true changes visibility. Passing false leaves both title views as they are, so it
        // cannot undo an earlier true.
        if (showCommonTitle) {
            commonTitleView.setVisibility(VISIBLE);
            titleView.setVisibility(GONE);
        }
    }

    public void setShowMoreBtn(boolean showMoreBtn) {
        this.showMoreBtn = showMoreBtn;
    }

    public void setTitle(String title) {
        // Sets the text on the custom title view even when setShowCommonTitle has hidden it.
        titleView.setTitle(title);
    }
}
