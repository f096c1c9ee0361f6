/*
 * Changes the password of an account. init fills the email field from the username saved in
 * "userdata". judge checks the four fields and that the new password matches its confirmation,
 * then sends the email and the MD5 of the old and new passwords to UpdatePresenter. onUpdateResult
 * turns the reply into a coded Message for handler, which shows the server's message. On success
 * it saves the new credentials with loginType "4" and returns to LoginActivity.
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
import com.velvenia.wdhwsdk.constant.Constant;
import com.velvenia.wdhwsdk.mvp.activity.base.BaseActivity;
import com.velvenia.wdhwsdk.mvp.model.LoginResult;
import com.velvenia.wdhwsdk.mvp.presener.UpdatePresenter;
import com.velvenia.wdhwsdk.mvp.presener.impl.UpdatePresenterImpl;
import com.velvenia.wdhwsdk.mvp.view.UpdateView;
import com.velvenia.wdhwsdk.utils.DialogUtil;
import com.velvenia.wdhwsdk.utils.Md5;
import com.velvenia.wdhwsdk.utils.NoMultiClick;
import com.velvenia.wdhwsdk.utils.ToastUtil;
import com.velvenia.wdhwsdk.utils.UtilTools;
import com.velvenia.wdhwsdk.utils.note.BindView;

public class UpdateActivity extends BaseActivity implements UpdateView, View.OnClickListener {

    @BindView(id = R.id.wd_update_back_btn, click = true)
    Button update_back;
    @BindView(id = R.id.wd_update_affirm_btn, click = true)
    Button update_affirm;
    @BindView(id = R.id.wd_update_email_et)
    EditText update_email;
    @BindView(id = R.id.wd_update_old_pass_et)
    EditText update_oldpass;
    @BindView(id = R.id.wd_update_new_pass_et)
    EditText update_newpass;
    @BindView(id = R.id.wd_update_pass_affirm_et)
    EditText update_pass_affirm;

    private FragmentActivity activity = UpdateActivity.this;
    private UpdatePresenter presenter;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;


    /**
     * Filled by judge; handler saves _email and _newpass on success, so they must still hold the
     * sent values when the reply arrives.
     */
    private String _email, _oldpass, _newpass, _pass_affirm;
    private final int UPDATE_SUCCESS = 0, UPDATE_FAIL = -1;

    public static final String TAG = "Update_Pass";

    @Override
    protected int attachLayoutRes() {
        return R.layout.wdqc_update;
    }

    @Override
    protected void initViews() {
        init();
    }

    private void init() {
        sp = getSharedPreferences("userdata", MODE_PRIVATE);
        editor = sp.edit();
        presenter = new UpdatePresenterImpl(this);
        // Prefilled from the saved username but still editable; the edited text is what gets sent
        // and saved.
        update_email.setText(sp.getString("username", ""));
        // GO on the confirm field only hides the keyboard and does not submit.
        update_pass_affirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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
                case R.id.wd_update_back_btn:
                    startActivity(new Intent(activity, LoginActivity.class));
                    finish();
                    break;
                case R.id.wd_update_affirm_btn:
                    judge();
                    break;
            }
        }
    }

    /**
     * Checks run in order (email, old, new and confirm not empty, then new equals confirm), and
     * the first failure shows its toast and stops. The old password is checked only by the server.
     * Example: new "abc" with confirm "abd" shows wd_pass_affirm and sends nothing.
     */
    private void judge() {
        _email = update_email.getText().toString();
        _oldpass = update_oldpass.getText().toString();
        _newpass = update_newpass.getText().toString();
        _pass_affirm = update_pass_affirm.getText().toString();

        if (TextUtils.isEmpty(_email)) {
            showToastMsg(getString(R.string.wd_email_empty));
        } else if (TextUtils.isEmpty(_oldpass)) {
            showToastMsg(getString(R.string.wd_pass_empty));
        } else if (TextUtils.isEmpty(_newpass)) {
            showToastMsg(getString(R.string.wd_pass_empty));
        } else if (TextUtils.isEmpty(_pass_affirm)) {
            showToastMsg(getString(R.string.wd_pass_empty));
        } else if (!_newpass.equals(_pass_affirm)) {
            showToastMsg(getString(R.string.wd_pass_affirm));
        } else {
            presenter.update(_email, Md5.md5(_oldpass), Md5.md5(_newpass));
        }
    }

    void showLogMsg(String msg) {
        Log.d(TAG, msg);
    }

    void showToastMsg(String msg) {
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
    public void onUpdateResult(LoginResult result) {
        Message msg = handler.obtainMessage();
        // Both branches pass errmsg, so the handler shows the server's text on success and on
        // failure.
        if (result.errno == 0) {
            msg.what = UPDATE_SUCCESS;
            msg.obj = result.errmsg;
        } else {
            msg.what = UPDATE_FAIL;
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
                case UPDATE_SUCCESS:
                    showLogMsg("update successful!");
                    showToastMsg(info);
                    // Saves the new password as typed under loginType "4". AutoLogin is cleared
                    // before LoginActivity starts, so that screen shows the login choices instead
                    // of logging in automatically.
                    editor.putString("username", _email);
                    editor.putString("password", _newpass);
                    editor.putBoolean("isVisitor", false);
                    editor.putBoolean("isThirdLogin", false);
                    editor.putString("loginType", "4");
                    editor.commit();
                    Constant.AutoLogin = false;
                    startActivity(new Intent(activity, LoginActivity.class));
                    finish();
                    break;
                case UPDATE_FAIL:
                    showToastMsg(info);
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
