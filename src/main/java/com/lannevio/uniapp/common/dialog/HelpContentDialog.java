/*
 * Non-cancelable, full-width notice dialog with a message, a loading image and one confirm button.
 * Only the single-context constructor inflates dialog_show_help and binds the views; instances
 * built by the other two constructors have no bound views, and getButtonText answers them with an
 * empty string. The text setters ignore empty input and pass anything else through
 * Utils.getLanguage. Pressing the button runs the optional callback and then dismisses.
 */
package com.lannevio.uniapp.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevio.uniapp.R;
import com.lannevio.uniapp.common.utils.GlideUtil;
import com.lannevio.uniapp.common.utils.Utils;

public class HelpContentDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView show_title_tv;
    private Button btn_ensure;
    private ImageView iv_loding;

    public HelpContentDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public HelpContentDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public HelpContentDialog(Context context) {
        super(context, R.style.myDialog);
        this.context = context;
        // The back key and touches outside the dialog cannot close it, so the button or an
        // explicit dismiss call is the way out.
        setCancelable(false);
        initView();
    }

    /**
     * Null or empty content leaves the current text in place. Otherwise the string is converted by
     * Utils.getLanguage before it is displayed.
     */
    public void setContentText(String content){
        if(!TextUtils.isEmpty(content)){
            show_title_tv.setText(Utils.getLanguage(content));
        }
    }

    public void setButtonText(String content){
        if(!TextUtils.isEmpty(content)){
            btn_ensure.setText(Utils.getLanguage(content));
        }
    }

    public String getButtonText(){
        return btn_ensure != null ? btn_ensure.getText().toString() : "";
    }

    /**
     * viewId is searched in this dialog's content, and isVisible takes a View visibility constant
     * such as View.GONE. An id missing from the layout makes findViewById return null.
     */
    public void setViewVisible(int viewId,int isVisible){
        findViewById(viewId).setVisibility(isVisible);
    }

    /**
     * Hides the confirm button completely. Because the dialog is not cancelable, the caller then
     * has to dismiss it in code.
     */
    public void setIsVisible(){
        btn_ensure.setVisibility(View.GONE);
    }
    private void initView() {
        initLayoutParams();
        show_title_tv = findViewById(R.id.tv_show_error);
        btn_ensure = findViewById(R.id.btn_ensure);
        iv_loding = findViewById(R.id.iv_loding);
        GlideUtil.setLoadResImageView(context,R.drawable.loding_all,iv_loding,R.drawable.loding_all);
        btn_ensure.setOnClickListener(this);
    }

    private void initLayoutParams() {
        setContentView(R.layout.dialog_show_help);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        this.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, so it still sees the dialog showing. With no callback
        // set, the button just closes the dialog.
        if (v.getId() == R.id.btn_ensure) {
            if(contentCallback != null){
                contentCallback.optionContent();
            }
            dismiss();
        }
    }
    private OptionContentCallback contentCallback;
    public void setOptionContentCallback(OptionContentCallback optioncontentCallback){
        this.contentCallback = optioncontentCallback;
    }


    public interface OptionContentCallback{
        void optionContent();
    }
}
