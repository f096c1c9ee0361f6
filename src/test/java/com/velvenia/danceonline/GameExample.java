package com.velvenia.danceonline;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvenia.wdhwsdk.mvp.activity.LoginActivity;

import org.junit.Test;

/**
 * The start (see README): plays the game's part. MainActivity runs as the game starts it, the game
 * calls login(), and this prints the screen that opens and every message the game receives.
 */
public class GameExample extends SdkTestBase {
    @Test
    public void run() {
        launch().login();
        ViewGroup screen = (ViewGroup) next(LoginActivity.class).findViewById(R.id.wd_google_login_btn).getParent();
        System.out.println("The screen that opens: " + LoginActivity.class.getSimpleName());
        for (int i = 0; i < screen.getChildCount(); i++) {
            View child = screen.getChildAt(i);
            System.out.println("  [" + ((TextView) child).getText() + "]");
        }
        waitFor(() -> logged("wdhw", "upData") && logged(LoginActivity.TAG + "：登录时检查漏单", ""));
        System.out.println("Messages the game received: " + gameMessages().size());
        for (String message : gameMessages()) {
            System.out.println("  " + message);
        }
    }
}
