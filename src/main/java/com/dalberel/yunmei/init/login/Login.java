/*
 * Runs the login screen and, after a successful login, loads the user's profile data before
 * leaving. onCreate reads the saved remember-password flag, then initView pre-fills stored
 * credentials when the flag is set and wires the buttons. Pressing login validates the fields with
 * check and sends a "login" request carrying push identifiers, the account and an MD5 of the
 * password. On success it stores the account, and the credentials when the flag is set, then
 * getInfo fires two profile requests. Each of those callbacks counts itself in the shared
 * requestCount and calls goMain, which proceeds only once both have reported.
 */
package com.dalberel.yunmei.init.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanritor.android.application.support.model.Communication;
import com.dalberel.yunmei.R;
import com.dalberel.yunmei.base.CommunicateBackDefault;
import com.dalberel.yunmei.base.NetworkAccessActivity;
import com.dalberel.yunmei.base.Prophet;
import com.dalberel.yunmei.init.register.Register;
import com.dalberel.yunmei.init.resetpassword.FindPassWord;
import com.dalberel.yunmei.main.MainActivity;

/**
 * 登录页面
 */
public class Login extends NetworkAccessActivity
{
    private ImageView head;
    private EditText loginName;
    private EditText password;
    private ImageView rememberFlag;
    private Button loginButton;
    private TextView findPassword;
    private Button register;
    private Button cancle;

    /**
     * Mirrors the stored "isRememberPassword" string; the toggle updates and persists it at once,
     * while the credentials themselves are saved only after a successful login.
     */
    private boolean isRememberPassword;

    /**
     * Counts finished profile requests, successful or failed; goMain acts once it reaches 2.
     */
    private int requestCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // 获取是否记住密码信息
        this.isRememberPassword = Boolean.valueOf(loadApplicationData("isRememberPassword", "false"));

        // isRememberPassword must be loaded before initView, which reads it to decide whether to
        // pre-fill the fields. Boolean.valueOf yields true only for "true", ignoring case.
        initView();
    }

    private void initView()
    {
        // 实例化
        head = itisImageView(R.id.login_head);
        loginName = itisEditText(R.id.login_username);
        password = itisEditText(R.id.login_password);
        rememberFlag = itisImageView(R.id.login_remenber_flag);
        findPassword = itisTextView(R.id.find_password);
        register = itisButton(R.id.login_toregister);
        loginButton = itisButton(R.id.login_tologin);
        cancle = itisButton(R.id.login_cancle);

        // 记住密码时填入保存的账号和密码
        if (isRememberPassword)
        {
            // Empty strings are used when nothing was saved, so the fields stay blank.
            loginName.setText(loadApplicationData("loginName", ""));
            password.setText(loadApplicationData("passWord", ""));
            rememberFlag.setImageResource(R.drawable.icon_choose_alt2);
        }
        else
        {
            rememberFlag.setImageResource(R.drawable.icon_choose_alt1);
        }

        // 保存密码选择框切换
        rememberFlag.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The new flag is saved immediately, so the choice persists even if no login is
                // attempted.
                isRememberPassword = !isRememberPassword;
                if (isRememberPassword)
                {
                    rememberFlag.setImageResource(R.drawable.icon_choose_alt2);
                }
                else
                {
                    rememberFlag.setImageResource(R.drawable.icon_choose_alt1);
                }
                saveApplicationData("isRememberPassword",
                        String.valueOf(isRememberPassword));
            }
        });

        // 跳转到找回密码
        findPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Login.this, FindPassWord.class));
            }
        });

        // 跳转到注册界面
        register.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Login.this.startActivity(new Intent(Login.this, Register.class));
            }
        });

        // 取消登录
        cancle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // 点击登录
        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The button is disabled while validation runs and the request is dispatched, and
                // re-enabled right after httpRequest returns.
                v.setClickable(false);
                if (check())
                {
                    Communication communication = getCommunication("login");
                    communication.setWhat("正在登录...");
                    communication.putValue("deviceType", "1");
                    communication.putValue("appId",
                            loadApplicationData("pushAppId", ""));
                    communication.putValue("pushUserId",
                            loadApplicationData("pushUserId", ""));
                    communication.putValue("channelId",
                            loadApplicationData("pushChannelId", ""));
                    communication.putValue("account", loginName.getText()
                            .toString());
                    communication.putValue("password",
                            Prophet.md5(password.getText().toString()));
                    communication.setCbl(new CommunicateBackDefault(Login.this)
                    {
                        @Override
                        public void succeedEnshrine(Communication communication)
                        {
                            super.succeedEnshrine(communication);
                            
                            communication.getResultData().optJSONObject("data");
                            
                            // Reads back the account value put on this request above.
                            saveApplicationData("account", communication.getValue("account"));

                            // The credentials are read from the fields when the callback runs, so
                            // they are the text shown at that moment, not necessarily what was
                            // sent.
                            if (Login.this.isRememberPassword)
                            {
                                saveApplicationData("passWord", password.getText()
                                        .toString());
                                saveApplicationData("loginName", loginName.getText()
                                        .toString());
                            }

                            // 请求用户信息
                            getInfo();
                        }
                    });

                    httpRequest(communication);
                }

                v.setClickable(true);
            }
        });
    }

    private void getInfo()
    {
        // Reset before both requests go out so that this round counts from zero.
        requestCount = 0;
        Communication ordinaryRequest = this.getCommunication("getOrdinaryUserInfo");
        ordinaryRequest.setWhat("");
        ordinaryRequest.setCbl(new CommunicateBackDefault(Login.this)
        {
            @Override
            public void succeedEnshrine(Communication communication)
            {
                super.succeedEnshrine(communication);
                Login.this.saveUserData("ordinaryUserInfo",
                        communication.getResultData()
                                .optJSONObject("data").toString());
                // Each of the four callbacks increments the counter before calling goMain, so
                // whichever request finishes second triggers navigation.
                requestCount++;

                goMain();
            }

            @Override
            public void failureEnshrine(Communication communication)
            {
                // On failure the stored entry is removed, so no earlier copy of this user info
                // remains.
                Login.this.deleteUserData("ordinaryUserInfo");
                requestCount++;

                goMain();
            }
        });

        this.httpRequest(ordinaryRequest);

        Communication commercialRequest = this.getCommunication("getCommercialUserInfo");
        commercialRequest.setWhat("");
        commercialRequest.setCbl(new CommunicateBackDefault(Login.this)
        {
            @Override
            public void succeedEnshrine(Communication communication)
            {
                super.succeedEnshrine(communication);
                Login.this.saveUserData("commercialUserInfo",
                        communication.getResultData()
                                .optJSONObject("data").toString());
                requestCount++;

                goMain();
            }
            
            @Override
            public void failureEnshrine(Communication communication)
            {
                Login.this.deleteUserData("commercialUserInfo");
                requestCount++;

                goMain();
            }
        });

        this.httpRequest(commercialRequest);
    }

    private void goMain()
    {
        // For example, if the ordinary request succeeds first, the count becomes 1 and nothing
        // happens. When the commercial request then fails, the count becomes 2 and navigation
        // proceeds.
        if (requestCount >= 2)
        {
            // The extra defaults to true, so MainActivity opens unless the starting intent passes
            // isGoMain false; the login screen finishes in both cases.
            if (getIntent().getBooleanExtra("isGoMain", true))
            {
                Login.this.startActivity(new Intent(Login.this, MainActivity.class));
            }

            Login.this.finish();
        }
    }

    /**
     * 用户信息检查
     * 
     * @return 检查结果
     */
    private boolean check()
    {
        // Checks run in order, and only the first failing one shows its short toast; result
        // becomes true only when every check passes.
        boolean result = false;

        // The username is checked for emptiness, then for legal characters, then for size via
        // Prophet.checkSize(…, 20, 1). The password is then checked for emptiness and for size via
        // Prophet.checkSize(…, 6, 6).
        if (Prophet.checkIsEmpty(loginName.getText().toString()))
        {
            Toast.makeText(getBaseContext(), "用户名不能为空", Toast.LENGTH_SHORT)
                    .show();
        }
        else if (!Prophet.checkIsLegal(loginName.getText().toString()))
        {
            Toast.makeText(getBaseContext(), "用户名必须是有效字符", Toast.LENGTH_SHORT)
                    .show();
        }
        else if (!Prophet.checkSize(loginName.getText().toString(), 20, 1))
        {
            Toast.makeText(getBaseContext(), "用户名长度不正确", Toast.LENGTH_SHORT)
                    .show();
        }
        else if (Prophet.checkIsEmpty(password.getText().toString()))
        {
            Toast.makeText(getBaseContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
        }
        else if (!Prophet.checkSize(password.getText().toString(), 6, 6))
        {
            Toast.makeText(getBaseContext(), "密码长度不正确", Toast.LENGTH_SHORT).show();
        }
        else
        {
            result = true;
        }

        return result;
    }

    @Override
    protected void load()
    {}
}
