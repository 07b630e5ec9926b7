/*
 * Registers a new account by phone number. One button asks the server to send a verification code
 * and starts a countdown on itself. A scan button fills the referral code from the scanner
 * screen's result, and the finish button validates every field and submits the registration. After
 * registration succeeds, the phone is saved as the account and two user-info requests go out
 * together. Each result, success or failure, adds one to the shared requestCount, and goMain opens
 * the main screen only once both have reported.
 */
package com.dalberel.yunmei.init.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.android.application.support.model.Communication;
import com.lanritor.android.application.support.utils.ToastMaker;
import com.lanritor.android.application.support.views.textview.TimerTextView;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.base.zxing.BinaryCodeCapture;
import com.dalberel.yunmei.main.MainActivity;
import com.dalberel.yunmei.other.Agreement;

public class Register extends NetworkAccessActivity {
    /**
     * Number of user-info responses received so far. Each callback in getInfo adds one, on success
     * or failure, and goMain acts when it reaches 2.
     */
    private int requestCount = 0;
    private EditText phone;
    private EditText password;
    private EditText rePassword;
    private EditText extendCode;
    private TextView scanCode;
    private EditText verify;
    private TimerTextView getVerify;
    private TextView finish;
    private RelativeLayout argumentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register);
        initView();
    }

    /**
     * Binds every view from the register layout and attaches the click listeners. It must run
     * after setContentView, or the view lookups find nothing.
     */
    private void initView() {
        phone = itisEditText(R.id.register_phone);
        password = itisEditText(R.id.register_password);
        rePassword = itisEditText(R.id.register_password_confirm);
        extendCode = itisEditText(R.id.register_extendcode);
        scanCode = itisTextView(R.id.register_scan);
        verify = itisEditText(R.id.register_verification);
        getVerify = (TimerTextView) findViewById(R.id.register_get_verification);
        finish = itisTextView(R.id.modle_function);
        argumentLayout = (RelativeLayout) findViewById(R.id.register_argument_layout);

        // The button's label doubles as its state. The click handler below proceeds only while the
        // label shows exactly this default text, so taps during a running countdown return at
        // once.
        getVerify.setDefaultText("获取验证码");
        getVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!"获取验证码".equals(getVerify.getText().toString())) {
                    return;
                }
                v.setClickable(false);
                if (checkPhone()) {
                    Communication c = getCommunication("registerCheck");
                    c.setWhat("正在获取验证码...");
                    c.putValue("phone", phone.getText().toString());
                    c.putValue("imei", Prophet.get_IMSID(getApplicationContext()));
                    c.setCbl(new CommunicateBackDefault(Register.this) {
                        @Override
                        public void succeedEnshrine(Communication ci) {
                            super.succeedEnshrine(ci);
                            ToastMaker.showLong(Register.this, ci.getResultData().optString("message"));
                            // Loads the countdown values into the timer. run is called only when
                            // the timer is not already running, so a repeated success does not
                            // start a second run.
                            getVerify.setTimes(new long[]{0, 0, 0, 60});
                            if (!getVerify.isRun()) {
                                getVerify.run();
                            }
                        }
                    });
                    httpRequest(c);
                }
                v.setClickable(true);
            }
        });

        scanCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(Register.this, BinaryCodeCapture.class);
                // Request code 0 marks the scanner. Its result comes back through
                // onActivityResult.
                startActivityForResult(openCameraIntent, 0);
            }
        });

        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                v.setClickable(false);
                // check shows a toast for the first rule that fails, so no request is built unless
                // every rule passes.
                if (check()) {
                    Communication c = getCommunication("register");
                    c.setWhat("正在注册...");
                    c.putValue("phone", phone.getText().toString());
                    // Only the MD5 digest of the typed password goes into the request.
                    c.putValue("password", Prophet.md5(password.getText().toString()));
                    c.putValue("code", verify.getText().toString());
                    c.putValue("refereeCode", extendCode.getText().toString());
                    c.putValue("deviceType", "1");
                    // Push identifiers are read from stored application data, and an empty string
                    // is sent when none were saved.
                    c.putValue("appId", loadApplicationData("pushAppId", ""));
                    c.putValue("pushUserId", loadApplicationData("pushUserId", ""));
                    c.putValue("channelId", loadApplicationData("pushChannelId", ""));
                    c.setCbl(new CommunicateBackDefault(Register.this) {
                        @Override
                        public void succeedEnshrine(Communication ci) {
                            super.succeedEnshrine(ci);
                            // Saves the phone value the request carried as the stored account,
                            // then fetches user info.
                            saveApplicationData("account", ci.getValue("phone"));
                            getInfo();
                        }
                    });
                    httpRequest(c);
                }
                v.setClickable(true);
            }
        });

        argumentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Register.this, Agreement.class);
                intent.putExtra("which", "becomeUserAgreement");
                intent.putExtra("isSelect", false);
                startActivityForResult(intent, Agreement.AGREEMENT_REQUEST);
            }
        });
    }

    @Override
    protected void load() {
        setTitle("注册");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. The request code is not checked, so any screen started for a
        // result that returns OK, scanner or agreement, has its result extra written into the
        // referral code field.
        if (resultCode == -1) {
            String scanResult = data.getExtras().getString("result");
            extendCode.setText(scanResult);
        }
    }

    /**
     * Returns true only for a non-empty phone that Prophet.isMobile accepts. Otherwise it shows a
     * toast for the first rule broken and returns false.
     */
    private boolean checkPhone() {
        boolean result = false;
        if (Prophet.checkIsEmpty(phone.getText().toString())) {
            ToastMaker.showShort(getBaseContext(), "手机号不能为空");
        } else if (!Prophet.isMobile(phone.getText().toString())) {
            ToastMaker.showShort(getBaseContext(), "这不是一个有效的手机号码");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Rules run in order and stop at the first failure, each with its own toast: phone, password
     * present, password size via checkSize with 6 as both bounds, confirmation present, both
     * passwords equal, then a non-empty code. Example: with a valid phone, password 123456 and
     * confirmation 123457, the check stops at the equality step.
     */
    private boolean check() {
        boolean result = false;
        if (checkPhone()) {
            if (Prophet.checkIsEmpty(password.getText().toString())) {
                ToastMaker.showShort(getBaseContext(), "密码不能为空");
            } else if (!Prophet.checkSize(password.getText().toString(), 6, 6)) {
                ToastMaker.showShort(getBaseContext(), "密码长度不正确");
            } else if (Prophet.checkIsEmpty(rePassword.getText().toString())) {
                ToastMaker.showShort(getBaseContext(), "重复输入的密码不能为空");
            } else if (!password.getText().toString().equals(rePassword.getText().toString())) {
                ToastMaker.showShort(getBaseContext(), "密码不一致，请重新输入");
            } else if ("".equals(verify.getText().toString())) {
                ToastMaker.showShort(getBaseContext(), "请输入验证码！");
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Sends the ordinary and commercial user-info requests back to back without waiting, so their
     * responses may arrive in either order.
     */
    private void getInfo() {
        Communication c = getCommunication("getOrdinaryUserInfo");
        c.setCbl(new CommunicateBackDefault(Register.this) {
            @Override
            public void succeedEnshrine(Communication ci) {
                super.succeedEnshrine(ci);
                // Caches the response's data object, as a JSON string, under the user data key.
                saveUserData("ordinaryUserInfo", ci.getResultData().optJSONObject("data").toString());
                requestCount++;
                goMain();
            }

            @Override
            public void failureEnshrine(Communication ci) {
                // On failure the cached entry is removed so no earlier copy remains. The counter
                // still advances, so one failed request does not keep goMain from firing.
                deleteUserData("ordinaryUserInfo");
                requestCount++;
                goMain();
            }
        });
        httpRequest(c);

        c = getCommunication("getCommercialUserInfo");
        c.setCbl(new CommunicateBackDefault(Register.this) {
            @Override
            public void succeedEnshrine(Communication ci) {
                super.succeedEnshrine(ci);
                saveUserData("commercialUserInfo", ci.getResultData().optJSONObject("data").toString());
                requestCount++;
                goMain();
            }

            @Override
            public void failureEnshrine(Communication ci) {
                deleteUserData("commercialUserInfo");
                requestCount++;
                goMain();
            }
        });
        httpRequest(c);
    }

    /**
     * Trace: the first response makes requestCount 1 and nothing happens. The second makes it 2,
     * which starts MainActivity and finishes this screen.
     */
    private void goMain() {
        if (requestCount >= 2) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
