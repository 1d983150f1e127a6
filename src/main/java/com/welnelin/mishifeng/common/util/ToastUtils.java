/*
 * Shows one toast at a time from any thread. A call made off the main thread first re-posts itself
 * to the main handler. Each show then cancels the toast kept in currentToast and builds a new one
 * from the application context. On API 25 only, the static block reads Toast's internal mTN and
 * mHandler fields by reflection. Each new toast's handler can then be swapped for one that catches
 * exceptions thrown during dispatch.
 */
package com.welnelin.mishifeng.common.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.welnelin.android.arch.platform.BaseApplication;

import java.lang.reflect.Field;

public class ToastUtils {

    private static Field tnField;
    private static Field handlerField;
    private static Handler mainHandler;
    /**
     * Read and written only on the main thread, because showToastWithGravity switches there before
     * touching it.
     */
    private static Toast currentToast;//记录当前的Toast

    static {//简单初始化
        mainHandler = new Handler(Looper.getMainLooper());

        //Android 7.1.1（API 25）：通过反射取得 Toast 内部 TN 的 mHandler，以便替换成捕获异常的 Handler
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            try {
                tnField = Toast.class.getDeclaredField("mTN");
                tnField.setAccessible(true);
                handlerField = tnField.getType().getDeclaredField("mHandler");
                handlerField.setAccessible(true);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static Context getAppContext() {
        return BaseApplication.getInstance();
    }

    public static void showToast(String message) {
        showToastBottom(message, false);
    }

    public static void showToastBottom(String message,boolean isLenghLong){
        showToastWithGravity(message,isLenghLong, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }
    public static void showToastCenter(String message,boolean isLenghLong){
        showToastWithGravity(message,isLenghLong, Gravity.CENTER);
    }

    public static void showToastById(int resId) {
        Context context = getAppContext();
        showToast(context.getString(resId));
    }
    private static void showToastWithGravity(final String message, final boolean isLenghLong, final int gravity) {
        // Null or empty messages show nothing.
        if(message==null||message.isEmpty()){
            return;
        }
        //如果是在主线程，直接执行
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Cancelling first stops toasts from queueing behind one another.
            cancelCurrentToast();

            //创建Toast
            currentToast = Toast.makeText(getAppContext(), message, isLenghLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);

            //7.1.1的特殊处理
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                patchToastHandler(currentToast);
            }

            // Bottom-centered toasts sit 150 px above the bottom edge; any other gravity gets no
            // offset.
            currentToast.setGravity(gravity, 0, (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)==gravity?150:0);
            currentToast.show();

        } else {//不在主线程则切换到主线程
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Re-enters this method on the main thread, where the first branch runs.
                    showToastWithGravity(message, isLenghLong,gravity);
                }
            });
        }
    }

    private static void patchToastHandler(Toast mCurrentToast) {
        try {
            Object toastSDK = tnField.get(mCurrentToast);
            final Handler preH = (Handler) handlerField.get(toastSDK);
            FiexHandler fixedHandler = new FiexHandler(preH);
            // Replaces the TN's handler with a wrapper around the original, so the toast's
            // messages pass through FiexHandler.
            handlerField.set(toastSDK, fixedHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Messages still reach the original handler's handleMessage, but exceptions raised while
     * dispatching are caught and printed instead of crashing the main thread.
     */
    private static class FiexHandler extends Handler {
        private Handler delegate;

        FiexHandler(Handler delegate) {
            this.delegate = delegate;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                // super.dispatchMessage calls handleMessage below, which forwards to the delegate,
                // so this catch covers the delegate's work.
                super.dispatchMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void handleMessage(Message msg) {
            delegate.handleMessage(msg);
        }
    }

    private static void cancelCurrentToast(){
        if(currentToast!=null){
            currentToast.cancel();
            currentToast = null;
        }
    }

}
