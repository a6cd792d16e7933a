/*
 * Plain holder that UserInfoInterface fills from the server's answer. The constants are the status
 * codes each request can answer, grouped by request, and several groups reuse the same values.
 */
package com.brarefen.news.discuz;

/**
 * Result of a user request: a status code plus an optional message, SMS code and user info.
 */
public class Response {

  public static final int ERROR_UNKNOWN = 0;        //未知错误
  public static final int ERROR_TIMEOUT_SERVER = 1;     //连接错误，超时
  /**
   * UserInfoInterface sets this when the post yields no text at all.
   */
  public static final int ERROR_NET = -1;
  
  //登录
  public static final int LOGIN_FAIL_MOBILE = 10;     //手机未注册
  /**
   * Login answers 20 for success, 21 for a wrong password and 10 for an unregistered mobile.
   */
  public static final int LOGIN_FAIL_PASSWORD = 21;
  public static final int LOGIN_SUCCESS = 20;
  
  //注册
  public static final int REGISTER_FAIL = 31;
  /**
   * 11 is also CHECK_USED, so the meaning of a code depends on which request produced it.
   */
  public static final int REGISTER_MOBILE_USED = 11;    //手机已使用
  public static final int REGISTER_NULL_MOBILE_PASSWORD = 32; //号码或密码不能为空
  public static final int REGISTER_SUCCESS = 30;
  public static final int REGISTER_SMS_ERROR = 33;
  
//重设密码
  public static final int CHANGE_PASSWORD_SUCCESS = 40;
  /**
   * Password-change codes run from 40 to 44, and 42 marks a wrong old password.
   */
  public static final int CHANGE_PASSWORD_FAIL = 41;
  public static final int CHANGE_PASSWORD_OLD_ERROR = 42;
  public static final int CHANGE_PASSWORD_NULL = 43;
  public static final int CHANGE_PASSWORD_LENGTH = 44;
  
//找回密码
  public static final int FIND_SUCCESS = 80;
  public static final int FIND_FAIL = 81;
  /**
   * Same value as LOGIN_FAIL_MOBILE and CHECK_UNUSED.
   */
  public static final int FIND_MOBILE_UNEXIST = 10;
  public static final int FIND_SMSCODE_ERROR = 82;
  
//短信发送
  public static final int SMS_SUCCESS = 50;
  public static final int SMS_FAIL_INTERFACE = 51;
  public static final int SMS_FAIL_LIMITED = 52;
  public static final int SMS_FAIL_LATER = 53;
  public static final int SMS_FAIL_INTERFACE2 = 54;
//检测手机号是否使用
  public static final int CHECK_USED = 11;
  public static final int CHECK_UNUSED = 10;
//编辑资料
  public static final int EDIT_SUCCESS = 60;
  public static final int EDIT_FAIL = 61;
  
//更新用户数据
  public static final int PULL_INFO_SUCCESS = 70;
  public static final int PULL_INFO_FAIL = 71;
  
  /**
   * Stays ERROR_UNKNOWN unless the response sets it.
   */
  public int statusCode = ERROR_UNKNOWN;
  /**
   * This stays null when the answer has no msg.
   */
  public String msg = null;
  public String sms_code = null;
  /**
   * This is set only when the answer carries a userInfo object.
   */
  public UserInfo userInfo = null;
  /** UserTask.type of the request that produced it. */
  public int type = 0;
}
