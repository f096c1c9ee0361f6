/*
 * A screen that binds a visitor account to an email and password. init reads the visitor name from
 * the "userdata" preferences. judge checks the three inputs and sends the bind request, with the
 * password's MD5, through the presenter. onBindResult tells the platform the result, then posts it
 * to the handler. On success the handler replaces the stored credentials with the new email
 * account, clears the visitor fields, turns off auto-login and opens LoginActivity.
 */
package com.velvenia.wdhwsdk.mvp.activity;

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
import com.velvenia.wdhwsdk.mvp.presener.BindPresenter;
import com.velvenia.wdhwsdk.mvp.presener.impl.BindPresenterImpl;
import com.velvenia.wdhwsdk.mvp.view.BindView;
import com.velvenia.wdhwsdk.utils.DialogUtil;
import com.velvenia.wdhwsdk.utils.Md5;
import com.velvenia.wdhwsdk.utils.NoMultiClick;
import com.velvenia.wdhwsdk.utils.ToastUtil;
import com.velvenia.wdhwsdk.utils.UtilTools;

public class BindingActivity extends BaseActivity implements View.OnClickListener, BindView {
    public static final String TAG = "Binding";
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String visitor;
    private BindPresenter presenter;
    private FragmentActivity activity = this;
    @com.velvenia.wdhwsdk.utils.note.BindView(id = R.id.wd_binding_title_tv)
    TextView binding_title;
    @com.velvenia.wdhwsdk.utils.note.BindView(id = R.id.wd_binding_email_et)
    EditText binding_email;
    @com.velvenia.wdhwsdk.utils.note.BindView(id = R.id.wd_binding_pass_et)
    EditText binding_pass;
    @com.velvenia.wdhwsdk.utils.note.BindView(id = R.id.wd_binding_pass_affirm_et)
    EditText binding_pass_affirm;

    @com.velvenia.wdhwsdk.utils.note.BindView(click = true, id = R.id.wd_binding_back_btn)
    Button binding_back;
    @com.velvenia.wdhwsdk.utils.note.BindView(click = true, id = R.id.wd_binding_affirm_btn)
    Button binding_affirm;

    private String _email;
    private String _pass;
    private String _pass_affirm;

    private final int BIND_SUCCESS = 0;
    private final int BIND_FAIL = -1;
    /**
     * The result is handled on the activity's looper thread, so toasts, preference writes and
     * starting LoginActivity run there whatever thread onBindResult is called on.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String message = "";
            if (msg.obj instanceof String) {
                message = (String) msg.obj;
            }
            switch (msg.what) {
                // The plain password from the form is stored, not the MD5 sent to the server. The
                // visitor fields are set to empty, both the isVisitor and isThirdLogin flags are
                // set false, and loginType becomes "4".
                case BIND_SUCCESS:
                    showLogMsg("bind successful!");
                    editor.putString("username", _email);
                    editor.putString("password", _pass);
                    editor.putString("visitor_user", "");
                    editor.putString("visitor_pass", "");
                    editor.putBoolean("isVisitor", false);
                    editor.putBoolean("isThirdLogin", false);
                    editor.putString("loginType", "4");
                    // commit() writes synchronously, so the new values are already stored when
                    // LoginActivity starts.
                    editor.commit();
                    Constant.AutoLogin = false;
                    WDQCPlatform.getInstance().setVisitorAccount("novisitor");
                    startActivity(new Intent(activity, LoginActivity.class));
                    finish();
                    break;
                case BIND_FAIL:
                    showToastMsg(message);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int attachLayoutRes() {
        return R.layout.wdqc_binding;
    }

    @Override
    protected void initViews() {
        init();
    }

    private void init() {
        sp = getSharedPreferences("userdata", MODE_PRIVATE);
        editor = sp.edit();
        presenter = new BindPresenterImpl(this);
        // If "username" contains "xn" it is the visitor, unless "visitor_user" is non-empty, in
        // which case that wins. If "username" lacks "xn", "visitor_user" is used. For example,
        // username "xn123" with an empty visitor_user gives "xn123", and username "bob" with
        // visitor_user "g1" gives "g1".
        visitor = sp.getString("username", "").indexOf("xn") != -1 ? sp.getString("username", "") : sp.getString("visitor_user", "");
        if (sp.getString("username", "").indexOf("xn") != -1) {
            if (!sp.getString("visitor_user", "").equals("")) {
                visitor = sp.getString("visitor_user", "");
            }
        }
        // With an empty visitor the title keeps its layout text, and judge never sends a request.
        if (!visitor.equals("")) {
            String title = getString(R.string.wd_binding_titie) + "(" + visitor + ")";
            binding_title.setText(title);
        }
        binding_pass_affirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    UtilTools.hideInputMethod(activity);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A click is ignored whenever NoMultiClick.isClickAllowed returns false.
        if (NoMultiClick.isClickAllowed()) {
            switch (view.getId()) {
                case R.id.wd_binding_affirm_btn:
                    judge();
                    break;
                case R.id.wd_binding_back_btn:
                    activity.finish();
                    break;
            }
        }
    }

    /**
     * The checks run in order and only the first failure is shown: empty email, empty password,
     * empty confirmation (same message as empty password), then a mismatch. If all pass but
     * visitor is empty, nothing happens and no message appears.
     */
    private void judge() {
        _email = binding_email.getText().toString();
        _pass = binding_pass.getText().toString();
        _pass_affirm = binding_pass_affirm.getText().toString();

        if (TextUtils.isEmpty(_email)) {
            showToastMsg(getString(R.string.wd_email_empty));
        } else if (TextUtils.isEmpty(_pass)) {
            showToastMsg(getString(R.string.wd_pass_empty));
        } else if (TextUtils.isEmpty(_pass_affirm)) {
            showToastMsg(getString(R.string.wd_pass_empty));
        } else if (!_pass.equals(_pass_affirm)) {
            showToastMsg(getString(R.string.wd_pass_affirm));
        } else if (!visitor.equals("")) {
            // Only the MD5 of the password goes to the presenter; the plain text stays in _pass
            // for the handler to save after success.
            presenter.bind(visitor, _email, Md5.md5(_pass));
        }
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
    public void onBindResult(LoginResult result) {
        // The platform callback fires here, before the handler runs. Both branches pass
        // result.errmsg on, but only BIND_FAIL shows it as a toast.
        Message msg = handler.obtainMessage();
        if (result.errno == 0) {
            WDQCPlatform.getInstance().doBind(0, result.errmsg);
            msg.what = BIND_SUCCESS;
            msg.obj = result.errmsg;
        } else {
            WDQCPlatform.getInstance().doBind(-1, result.errmsg);
            msg.what = BIND_FAIL;
            msg.obj = result.errmsg;
        }
        handler.sendMessage(msg);
    }

    void showLogMsg(String msg) {
        Log.d(TAG, msg);
    }

    void showToastMsg(String msg) {
        ToastUtil.showToast(activity, msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter = null;
    }
}
