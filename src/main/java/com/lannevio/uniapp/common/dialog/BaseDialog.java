/*
 * Builds dialogs from an inflated layout. The Builder collects the theme, size, position, cancel
 * rules and per-view text, clicks and visibility, and build passes them to the private
 * constructor, which applies them to the window. view(layoutId) has to be called before
 * addViewOnclick, setTextValue or setIsVisible, because those look up children inside the inflated
 * view. setTextValue can turn the phrases 《用户协议》 and 《隐私政策》 into links that open a web page
 * activity, using the URL from StaticData and a title taken from the phrase.
 */
package com.lannevio.uniapp.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lannevio.uniapp.R;
import com.lannevio.uniapp.activity.ActivityNotAppendUrlVebView;
import com.lannevio.uniapp.common.utils.StaticData;

/**
 * 通用对话框，通过 Builder 指定布局、文字、点击事件与显示方式
 */
public class BaseDialog extends Dialog {

    /**
     * Reached only through Builder.build; the window's width, height and gravity are changed after
     * setContentView has attached the view.
     */
    private BaseDialog(Builder builder) {
        super(builder.context, builder.style);
        setContentView(builder.view);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelTouchout);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width and height stay WRAP_CONTENT unless they were set on the builder; pass
        // MATCH_PARENT or a pixel size to change them.
        lp.width = builder.width;
        lp.height = builder.height;
        // type 1：居中显示，其它：底部显示
        lp.gravity = builder.type == 1 ? Gravity.CENTER : Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    public static final class Builder {
        private Context context;
        /**
         * Theme resource id, which is 0 when not set; Dialog then uses the default dialog theme.
         */
        private int style;
        /**
         * Defaults to 0, which places the dialog at the bottom.
         */
        private int type;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private View view;
        /**
         * By default a touch outside does not close the dialog, while the back key does.
         */
        private boolean cancelTouchout;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder style(int style) {
            this.style = style;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder view(int layoutId) {
            // Inflated without a parent, so the root's layout_ attributes are ignored and the
            // dialog's size comes from width and height instead.
            view = LayoutInflater.from(context).inflate(layoutId, null);
            return this;
        }

        public Builder addViewOnclick(int viewId, View.OnClickListener listener) {
            // Throws NullPointerException if view was not set first or if viewId is not in the
            // layout.
            view.findViewById(viewId).setOnClickListener(listener);
            return this;
        }

        /**
         * type 1、2：普通文字；负数：协议文字，其中的《用户协议》《隐私政策》可点击打开对应网页，
         * -1 且文字为空时显示默认协议文字
         */
        public Builder setTextValue(int viewId, int type, String text) {
            TextView textView = view.findViewById(viewId);
            // Any non-negative type, not only 1 and 2, sets the text as plain text and returns.
            if (type >= 0) {
                textView.setText(text);
                return this;
            }
            // Only -1 falls back to the default string; other negative types keep the text they
            // were given.
            if (type == -1 && TextUtils.isEmpty(text)) {
                text = context.getString(R.string.agreement_default);
            }
            // The spans are set on a copy built from text, and the same text is searched for
            // phrase positions, so the indexes match.
            SpannableString spannable = new SpannableString(text);
            addLink(spannable, text, "《用户协议》", StaticData.YH_XY);
            addLink(spannable, text, "《隐私政策》", StaticData.YS_ZC);
            textView.setText(spannable);
            // LinkMovementMethod is needed for taps on a ClickableSpan to reach onClick.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            return this;
        }

        private void addLink(SpannableString spannable, String text, String word, String url) {
            // Marks every occurrence, not only the first. For the text 读《用户协议》和《用户协议》, the phrase
            // is found at 1 and again at 8, and each span covers 6 chars; the search resumes after
            // the end of the previous match, so matches never overlap.
            int start = text.indexOf(word);
            while (start >= 0) {
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        Intent intent = new Intent(context, ActivityNotAppendUrlVebView.class);
                        intent.putExtra("url", url);
                        // Strips the first and last characters, the book-title marks, so 《隐私政策》
                        // gives the title 隐私政策.
                        intent.putExtra("title", word.substring(1, word.length() - 1));
                        context.startActivity(intent);
                    }
                }, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = text.indexOf(word, start + word.length());
            }
        }

        public Builder setIsVisible(int viewId, int visibility) {
            view.findViewById(viewId).setVisibility(visibility);
            return this;
        }

        public Builder cancelTouchout(boolean cancelTouchout) {
            this.cancelTouchout = cancelTouchout;
            return this;
        }

        public Builder isCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public BaseDialog build() {
            return new BaseDialog(this);
        }
    }
}
