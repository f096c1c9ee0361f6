package com.velvenia.wdhwsdk.mvp.model;

import java.io.Serializable;

/**
 * 对应的登录数据内容
 *
 */
public class LoginResult implements Serializable {

	// 错误码
	public int errno;
	// 返回的账号
	public String account;
	// 对应的token校验口令
	public String token;
	// 对应的token校验时间
	public String time;
	//对应的加密的唯一识别码
	public String openid;
	// 上一次登陆时间
	public int UserLastLoginTime;
	//返回信息
	public String errmsg;
	//判断哪一次是绑定的邮箱的时候返回的
	public int userBindInfo;
	//游客登录
	public String  password;
}
