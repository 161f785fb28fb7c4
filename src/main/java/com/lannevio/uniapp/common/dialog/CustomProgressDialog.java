/*
 * Shows a centered dialog whose only content is an image spinning at constant speed. The theme
 * constructor inflates the layout, loads the rotation animation and starts it on the image. show
 * restarts that same animation object and dismiss clears it, so each showing begins a fresh spin.
 */
package com.lannevio.uniapp.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.lannevio.uniapp.R;

public class CustomProgressDialog extends Dialog {

    private Context context = null;
    private ImageView imaView;
    private Animation mRotateAnimation = null;
    private static final Interpolator ANIMATION_INTERPOLATOR = new LinearInterpolator();

    /**
     * Applies the CustomProgressDialog style as the theme. The context field is assigned only
     * after the two-argument constructor has already built the view with it.
     */
    public CustomProgressDialog(Context context) {
        this(context, R.style.CustomProgressDialog);
        this.context = context;

    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        this.setContentView(R.layout.dialog_custom_progress);
        this.getWindow().getAttributes().gravity = Gravity.CENTER;

        // Looked up after setContentView, so the layout must contain loadingImageView; otherwise
        // startAnimation below throws a NullPointerException.
        imaView = getWindow().findViewById(R.id.loadingImageView);

        if (mRotateAnimation == null){
            mRotateAnimation = AnimationUtils.loadAnimation(context, R.anim.tip);
            // rotate at a constant speed
            mRotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
        }
        imaView.startAnimation(mRotateAnimation);
    }

    @Override
    public void show() {
        super.show();
        if (imaView == null) {
            return;
        }
        // The restart is needed because dismiss clears the animation from the image, and a cleared
        // view stays still when shown again.
        imaView.startAnimation(mRotateAnimation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (imaView == null) {
            return;
        }
        imaView.clearAnimation();
    }
}
