/*
 * Logs in again with a saved visitor account. initById loads the visitor name and password from
 * the "userdata" preferences and shows them, and the confirm button sends them, with the password
 * MD5-hashed, through a LoginPresenter. onLoginResult maps the result to a Message code. The
 * Handler then acts on the thread that created it: on success it saves the visitor flags and
 * finishes, and on failure it toasts the error. When started with the isFirstVisitor extra, the
 * activity instead calls UtilTools.saveImageToGallery on its first window focus change and closes.
 */
package com.velvenia.wdhwsdk.mvp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvenia.danceonline.R;
import com.velvenia.wdhwsdk.SDKManager.WDQCPlatform;
import com.velvenia.wdhwsdk.constant.Constant;
import com.velvenia.wdhwsdk.mvp.activity.base.BaseActivity;
import com.velvenia.wdhwsdk.mvp.model.LoginResult;
import com.velvenia.wdhwsdk.mvp.presener.LoginPresenter;
import com.velvenia.wdhwsdk.mvp.presener.impl.LoginPresenterImpl;
import com.velvenia.wdhwsdk.mvp.view.LoginView;
import com.velvenia.wdhwsdk.utils.DialogUtil;
import com.velvenia.wdhwsdk.utils.Md5;
import com.velvenia.wdhwsdk.utils.NoMultiClick;
import com.velvenia.wdhwsdk.utils.ToastUtil;
import com.velvenia.wdhwsdk.utils.UtilTools;
import com.velvenia.wdhwsdk.utils.note.BindView;

public class VisitorActivity extends BaseActivity implements View.OnClickListener,LoginView{

    @BindView(id = R.id.wd_visitor_user_et,click = false)
    EditText visitor_user;
    @BindView(id = R.id.wd_visitor_pass_et,click = false)
    EditText visitor_pass;
    @BindView(id = R.id.wd_visitor_back_btn,click = true)
    Button visitor_back;
    @BindView(id = R.id.wd_visitor_affirm_btn,click = true)
    Button visitor_affirm;

    private FragmentActivity activity = this;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private String _user,_pass;
    private LoginPresenter presenter;

    public static final String TAG="Visitor";
    /**
     * The values of the two failure codes are the reverse of VipLoginActivity's, but each set is
     * read only by its own class's handler.
     */
    private final int REQUEST_FAIL = -1;
    private final int VISITOR_SUCCESS = 0;
    private final int VISITOR_FAIL = -2;
    @Override
    protected int attachLayoutRes() {
        return R.layout.wdqc_visitor;
    }

    @Override
    protected void initViews() {
        initById();
    }



    /**
     * hasFocus is not checked, so when the extra is true either kind of focus change triggers the
     * save and finish; without the extra nothing happens here.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(getIntent().getBooleanExtra("isFirstVisitor",false)){
            UtilTools.saveImageToGallery(VisitorActivity.this);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if(NoMultiClick.isClickAllowed()) {
            switch (v.getId()) {
                //重新登录游客账号
                case R.id.wd_visitor_affirm_btn:
                    // This sends _user and _pass as loaded in initById, not the current field
                    // text, so edits to the fields don't change what is sent. There is no empty
                    // check, so missing saved values go out as empty strings.
                    presenter.login(_user, Md5.md5(_pass));
                    break;
                //返回到首界面，并停止自动登录
                case R.id.wd_visitor_back_btn:
                    // AutoLogin is cleared before returning to LoginActivity, as the success
                    // branch also does.
                    Constant.AutoLogin = false;
                    startActivity(new Intent(activity, LoginActivity.class));
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The presenter and editor are created here, before onClick or the handler's success branch
     * can use them.
     */
    private void initById() {
        presenter = new LoginPresenterImpl(this);
        sp=getSharedPreferences("userdata", Context.MODE_PRIVATE);
        editor=sp.edit();
        _user=sp.getString("visitor_user","");
        _pass=sp.getString("visitor_pass","");
        visitor_user.setText(_user);
        visitor_pass.setText(_pass);
    }

    @Override
    public void onLoginResult(LoginResult result,String type) {
        int status_code;
        String msg;
        Message message=handler.obtainMessage();
        // errno 0 puts the login type in obj, but the success branch never reads it; any other
        // errno carries errmsg for the toast.
        if(result==null){
            status_code=REQUEST_FAIL;
            msg=null;
        }else if(result.errno==0){
            //回调登录成功接口
            WDQCPlatform.getInstance().doLogin(0,result);
            status_code=VISITOR_SUCCESS;
            msg=type;
        }else {
            //回调登录失败接口
            WDQCPlatform.getInstance().doLogin(-1,null);
            status_code=VISITOR_FAIL;
            msg=result.errmsg;
        }
        message.what=status_code;
        message.obj=msg;
        handler.sendMessage(message);
    }

    @Override
    public void showLoadingWindow() {
        DialogUtil.createLoading(activity,null);
    }

    @Override
    public void hideLoadingWindow() {
        DialogUtil.dismiss();
    }


    Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String info="";
            if(msg.obj instanceof String){
                info=(String)msg.obj;
            }
            switch(msg.what){
                // This path shows a fixed "Fail" toast as well as calling the platform failure
                // callback.
                case REQUEST_FAIL:
                    showToastMsg("Fail");
                    WDQCPlatform.getInstance().doLogin(-1,null);
                    break;
                case VISITOR_SUCCESS:
                    // The same _user and _pass are written back, and isVisitor true with loginType
                    // "3" marks a visitor login, where the member screen writes "4".
                    UtilTools.saveImageToGallery(VisitorActivity.this);
                    showLogMsg("visitor successful!");
                    editor.putString("visitor_user",_user);
                    editor.putString("visitor_pass",_pass);
                    editor.putBoolean("isVisitor", true);
                    editor.putBoolean("isThirdLogin",false);
                    editor.putString("loginType", "3");
                    editor.commit();
                    WDQCPlatform.getInstance().setVisitorAccount(_user);
                    Constant.AutoLogin = false;
                    finish();
                    break;
                case VISITOR_FAIL:
                    showToastMsg(info);
                    break;
            }
        }
    };

    private void showLogMsg(String msgs){
        Log.i(TAG,msgs);
    }
    private void showToastMsg(String msgs){
        ToastUtil.showToast(activity,msgs);
    }


    /**
     * A result that arrives after destroy still goes through onLoginResult and the handler,
     * neither of which uses the presenter.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter = null;
    }
}
