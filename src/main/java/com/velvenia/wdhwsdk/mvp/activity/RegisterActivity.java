/*
 * Registers an account by email and password. judge checks that the three fields are filled and
 * that both passwords match, then sends the email and the MD5 of the password to
 * RegisterPresenter. The result comes back through onRegisterResult, which reports to
 * WDQCPlatform.doLogin and posts a coded Message to handler. On success, handler saves the
 * username and password with loginType "4" in the "userdata" preferences, the same ones
 * LoginActivity reads for automatic login, and closes the screen.
 */
package com.velvenia.wdhwsdk.mvp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvenia.danceonline.R;
import com.velvenia.wdhwsdk.SDKManager.WDQCPlatform;
import com.velvenia.wdhwsdk.constant.Constant;
import com.velvenia.wdhwsdk.mvp.activity.base.BaseActivity;
import com.velvenia.wdhwsdk.mvp.model.LoginResult;
import com.velvenia.wdhwsdk.mvp.presener.RegisterPresenter;
import com.velvenia.wdhwsdk.mvp.presener.impl.RegisterPresenterImpl;
import com.velvenia.wdhwsdk.mvp.view.RegisterView;
import com.velvenia.wdhwsdk.utils.DialogUtil;
import com.velvenia.wdhwsdk.utils.Md5;
import com.velvenia.wdhwsdk.utils.NoMultiClick;
import com.velvenia.wdhwsdk.utils.ToastUtil;
import com.velvenia.wdhwsdk.utils.UtilTools;
import com.velvenia.wdhwsdk.utils.note.BindView;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, RegisterView {

    private FragmentActivity activity = RegisterActivity.this;
    private RegisterPresenter presenter;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    @BindView(id = R.id.wd_register_email_et)
    EditText register_email;
    @BindView(id = R.id.wd_register_pass_et)
    EditText register_pass;
    @BindView(id = R.id.wd_register_pass_affirm_et)
    EditText register_pass_affirm;
    /**
     * Filled by judge and read again by handler on success, so the saved values are the ones that
     * were sent.
     */
    private String _user, _pass, _pass_affirm;

    @BindView(id = R.id.wd_register_back_btn, click = true)
    Button register_back;
    @BindView(id = R.id.wd_register_affirm_btn, click = true)
    Button register_affirm;

    public static final String TAG = "Register";

    /**
     * Codes carried from onRegisterResult to handler in msg.what.
     */
    private final int REQUEST_FAIL = -2, REGISTER_SUCCESS = 0, REGISTER_FAIL = -1;

    @Override
    protected int attachLayoutRes() {
        return R.layout.wdqc_register;
    }

    @Override
    protected void initViews() {
        init();
    }

    private void init() {
        sp = getSharedPreferences("userdata", MODE_PRIVATE);
        editor = sp.edit();
        presenter = new RegisterPresenterImpl(this);
        // GO on the confirm field only hides the keyboard and does not submit; returning true
        // stops the default action.
        register_pass_affirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    UtilTools.hideInputMethod(activity);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (NoMultiClick.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.wd_register_back_btn:
                    startActivity(new Intent(activity, LoginActivity.class));
                    finish();
                    break;
                case R.id.wd_register_affirm_btn:
                    judge();
                    break;
            }
        }
    }

    //判断输入合法性
    private void judge() {
        // Checks run in order, and the first failure shows its toast and stops; both
        // empty-password cases share one message. Example: "abc" and "abd" pass the empty checks,
        // fail the match and show wd_pass_affirm.
        _user = register_email.getText().toString();
        _pass = register_pass.getText().toString();
        _pass_affirm = register_pass_affirm.getText().toString();
        if (TextUtils.isEmpty(_user)) {
            showToastMsg(getString(R.string.wd_email_empty));
        } else if (TextUtils.isEmpty(_pass)) {
            showToastMsg(getString(R.string.wd_pass_empty));
        } else if (TextUtils.isEmpty(_pass_affirm)) {
            showToastMsg(getString(R.string.wd_pass_empty));
        } else if (!_pass.equals(_pass_affirm)) {
            showToastMsg(getString(R.string.wd_pass_affirm));
        } else {
            presenter.register(_user, Md5.md5(_pass));
        }
    }

    private void showLogMsg(String msg) {
        Log.i(TAG, msg);
    }

    private void showToastMsg(String msg) {
        ToastUtil.showToast(activity, msg);
    }

    @Override
    public void showLoadingWindow() {
        DialogUtil.createLoading(activity, null);
    }

    @Override
    public void hideLoadingWindow() {
        DialogUtil.dismiss();
    }

    @Override
    public void onRegisterResult(LoginResult result) {
        Message msg = handler.obtainMessage();
        if (result == null) {
            // A null result skips doLogin here; the REQUEST_FAIL case reports doLogin(-1, null)
            // instead and shows no toast.
            msg.what = REQUEST_FAIL;
        } else if (result.errno == 0) {
            // A successful registration is reported to the platform as a login at once.
            WDQCPlatform.getInstance().doLogin(0, result);
            msg.what = REGISTER_SUCCESS;
            msg.obj = result.errmsg;
        } else {
            WDQCPlatform.getInstance().doLogin(-1, null);
            msg.what = REGISTER_FAIL;
            msg.obj = result.errmsg;
        }
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String info = "";
            if (msg.obj instanceof String) {
                info = (String) msg.obj;
            }
            switch (msg.what) {
                case REGISTER_SUCCESS:
                    showLogMsg("register successful!");
                    // Stores the password as typed under loginType "4"; LoginActivity's automatic
                    // login hashes it with MD5 before sending.
                    editor.putString("username", _user);
                    editor.putString("password", _pass);
                    editor.putBoolean("isVisitor", false);
                    editor.putBoolean("isThirdLogin", false);
                    editor.putString("loginType", "4");
                    editor.commit();
                    WDQCPlatform.getInstance().setVisitorAccount("novisitor");
                    // Clearing AutoLogin keeps LoginActivity from using these prefs automatically
                    // until the flag is set again.
                    Constant.AutoLogin = false;
                    finish();
                    break;
                case REGISTER_FAIL:
                    showToastMsg(info);
                    break;
                case REQUEST_FAIL:
                    WDQCPlatform.getInstance().doLogin(-1, null);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the presenter reference when the screen is destroyed.
        presenter = null;
    }
}
