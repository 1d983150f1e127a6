/*
 * Process-wide holder that counts how often the home screen is shown and keeps the home-page float
 * ads. onHomeShown posts a sticky HomeDialogNotifyEvent from the second call onward, so
 * subscribers that register later still receive it.
 */
package com.welnelin.mishifeng.main.common.article.helper;

import com.welnelin.mishifeng.common.event.HomeDialogNotifyEvent;
import com.welnelin.mishifeng.main.common.article.model.FloatAdBean;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class HomeAdDialogHelper {

    private static HomeAdDialogHelper instance;

    public static HomeAdDialogHelper getInstance() {
        if (instance == null) {
            synchronized (HomeAdDialogHelper.class) {
                if (instance == null) {
                    instance = new HomeAdDialogHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Starts at 1, and getAndIncrement returns the old value. The first call sees 1 and posts
     * nothing, the second sees 2 and posts, and every later call posts again.
     */
    private AtomicInteger showCount = new AtomicInteger(1);

    private List<FloatAdBean.HomePageFloatBean> homePageFloats;

    public void onHomeShown(){
        if(showCount.getAndIncrement()>=2){
            //发起通知
            EventBus.getDefault().postSticky(new HomeDialogNotifyEvent());
        }
    }

    public List<FloatAdBean.HomePageFloatBean> getHomePageFloats() {
        return homePageFloats;
    }

    /**
     * Stores the reference as given, with no copy or null check.
     */
    public void setHomePageFloats(List<FloatAdBean.HomePageFloatBean> homePageFloats) {
        this.homePageFloats = homePageFloats;
    }
}
