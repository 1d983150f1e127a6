/*
 * Base for a share popup shown over an Activity: subclasses supply the share targets through
 * loadIconItems and bind the inflated layout through setupContentView. showPopup posts its work to
 * the main thread, builds the PopupWindow once when the Activity is alive and targets exist, then
 * shows it at the bottom of the given parent. dismissPopup closes and drops the window so the next
 * showPopup inflates and loads items afresh. The two adapters render IconItem lists with row
 * recycling and differ only in the row layout they inflate.
 */
package com.welnelin.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public abstract class AbsSharePop {

    private PopupWindow popupWindow;
    /**
     * Bound to the main looper, so showPopup may be called from any thread while its window work
     * runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Held softly, so getContext and the adapters can get null once the Activity is reclaimed.
     */
    public SoftReference<Activity> activityRef;

    protected AbsSharePop(Activity activity) {
        this.activityRef = new SoftReference<>(activity);
    }

    protected Context getContext() {
        if (activityRef != null) {
            return activityRef.get();
        }
        return null;
    }

    /**
     * Called with the freshly inflated layout, after loadIconItems has succeeded and before the
     * layout is wrapped in the PopupWindow; it is not called again while that window is reused.
     */
    protected abstract void setupContentView(View contentView);


    /**
     * Filled only when the window is built, so a reused window keeps the items loaded at that
     * time.
     */
    private ArrayList<IconItem> iconItems;

    /**
     * Row data for both adapters, which read only iconRes and title from it.
     */
    protected class IconItem {
        public IconItem(int channelType, String packageName, String title, int iconRes, String desc, boolean enabled) {
            this.channelType = channelType;
            this.packageName = packageName;
            this.title = title;
            this.iconRes = iconRes;
            this.enabled = enabled;
        }

        public int channelType;  // 本地渠道类型
        public String packageName;
        public String title;
        public int iconRes;
        public boolean enabled = true;

    }

    /**
     * Returning null or an empty list makes showPopup show a toast and leave popupWindow null, so
     * the next call tries again.
     */
    protected abstract ArrayList<IconItem> loadIconItems(String shareType);

    public void showPopup(final View parent, final String shareType, final int layoutResId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Later calls reuse the built window, so a different shareType or layoutResId only
                // takes effect after dismissPopup has cleared it.
                if (popupWindow == null) {
                    if (activityRef == null) {
                        return;
                    }
                    Activity tem = activityRef.get();
                    // A missing or finishing Activity gets no window, and nothing is shown.
                    if (tem == null || tem.isFinishing()) {
                        return;
                    }
                    View contentView = View.inflate(tem, layoutResId, null);
                    iconItems = loadIconItems(shareType);
                    if (iconItems == null || iconItems.isEmpty()) {
                        Toast.makeText(parent.getContext(), "手机上未安装任何分享平台", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    setupContentView(contentView);
                    // The MATCH_PARENT width and height set just below replace the WRAP_CONTENT
                    // given here.
                    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

                    ScreenUtil.setupPopupWindow(popupWindow, true);
                }
                // A window already on screen is closed first so showAtLocation is called on one
                // that is not showing.
                if (popupWindow != null && popupWindow.isShowing()) {
                    try {
                        popupWindow.dismiss();
                    } catch (Throwable e) {
                    }
                }
                // Anchors the popup to the bottom of the window holding parent, with no offset.
                popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            }
        });

    }


    public void dismissPopup() {
        if (popupWindow != null) {
            // A popup already closed by a touch outside it is dropped as well.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Dropping the reference forces the next showPopup to rebuild the layout and reload
            // the items.
            popupWindow = null;
        }
    }

    protected class ShareAdapter extends BaseAdapter {
        ArrayList<IconItem> items;

        public ShareAdapter(ArrayList<IconItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list is shown as zero rows rather than failing.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id.
            return i;
        }

        class ViewHolder {
            public ImageView iconView;
            public TextView titleView;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            View view;
            // Only a new row is inflated; a recycled row gets its holder back from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with the Activity from the soft reference.
                view = View.inflate(AbsSharePop.this.activityRef.get(), R.layout.model_share_pop_item, null);
                holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }

            // Binding runs for new and recycled rows alike, so a reused row always shows the
            // current item.
            IconItem item = items.get(i);
            holder.iconView.setImageResource(item.iconRes);
            holder.titleView.setText(item.title);
            return view;
        }
    }

    /**
     * Works like ShareAdapter but inflates model_share_pop_item_new for each row.
     */
    protected class ShareAdapterNew extends BaseAdapter {
        ArrayList<IconItem> items;

        public ShareAdapterNew(ArrayList<IconItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        class ViewHolder {
            public ImageView iconView;
            public TextView titleView;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ShareAdapterNew.ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ShareAdapterNew.ViewHolder();
                view = View.inflate(AbsSharePop.this.activityRef.get(), R.layout.model_share_pop_item_new, null);
                holder.iconView = (ImageView) view.findViewById(R.id.iv_icon);
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                view.setTag(holder);
            } else {
                holder = (ShareAdapterNew.ViewHolder) convertView.getTag();
                view = convertView;
            }

            AbsSharePop.IconItem item = items.get(i);
            holder.iconView.setImageResource(item.iconRes);
            holder.titleView.setText(item.title);
            return view;
        }
    }

}
