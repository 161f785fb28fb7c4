/*
 * Shows the intro layout, registers itself with AppManager, sends {resultType: 1} through the
 * application's dcUniMPJSCallback, and after a one-second countdown reopens the mini program
 * through DCUniMPSDKUtil.openUniMPOptionNew.
 */
package com.lannevio.uniapp.activity.publicAct;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;

import com.lannevio.uniapp.R;
import com.lannevio.uniapp.applcation.CustomApplcation;
import com.lannevio.uniapp.base.ActivityBase;
import com.lannevio.uniapp.common.utils.AppManager;
import com.lannevio.uniapp.common.utils.DCUniMPSDKUtil;
import com.lannevio.uniapp.common.utils.LogerHelp;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRestartPublic extends ActivityBase {
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_intro);
        AppManager.getAppManager().addActivity(this);
        try {
          JSONObject data = new JSONObject().put("resultType",1);
          CustomApplcation.getInstance().dcUniMPJSCallback.invoke(data);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        try {
          // The timer runs 1000 ms with 500 ms ticks; onTick is empty, so only onFinish matters,
          // and the reopen happens about one second after onCreate.
          CountDownTimer countDownTimer = new CountDownTimer(1000, 500) {
            @Override
            public void onTick(long l) {
            }
            @Override
            public void onFinish() {
              LogerHelp.i("1秒倒计时结束");
              DCUniMPSDKUtil.openUniMPOptionNew(baseContext);
            }
          };
          countDownTimer.start();
          LogerHelp.i("1秒倒计时已启动");
        } catch (Exception e) {
          e.printStackTrace();
        }

	}
}
