/*
 * Full-width, centered update prompt with a version line, a description and confirm and cancel
 * buttons. Only the single-context constructor inflates dialog_show_update and binds the views. It
 * takes ShowContentDialog's listener type: confirm calls confirmDialogClickCallback, while cancel
 * and the back key call dismissContentDialog, and both buttons then dismiss. The nested interfaces
 * declared at the end copy ShowContentDialog's but are not the type setCallbakcListener accepts.
 */
package com.lannevio.uniapp.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lannevio.uniapp.R;

public class ShowUpdateView extends Dialog implements View.OnClickListener {
    private Button delete_button;
    private ShowContentDialog.ShowContentDialogListener callbakcListener;
    private ShowContentDialog.ShowLookDetailsListener lookcallbakcListener;
    private Button cancel_button;
    private TextView show_title_tv;
    private TextView tv_version_code;

    public ShowUpdateView(Context context) {
        super(context, R.style.myDialog);
        initView();
    }
    public ShowUpdateView(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ShowUpdateView(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The listener is notified before the default handling cancels the dialog.
        // callbakcListener must be set first, because it is called here without a null check.
        // DialogCheckUpdateApp's listener also dismisses the dialog itself from this callback.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            callbakcListener.dismissContentDialog();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setCallbakcListener(ShowContentDialog.ShowContentDialogListener callbakcListener) {
        this.callbakcListener = callbakcListener;
    }


    /**
     * setContentText and setApkUpdateContent both write show_title_tv, so whichever runs last
     * wins. Empty input keeps the previous text.
     */
    public void setContentText(String content){
        if(!TextUtils.isEmpty(content)){
            show_title_tv.setText(content);
        }
    }

    public void setVersionCode(String content){
        if(!TextUtils.isEmpty(content)){
            tv_version_code.setText(content);
        }
    }

    private void initView() {
        initLayoutParams();
        initButton();
    }

    private void initButton() {
        delete_button = findViewById(R.id.delete_button);
        cancel_button = findViewById(R.id.cancel_button);
        show_title_tv = findViewById(R.id.show_title_tv);
        // Default message, kept until setContentText or setApkUpdateContent replaces it with a
        // non-empty string.
        show_title_tv.setText("是否退出登陆?");
        delete_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
        tv_version_code = findViewById(R.id.tv_version_code);
    }

    public void cancelButtonGONE(){
        cancel_button.setVisibility(View.GONE);
    }

    public void setApkUpdateContent(String content){
        if(!TextUtils.isEmpty(content)){
            show_title_tv.setText(content);
        }
    }

    private void initLayoutParams() {
        setContentView(R.layout.dialog_show_update);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete_button) {
            if(callbakcListener != null){
                callbakcListener.confirmDialogClickCallback();
            }
            // Any exception from dismiss is printed and swallowed instead of leaving the click
            // handler; the cancel branch below has no such guard.
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v.getId() == R.id.cancel_button) {
            if(callbakcListener != null){
                callbakcListener.dismissContentDialog();
            }
            dismiss();
        }
    }

    /**
     * These copies are not used by setCallbakcListener, which takes
     * ShowContentDialog.ShowContentDialogListener.
     */
    public interface ShowContentDialogListener {
        void confirmDialogClickCallback();
        void dismissContentDialog();
    }

    public interface ShowLookDetailsListener {
        void confirmLookClickCallback();
    }
}
