/*
 * Two-button confirm dialog whose layout holds two alternative sections: a plain message section
 * shown by default, and an update section revealed by showApkUpdateView. Only the single-context
 * constructor inflates dialog_show_comment_delete and binds the views. That binding sets a default
 * confirm label and message, and hides the title and the details link. Clicking confirm, cancel or
 * the details link calls the matching listener if one is set and then dismisses; the back key
 * calls dismissContentDialog. The text setters ignore empty strings, so the defaults remain.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannevio.uniapp.R;

public class ShowContentDialog extends Dialog implements View.OnClickListener {
    private Button delete_button;
    private ShowContentDialogListener callbakcListener;
    private ShowLookDetailsListener lookcallbakcListener;
    private Button cancel_button;
    private TextView show_title_tv,show_title_tv_2;
    private TextView title_tv;
    private TextView tv_look_report_details;
    public String setTipsLayoutGravity = "";
    public ShowContentDialog(Context context) {
        super(context, R.style.myDialog);
        initView();
    }

    public ShowContentDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ShowContentDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key notifies the main listener before the default handling, which cancels the
        // dialog. setCallbakcListener must have been called before a back press reaches here,
        // since unlike onClick this path has no null check.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            callbakcListener.dismissContentDialog();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setCallbakcListener(ShowContentDialogListener callbakcListener) {
        this.callbakcListener = callbakcListener;
    }

    /**
     * Only the details link uses this listener. Setting it does not reveal the link; that takes
     * setLookReportDetailsVisible(true).
     */
    public void setLookCallbackListener(ShowLookDetailsListener callbakcListener) {
        this.lookcallbakcListener = callbakcListener;
    }

    public void setConfirmButtonText(String content){
        if(!TextUtils.isEmpty(content)){
            delete_button.setText(content);
        }
    }

    public void setDismissButtonText(String content){
        if(!TextUtils.isEmpty(content)){
            cancel_button.setText(content);
        }
    }

    public void cancelButtonGONE(){
        cancel_button.setVisibility(View.GONE);
    }

    public void setContentText(String content){
        if(!TextUtils.isEmpty(content)){
            show_title_tv.setText(content);
        }
    }
    public void setApkUpdateContent(String content){
        if(!TextUtils.isEmpty(content)){
            show_title_tv_2.setText(content);
        }
    }

    /**
     * The null guard makes this do nothing on instances built by the constructors that never bind
     * views.
     */
    public void setLookReportDetailsVisible(boolean isVisible){
        if(tv_look_report_details!=null){
            if(isVisible){
                tv_look_report_details.setVisibility(View.VISIBLE);
            }else{
                tv_look_report_details.setVisibility(View.GONE);
            }
        }
    }
    private void initView() {
        initLayoutParams();
        initButton();
    }

    private LinearLayout not_apkupdate_layout,apkupdate_layout;
    private void initButton() {
        show_title_tv_2 = findViewById(R.id.show_title_tv_2);
        delete_button = findViewById(R.id.delete_button);
        delete_button.setText("确定");
        cancel_button = findViewById(R.id.cancel_button);

        show_title_tv = findViewById(R.id.show_title_tv);
        show_title_tv.setText("是否退出登陆?");

        title_tv = findViewById(R.id.title_tv);
        title_tv.setVisibility(View.GONE);
        tv_look_report_details = findViewById(R.id.tv_look_report_details);
        tv_look_report_details.setVisibility(View.GONE);
        tv_look_report_details.setOnClickListener(this);

        delete_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
        // Only the default section is forced visible here. apkupdate_layout keeps the visibility
        // given in the layout file until showApkUpdateView changes it.
        not_apkupdate_layout = findViewById(R.id.not_apkupdate_layout);
        apkupdate_layout = findViewById(R.id.apkupdate_layout);
        not_apkupdate_layout.setVisibility(View.VISIBLE);
    }

    /**
     * The switch goes one way only; nothing in this class makes the default section visible again
     * afterwards.
     */
    public void showApkUpdateView(){
        not_apkupdate_layout.setVisibility(View.GONE);
        apkupdate_layout.setVisibility(View.VISIBLE);
    }

    private void initLayoutParams() {
        setContentView(R.layout.dialog_show_comment_delete);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);

    }

    @Override
    public void onClick(View v) {
        // Each branch notifies its listener before dismiss, so listeners run while the dialog is
        // still showing. Cancel maps to dismissContentDialog, and the details link uses the
        // separate look listener.
        if (v.getId() == R.id.delete_button) {
            if(callbakcListener != null){
                callbakcListener.confirmDialogClickCallback();
            }
            dismiss();
        } else if (v.getId() == R.id.cancel_button) {
            if(callbakcListener != null){
                callbakcListener.dismissContentDialog();
            }
            dismiss();
        } else if (v.getId() == R.id.tv_look_report_details) {
            if(lookcallbakcListener != null){
                lookcallbakcListener.confirmLookClickCallback();
            }
            dismiss();
        }
    }

    /**
     * confirmDialogClickCallback fires for the confirm button. dismissContentDialog fires for the
     * cancel button and for the back key.
     */
    public interface ShowContentDialogListener {
        void confirmDialogClickCallback();
        void dismissContentDialog();
    }

    public interface ShowLookDetailsListener {
        void confirmLookClickCallback();
    }
}
