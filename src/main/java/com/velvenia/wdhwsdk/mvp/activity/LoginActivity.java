/*
 * Runs the sign-in screen, offering Google, Facebook, account and visitor login, and performs any
 * saved automatic login. On start, init opens the "userdata" and "paydata" preferences, resends
 * the purchase saved in "paydata", reads the stored loginType and builds the presenters.
 * loadAutoLogin then uses those to log in again without input. Presenter results arrive in
 * onLoginResult, which reports to WDQCPlatform.doLogin and posts a coded Message to handler.
 * handleMessage writes the login state back to "userdata", sets the platform's visitor account,
 * clears Constant.AutoLogin and finishes, or shows a toast on failure.
 */
package com.velvenia.wdhwsdk.mvp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.velvenia.danceonline.R;
import com.velvenia.wdhwsdk.SDKManager.WDQCPlatform;
import com.velvenia.wdhwsdk.constant.Constant;
import com.velvenia.wdhwsdk.facebook.Facebook;
import com.velvenia.wdhwsdk.google.Google;
import com.velvenia.wdhwsdk.mvp.activity.base.BaseActivity;
import com.velvenia.wdhwsdk.mvp.model.LoginResult;
import com.velvenia.wdhwsdk.mvp.presener.GooglePayPresenter;
import com.velvenia.wdhwsdk.mvp.presener.LoginPresenter;
import com.velvenia.wdhwsdk.mvp.presener.impl.GooglePayPresenterImpl;
import com.velvenia.wdhwsdk.mvp.presener.impl.LoginPresenterImpl;
import com.velvenia.wdhwsdk.mvp.view.GooglePayView;
import com.velvenia.wdhwsdk.mvp.view.LoginView;
import com.velvenia.wdhwsdk.utils.DialogUtil;
import com.velvenia.wdhwsdk.utils.Md5;
import com.velvenia.wdhwsdk.utils.NoMultiClick;
import com.velvenia.wdhwsdk.utils.ToastUtil;
import com.velvenia.wdhwsdk.utils.note.BindView;

import java.util.Map;

public class LoginActivity extends BaseActivity implements LoginView, GooglePayView, View.OnClickListener {
    /**
     * Used as the context for dialogs, toasts, intents and the sign-in helpers, so inner listeners
     * and the handler need no qualified this.
     */
    private FragmentActivity activity = LoginActivity.this;
    /**
     * user_sp ("userdata") holds the login state that loadAutoLogin reads and handler rewrites;
     * pay_sp ("paydata") holds the purchase fields that checkPay resends.
     */
    private SharedPreferences user_sp, pay_sp;
    private SharedPreferences.Editor editor;
    private LoginPresenter login_presenter;
    private GooglePayPresenter pay_presenter;
    private Google googleLogin;
    private Facebook faceBook;
    public static final String TAG = "Login";
    /**
     * Codes carried from onLoginResult to handler in msg.what; each selects one case in
     * handleMessage.
     */
    private final int REQUEST_FAIL = -1, THIRD_SUCCESS = 0, THIRD_FAIL = -2, LOGIN_SUCCESS = 2, LOGIN_FAIL = -3, VISITOR_SUCCESS = 3;
    @BindView(id = R.id.wd_google_login_btn, click = true)
    Button google_login;
    @BindView(id = R.id.wd_facebook_login_btn, click = true)
    Button facebook_login;
    @BindView(id = R.id.wd_account_login_btn, click = true)
    Button account;
    @BindView(id = R.id.wd_visitor_login_btn, click = true)
    Button visitor;
    /**
     * Stored login kind: "2" third party, "3" visitor, "4" account, the values loadAutoLogin
     * tests.
     */
    private String loginType = "";

    @Override
    protected int attachLayoutRes() {
        return R.layout.wdqc_login;
    }

    @Override
    protected void initViews() {
        init();
        loadAutoLogin();
    }

    private void init() {
        user_sp = getSharedPreferences("userdata", MODE_PRIVATE);
        editor = user_sp.edit();
        // pay_presenter must exist before checkPay, which posts through it straight away.
        pay_presenter = new GooglePayPresenterImpl(this);
        pay_sp = getSharedPreferences("paydata", 0);
        checkPay();
        loginType = user_sp.getString("loginType", "");
        // Created after loginType is read and before loadAutoLogin, which may call it at once.
        login_presenter = new LoginPresenterImpl(this);
    }

    //查询漏单
    private void checkPay() {
        // Resends the purchase fields last kept in "paydata"; with nothing saved, each is posted
        // as an empty string. The outcome arrives in onPayResult.
        String orderno = pay_sp.getString("orderno", "");
        String productid = pay_sp.getString("productid", "");
        String packageName = pay_sp.getString("packageName", "");
        String purchaseTime = pay_sp.getString("purchaseTime", "");
        String purchaseState = pay_sp.getString("purchaseState", "");
        String purchaseToken = pay_sp.getString("purchaseToken", "");
        String exinfo = pay_sp.getString("exinfo", "");
        String token = pay_sp.getString("token", "");
        pay_presenter.postPay(orderno, productid, packageName, purchaseTime, purchaseState, purchaseToken, exinfo, token);
    }

    @Override
    public void onClick(View view) {
        // Every button goes through NoMultiClick first, so a tap it rejects does nothing.
        if (NoMultiClick.isClickAllowed()) {
            switch (view.getId()) {
                case R.id.wd_google_login_btn:
                    // The Google and Facebook helpers are made on the first tap and kept, because
                    // onActivityResult forwards sign-in results to these same instances.
                    if (googleLogin == null) {
                        googleLogin = new Google(activity, this);
                    }
                    googleLogin.login();
                    break;
                case R.id.wd_facebook_login_btn:
                    if (faceBook == null) {
                        faceBook = new Facebook(activity, this);
                    }
                    faceBook.login();
                    break;
                case R.id.wd_account_login_btn:
                    startActivity(new Intent(activity, VipLoginActivity.class));
                    finish();
                    break;
                case R.id.wd_visitor_login_btn:
                    // Visitor login starts only from the dialog's single button; closing the
                    // dialog any other way sends no request.
                    new AlertDialog.Builder(activity)
                            .setTitle(getString(R.string.wd_visitor_nobind_title))
                            .setMessage(getString(R.string.wd_visitor_nobind_msg))
                            .setNegativeButton(getString(R.string.wd_affirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    login_presenter.visitor_login();
                                }
                            }).create().show();
                    break;
            }
        }
    }

    //自动登录
    private void loadAutoLogin() {
        // Only while Constant.AutoLogin is set does the saved loginType pick a route. "3" with
        // isVisitor opens VisitorActivity. "4" logs in with the saved username and the MD5 of the
        // saved password. "2" with isThirdLogin logs in by the saved openid. Any other combination
        // leaves the choices on screen.
        boolean isThirdLogin = user_sp.getBoolean("isThirdLogin", false);
        boolean isVisitor = user_sp.getBoolean("isVisitor", false);
        String username = user_sp.getString("username", "");
        String password = user_sp.getString("password", "");
        if (Constant.AutoLogin) {
            if (isVisitor && loginType.equals("3")) {
                startActivity(new Intent(activity, VisitorActivity.class));
                finish();
            }
            if (!isVisitor && loginType.equals("4")) {
                login_presenter.login(username, Md5.md5(password));
            }
            if (!isVisitor && loginType.equals("2") && isThirdLogin) {
                login_presenter.thirdparty_login(user_sp.getString("openid", ""));
            }
        }
        // Cleared whatever happened above, so this screen logs in automatically at most once until
        // the flag is set again.
        Constant.AutoLogin = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with request code 1001 are read as Google sign-in results, and only once the
        // Google helper exists.
        if (requestCode == 1001 && googleLogin != null) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            googleLogin.handleSignInResult(result);
        }
        // Facebook's callback manager gets every result, whatever its request code, once the
        // Facebook helper exists.
        if (faceBook != null) {
            faceBook.callbackManager.onActivityResult(requestCode, resultCode, data); // 将请求结果，传回faceBook
        }

    }

    @Override
    public void onLoginResult(LoginResult result, String type) {
        // The outcome goes through handler, which was built on the main thread, so pref writes,
        // toasts, new activities and finish run in handleMessage there.
        Message msg = handler.obtainMessage();
        // A null result skips doLogin here; the REQUEST_FAIL case reports doLogin(-1, null)
        // instead.
        if (result == null) {
            msg.what = REQUEST_FAIL;
        } else if (result.errno == 0) {
            WDQCPlatform.getInstance().doLogin(0, result);
            // A success carrying both account and password is a new visitor account, saved with
            // loginType "3" before the message is sent. Any other success counts as third party,
            // and type is passed on for the handler to store.
            if (!result.account.equals("") && !result.password.equals("")) {
                editor.putString("visitor_user", result.account);
                editor.putString("visitor_pass", result.password);
                editor.putBoolean("isVisitor", true);
                editor.putBoolean("isThirdLogin", false);
                editor.putString("loginType", "3");
                editor.commit();
                msg.what = VISITOR_SUCCESS;
                msg.obj = type;
            } else {
                msg.what = THIRD_SUCCESS;
                msg.obj = type;
            }
        } else {
            WDQCPlatform.getInstance().doLogin(-1, null);
            msg.what = THIRD_FAIL;
            msg.obj = result.errmsg;
        }
        handler.sendMessage(msg);
    }

    @Override
    public void onKeyResult(String publickey) {
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // info falls back to "" when msg.obj is not a String, so the equals check below never
            // sees null.
            String info = "";
            if (msg.obj instanceof String) {
                info = (String) msg.obj;
            }
            showLogMsg("info:" + info);
            switch (msg.what) {
                case LOGIN_SUCCESS://Vip登陆成功
                    showLogMsg("login successful!");
                    editor.putBoolean("isVisitor", false);
                    editor.putBoolean("isThirdLogin", false);
                    editor.putString("loginType", info);
                    editor.commit();
                    WDQCPlatform.getInstance().setVisitorAccount(user_sp.getString("username", ""));
                    Constant.AutoLogin = false;
                    finish();
                    break;
                case THIRD_SUCCESS://三方登录成功
                    showLogMsg("thirdparty successful!");
                    editor.putBoolean("isVisitor", false);
                    editor.putBoolean("isThirdLogin", true);
                    editor.putString("loginType", info);
                    editor.commit();
                    // For loginType "2", the Google and Facebook SDK sessions are signed out after
                    // the server login, for whichever helper was created.
                    if (info.equals("2")) {
                        if (googleLogin != null)
                            googleLogin.logout();
                        if (faceBook != null)
                            faceBook.logout();

                    }
                    WDQCPlatform.getInstance().setVisitorAccount("novisitor");
                    Constant.AutoLogin = false;
                    finish();
                    break;
                case VISITOR_SUCCESS://游客登录成功
                    showLogMsg("visitor successful!");
                    // Visitor credentials were already written in onLoginResult; this only opens
                    // VisitorActivity marked as a first visit.
                    Intent intent = new Intent(activity, VisitorActivity.class);
                    intent.putExtra("isFirstVisitor", true);
                    startActivity(intent);
                    WDQCPlatform.getInstance().setVisitorAccount("xn");
                    Constant.AutoLogin = false;
                    finish();
                    break;
                case THIRD_FAIL://登录失败
                    showToastMsg(info);
                    break;
                case REQUEST_FAIL://请求失败
                    showToastMsg("Fail");
                    WDQCPlatform.getInstance().doLogin(-1, null);
                    break;
                case LOGIN_FAIL:
                    showToastMsg(info);
                    break;
            }
        }
    };

    @Override
    public void showLoadingWindow() {
        DialogUtil.createLoading(activity, null);
    }

    @Override
    public void hideLoadingWindow() {
        DialogUtil.dismiss();
    }

    @Override
    public void onPayResult(boolean isSuccess, String msg, Map<String, String> data) {
        // Stores whether the resend from checkPay succeeded in the shared Constant.isGetGoods; msg
        // is only logged.
        Constant.isGetGoods = isSuccess;
        Log.i(TAG + "：登录时检查漏单", msg);
    }

    private void showLogMsg(String msgs) {
        Log.i(TAG, msgs);
    }

    private void showToastMsg(String msgs) {
        ToastUtil.showToast(activity, msgs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the presenter and helper references when the screen is destroyed.
        login_presenter = null;
        pay_presenter = null;
        googleLogin = null;
        faceBook = null;
    }
}
