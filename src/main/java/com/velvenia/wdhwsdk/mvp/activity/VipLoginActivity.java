/*
 * Collects an email and password for member login, hashes the password with Md5 and passes both to
 * a VipLoginPresenter, which reports back through the VipLoginView callbacks. onLoginResult runs
 * the WDQCPlatform login callback and turns the result into a Message code. The Handler then does
 * the follow-up on the thread that created it: on success it saves the credentials to the
 * "userdata" preferences and closes, and on failure it shows the error text. The handler reads
 * _user and _pass again, and judge sets them, so judge must run before any result arrives. The
 * back, register and forgot-password links each start another activity and finish this one.
 */
package com.velvenia.wdhwsdk.mvp.activity;

import android.content.Context;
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
import com.velvenia.wdhwsdk.mvp.presener.VipLoginPresenter;
import com.velvenia.wdhwsdk.mvp.presener.impl.VipLoginPresenterImpl;
import com.velvenia.wdhwsdk.mvp.view.VipLoginView;
import com.velvenia.wdhwsdk.utils.DialogUtil;
import com.velvenia.wdhwsdk.utils.Md5;
import com.velvenia.wdhwsdk.utils.NoMultiClick;
import com.velvenia.wdhwsdk.utils.ToastUtil;
import com.velvenia.wdhwsdk.utils.UtilTools;
import com.velvenia.wdhwsdk.utils.note.BindView;

public class VipLoginActivity extends BaseActivity implements View.OnClickListener,VipLoginView{

    /**
     * The ids marked click = true are exactly the four views that onClick switches on; the two
     * text fields are only read.
     */
    @BindView(id = R.id.wd_vip_email_et,click = false)
    EditText vip_email;
    @BindView(id = R.id.wd_vip_pass_et,click = false)
    EditText vip_pass;
    @BindView(id = R.id.wd_vip_back_btn,click = true)
    Button vip_back;
    @BindView(id = R.id.wd_vip_affirm_btn,click = true)
    Button vip_affirm;
    @BindView(id = R.id.wd_vip_register_tv,click = true)
    TextView vip_register;
    @BindView(id = R.id.wd_vip_forget_pass_tv,click = true)
    TextView vip_forget_pass;
    private FragmentActivity activity = this;

    private VipLoginPresenter presenter;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String _user,_pass;
    public static final String TAG="Vip_Login";
    /**
     * These codes are compared only inside this class's handler, so they only need to differ from
     * each other.
     */
    private final int REQUEST_FAIL = -2;
    private final int LOGIN_SUCCESS = 0;
    private final int LOGIN_FAIL = -1;
    @Override
    protected int attachLayoutRes() {
        return R.layout.wdqc_vip_login;
    }

    @Override
    protected void initViews() {
        init();
    }

    /**
     * The editor must exist before the handler's success branch writes through it. The fields are
     * prefilled with the values saved by the last successful login, or left empty.
     */
    private void init() {
        sp=getSharedPreferences("userdata", Context.MODE_PRIVATE);
        editor=sp.edit();
        presenter = new VipLoginPresenterImpl(this);
        vip_email.setText(sp.getString("username",""));
        vip_pass.setText(sp.getString("password",""));

        vip_pass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go key is consumed, and it just hides the keyboard without submitting;
                // other actions return false so their default handling still runs.
                if(actionId==EditorInfo.IME_ACTION_GO){
                    UtilTools.hideInputMethod(activity);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A click is acted on only when NoMultiClick.isClickAllowed returns true; taps it rejects
        // are dropped.
        if(NoMultiClick.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.wd_vip_affirm_btn:
                    judge();
                    break;
                case R.id.wd_vip_back_btn:
                    //返回到登录方式选择界面
                    startActivity(new Intent(activity, LoginActivity.class));
                    finish();
                    break;
                case R.id.wd_vip_register_tv:
                    Intent intent = new Intent(activity, RegisterActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.wd_vip_forget_pass_tv:
                    Intent intent1=new Intent(activity, UpdateActivity.class);
                    startActivity(intent1);
                    finish();
                    break;
            }
        }
    }

    /**
     * An empty email is reported before the password is checked, so with both empty only the email
     * message shows. Only the MD5 of the password goes to the presenter; the typed text stays in
     * _pass for saving on success.
     */
    private void judge() {
        _user = vip_email.getText().toString();
        _pass = vip_pass.getText().toString();
        if (TextUtils.isEmpty(_user)) {
            showToastMsg(getString(R.string.wd_email_empty));
        } else if(TextUtils.isEmpty(_pass)) {
            showToastMsg(getString(R.string.wd_pass_empty));
        }else {
            presenter.login(_user,Md5.md5(_pass));
        }
    }

    private void showLogMsg(String msg){
        Log.i(TAG,msg);
    }
    private void showToastMsg(String msg){
        ToastUtil.showToast(activity,msg);
    }

    @Override
    public void showLoadingWindow() {
        DialogUtil.createLoading(activity,null);
    }

    @Override
    public void hideLoadingWindow() {
        DialogUtil.dismiss();
    }

    @Override
    public void onLoginResult(LoginResult result) {
        int status_code;
        String msg;

        // The Handler is created with the no-argument constructor as an activity field, so
        // handleMessage runs on the thread that built the activity, not on whatever thread
        // delivers this callback.
        Message message=handler.obtainMessage();
        // Three outcomes: a null result gives REQUEST_FAIL, errno 0 gives success, and any other
        // errno gives LOGIN_FAIL with errmsg. For a null result the platform failure callback runs
        // later in the handler; for a non-zero errno it runs here.
        if(result==null){
            status_code=REQUEST_FAIL;
            msg=null;
        }else if(result.errno==0){
            //回调登录成功接口
            WDQCPlatform.getInstance().doLogin(0,result);
            status_code=LOGIN_SUCCESS;
            msg=result.errmsg;
        }else {
            //回调登录失败接口
            WDQCPlatform.getInstance().doLogin(-1,null);
            status_code=LOGIN_FAIL;
            msg=result.errmsg;
        }
        message.what=status_code;
        message.obj=msg;
        handler.sendMessage(message);
    }

    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A null obj leaves info empty, so a failure whose errmsg is null toasts an empty
            // string instead of null.
            String info="";
            if(msg.obj instanceof String){
                info=(String)msg.obj;
            }
            switch(msg.what){
                case REQUEST_FAIL:
                    WDQCPlatform.getInstance().doLogin(-1,null);
                    break;
                case LOGIN_SUCCESS:
                    showLogMsg("login successful!");
                    // The typed password is saved, so the next init refills the field with text
                    // that judge hashes again. commit writes synchronously before finish.
                    // isVisitor false and loginType "4" mark a member login, where VisitorActivity
                    // writes true and "3".
                    editor.putString("username",_user);
                    editor.putString("password",_pass);
                    editor.putBoolean("isVisitor",false);
                    editor.putBoolean("isThirdLogin",false);
                    editor.putString("loginType", "4");
                    editor.commit();
                    Constant.AutoLogin=false;
                    WDQCPlatform.getInstance().setVisitorAccount(_user);
                    finish();
                    break;
                case LOGIN_FAIL:
                    showToastMsg(info);
                    break;
            }
        }
    };


    /**
     * Clearing the presenter does not stop a pending result, because onLoginResult and the handler
     * never use it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter = null;
    }
}
