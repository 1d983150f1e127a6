/*
 * Takes a four-digit shop code for the order passed in the "orderId" extra, then submits it as a
 * redeem request through OrderRedeemViewModel. The four single-field inputs work as one code box.
 * Typing in a field enables and focuses the next one and disables the current one, and a delete
 * key press clears and refocuses the previous field. Filling the fourth field, or pressing done on
 * it, sends the joined digits. A success posts NotifyEvent -206 with the result and closes the
 * screen, while an error clears the inputs for another try.
 */
package com.welnelin.mishifeng.product.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.welnelin.android.common.utils.KeyboardUtil;
import com.welnelin.mishifeng.common.base.MSFBaseActivity;
import com.welnelin.mishifeng.common.event.NotifyEvent;
import com.welnelin.mishifeng.common.util.ToastUtils;
import com.welnelin.mishifeng.common.widget.LoadingDialog;
import com.welnelin.mishifeng.common.widget.SimpleToolbar;
import com.welnelin.mishifeng.product.R;
import com.welnelin.mishifeng.product.order.model.Result;
import com.welnelin.mishifeng.product.viewmodel.OrderRedeemViewModel;
import com.githang.statusbar.StatusBarCompat;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

@Route(path = "/product/shopcode")
public class ShopCodeActivity extends MSFBaseActivity implements View.OnKeyListener {
    private LoadingDialog loadingDialog;
    private OrderRedeemViewModel viewModel;
    /**
     * Kept in order from first to fourth; resetInputs, submitCode and indexOfInput all depend on
     * that order.
     */
    List<EditText> codeInputs;
    /**
     * Stays null when the intent has no extras, and is still sent as "order_id" in that case.
     */
    String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.toolbar_color), true);
        setContentView(R.layout.product_activity_shop_code);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            orderId = extras.getString("orderId");
        }
        // initView must run first, because submitCode needs loadingDialog and viewModel as soon as
        // the fourth field is filled.
        initView();
        bindInputs();
    }

    private void bindInputs() {
        final EditText et1 = findViewById(R.id.et_first);
        final EditText et2 = findViewById(R.id.et_second);
        final EditText et3 = findViewById(R.id.et_third);
        final EditText et4 = findViewById(R.id.et_forth);
        codeInputs = Arrays.asList(et1, et2, et3, et4);
        // Every field shares onKey, which handles the delete key.
        et1.setOnKeyListener(this);
        et2.setOnKeyListener(this);
        et3.setOnKeyListener(this);
        et4.setOnKeyListener(this);
        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                moveFocus(s, et1, et2);
            }
        });

        et2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                moveFocus(s, et2, et3);
            }
        });

        et3.addTextChangedListener(new TextWatcher() {


            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                moveFocus(s, et3, et4);
            }
        });
        et4.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                // With no next field there is nothing to focus; any non-empty text in the last
                // field submits straight away.
                moveFocus(s, et4, null);
                if(!(TextUtils.isEmpty(s.toString()))){
                    submitCode();
                }
            }
        });
        et4.setImeOptions( EditorInfo.IME_ACTION_DONE);
        // The done action submits only when the last field has text, and returns true to consume
        // the action.
        et4.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId ==  EditorInfo.IME_ACTION_DONE && !TextUtils.isEmpty(et4.getText().toString()) ){
                submitCode();
                return true;
            }
            return false;
        });
    }

    /**
     * Clearing each field fires its afterTextChanged, but the text is empty, so moveFocus does
     * nothing and the last field does not submit. After that only the first field is enabled,
     * focused and given the keyboard.
     */
    private void resetInputs(){
        for (EditText input : codeInputs){
            input.setEnabled(false);
            input.clearFocus();
            input.setText("");
        }
        EditText editText = codeInputs.get(0);
        editText.setEnabled(true);
        editText.requestFocus();
        KeyboardUtil.showKeyboardDelayed(editText);
    }

    /**
     * The four texts are joined and must be exactly four digits: "1234" is sent, while "12a4" or a
     * five-character join resets the inputs without a request.
     */
    private void submitCode() {
        try {
            StringBuffer sb = new StringBuffer();
            for (EditText input : codeInputs){
                sb.append(input.getText().toString());
            }
            if(sb.length() != 4 || !TextUtils.isDigitsOnly(sb.toString())){
                resetInputs();
                return;
            }
            loadingDialog.showSafely();
            final HashMap<String, Object> param = new HashMap<>();
            param.put("order_id",orderId);
            param.put("redeem_type","1");
            param.put("code",sb);
            viewModel.submitRedeem(param);
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e.getLocalizedMessage());
        }
    }

    private void initView() {
        SimpleToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_btn_back));
        toolbar.setNavigationOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        toolbar.setInnerText("输入店码");

        loadingDialog = LoadingDialog.create(this);

        viewModel = new ViewModelProvider(this).get(OrderRedeemViewModel.class);
        // A null resource or a finishing activity resets the inputs and leaves the dialog as it
        // is. Every other status dismisses the dialog at the end, including SUCCESS with null
        // data, which neither finishes nor resets.
        viewModel.getRedeemResult().observe(this, resource -> {
            if (resource == null || isFinishing()) {
                resetInputs();
                return;
            }
            switch (resource.status) {
                case SUCCESS:
                    if(resource.data != null){
                        ToastUtils.showToast(((Result) resource.data).getResult());
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("result", ((Result) resource.data).getResult());
                        data.put("data", resource.data);
                        data.put("resource", resource.tag);
                        // The map carries the result text, the data object and the resource tag
                        // for subscribers of event -206.
                        EventBus.getDefault().post(new NotifyEvent(-206, data));
                        KeyboardUtil.hideKeyboard(this);
                        finish();
                    }
                    break;
                case ERROR:
                    resetInputs();
                    ToastUtils.showToast(resource.message);
                    Timber.d("login failed: %s", resource.getMessage());
                    break;
                default:
                    break;
            }
            loadingDialog.dismissSafely();
        });
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if(event.getAction() != KeyEvent.ACTION_DOWN){
            return false;
        }
        if(event.getKeyCode() == KeyEvent.KEYCODE_DEL){
            int index = indexOfInput((EditText) v);
            if(index>= 0){
                codeInputs.get(index).setEnabled(true);
                codeInputs.get(index).requestFocus();
                codeInputs.get(index).setText("");
            }
        }
        return false;
    }

    /**
     * Disabling the current field keeps one field editable at a time; empty text, as after a
     * clear, leaves focus where it is.
     */
    private void moveFocus(Editable s,EditText cur, EditText target){
        if(!TextUtils.isEmpty(s.toString()) && target != null){
            target.setEnabled(true);
            target.requestFocus();
            cur.setEnabled(false);
        }
    }

    // 返回前一个输入框的下标，第一个输入框返回 -1
    private int indexOfInput(EditText inputCur){
        // The loop starts at 1 so the first field never matches; a view not in the list also gives
        // -1.
        int index = -1;
        for (int i=1; i<codeInputs.size(); i++){
            if(codeInputs.get(i).equals(inputCur)){
                index = i - 1;
                break;
            }
        }
        return index;
    }

}
