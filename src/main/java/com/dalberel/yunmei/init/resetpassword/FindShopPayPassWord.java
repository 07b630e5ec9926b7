/*
 * Resets the shop payment password using the shared find-password layout with its phone row
 * hidden. Neither request puts a phone value on it. The code button sends only a device identifier
 * and, on success, shows the server message and starts a countdown. The finish button validates
 * the form and sends the MD5 of both password entries plus the code. On success it shows the
 * server message and closes the screen.
 */
package com.dalberel.yunmei.init.resetpassword;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.lanritor.android.application.support.views.textview.TimerTextView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;

public class FindShopPayPassWord extends NetworkAccessActivity {
    private EditText phone;
    private EditText password;
    private EditText rePassword;
    private EditText verify;
    private TimerTextView getVerify;
    private TextView finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password);
        initView();
    }

    @Override
    protected void load() {
        phone.setText(getIntent().getStringExtra("phone"));
    }

    private void initView() {
        setTitle("重置支付密码");
        // Hiding the phone row of the reused layout leaves only the password, confirmation and
        // code inputs visible.
        findViewById(R.id.find_password_phone_layout).setVisibility(View.GONE);
        phone = itisEditText(R.id.find_password_phone);
        password = itisEditText(R.id.find_password_password);
        rePassword = itisEditText(R.id.find_password_repassword);
        verify = itisEditText(R.id.find_password_verify);
        getVerify = (TimerTextView) findViewById(R.id.find_password_get_verify);
        finish = itisButton(R.id.modle_function);

        getVerify.setDefaultText("获取验证码");
        getVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the default label lets a tap through. While the countdown runs the label
                // differs and the tap is dropped.
                if (!"获取验证码".equals(getVerify.getText().toString())) {
                    return;
                }
                // Unlike the login reset, no phone validation runs first, and only the device
                // identifier is put on this request.
                Communication c = getCommunication("reSetShopPayPasswordCheck");
                c.setWhat("正在获取验证码...");
                c.putValue("imei", Prophet.get_IMSID(getBaseContext()));
                c.setCbl(new CommunicateBackDefault(FindShopPayPassWord.this) {
                    @Override
                    public void succeedEnshrine(Communication ci) {
                        super.succeedEnshrine(ci);
                        ToastMaker.showLong(FindShopPayPassWord.this, ci.getResultData().optString("message"));
                        // Sets the countdown values, starting the timer only when it is not
                        // already running.
                        getVerify.setTimes(new long[]{0, 0, 0, 60});
                        if (!getVerify.isRun()) {
                            getVerify.run();
                        }
                    }
                });
                httpRequest(c);
            }
        });

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                if (check()) {
                    Communication c = getCommunication("reSetShopPayPassWord");
                    c.setWhat("正在处理...");
                    c.putValue("newPaymentPassword", Prophet.md5(password.getText().toString()));
                    // Both entries are hashed separately. check has already required them to be
                    // equal, so the two digests match.
                    c.putValue("repeatPaymentPassword", Prophet.md5(rePassword.getText().toString()));
                    c.putValue("code", verify.getText().toString());
                    c.setCbl(new CommunicateBackDefault(FindShopPayPassWord.this) {
                        @Override
                        public void succeedEnshrine(Communication ci) {
                            super.succeedEnshrine(ci);
                            ToastMaker.showShort(FindShopPayPassWord.this, ci.getResultData().optString("message"));
                            // On success this screen closes, returning to whatever screen opened
                            // it.
                            FindShopPayPassWord.this.finish();
                        }
                    });
                    httpRequest(c);
                }
                v.setClickable(true);
            }
        });
    }

    /**
     * Validates in order with no phone step: password present, confirmation present, both equal,
     * code non-empty. The first failure shows its toast and returns false. Example: password
     * 111111 with confirmation 111112 fails at the equality step.
     */
    private boolean check() {
        boolean result = false;
        if (Prophet.checkIsEmpty(password.getText().toString())) {
            Toast.makeText(getBaseContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (Prophet.checkIsEmpty(rePassword.getText().toString())) {
            Toast.makeText(getBaseContext(), "重复输入的密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!password.getText().toString().equals(rePassword.getText().toString())) {
            Toast.makeText(getBaseContext(), "密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
        } else if ("".equals(verify.getText().toString())) {
            Toast.makeText(getBaseContext(), "请输入验证码！", Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }
}
