/*
 * Fixes one start-up order for SDK screens: the subclass layout first, then reflection-based view
 * binding, then the subclass's own set-up. findViewById only finds views after setContentView, and
 * initViews can then rely on the bound fields.
 */
package com.velvenia.wdhwsdk.mvp.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velvenia.wdhwsdk.utils.note.BindView;

import java.lang.reflect.Field;

/**
 * SDK界面基类：设置布局，按@BindView绑定控件（click=true时设置点击监听），再初始化
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(attachLayoutRes());
        bindViews();
        initViews();
    }

    protected abstract int attachLayoutRes();

    protected abstract void initViews();

    private void bindViews() {
        // getDeclaredFields lists only fields declared in the concrete class, not inherited ones,
        // so @BindView fields must sit in the final subclass.
        for (Field field : getClass().getDeclaredFields()) {
            BindView bind = field.getAnnotation(BindView.class);
            if (bind == null) {
                continue;
            }
            View view = findViewById(bind.id());
            try {
                // Lets private annotated fields be written.
                field.setAccessible(true);
                field.set(this, view);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (bind.click()) {
                // The activity itself becomes the listener, so a subclass using click=true must
                // implement View.OnClickListener or this cast throws ClassCastException; an id
                // missing from the layout leaves view null and fails here.
                view.setOnClickListener((View.OnClickListener) this);
            }
        }
    }
}
