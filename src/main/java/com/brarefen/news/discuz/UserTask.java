/*
 * Runs one user-account request off the UI thread and hands its Response to a listener. Before
 * calling execute, callers set type and the public fields that request reads. doInBackground
 * chooses the UserInfoInterface call by type, and onPostExecute passes the result to the listener
 * on the UI thread.
 */
package com.brarefen.news.discuz;

import android.os.AsyncTask;

public class UserTask extends AsyncTask<String, Integer, Response> {
  private UserAsyncTaskDoneListener listener = null;
  public int type = 1;// 1:登录 2:注册 3:编辑 4:修改密码 5:找回密码 6:检测手机号 7:更新资料 8:短信
  public String mobile = null;
  public String password = null;
  public String pwdNew = null;
  public String pwdOld = null;
  public String name = null;
  public String sheng = null;
  public String shi = null;
  public String hangye = null;
  public String smscode = null;

  public UserTask(UserAsyncTaskDoneListener listener) {
    this.listener = listener;
  }

  @Override
  protected Response doInBackground(String... params) {
    Response result = null;
    switch (type) {
      case 1:
        result = UserInfoInterface.login(mobile, password);
        break;
      case 2:
        result = UserInfoInterface.register(mobile, password,smscode, name, sheng, shi, hangye);
        break;
      case 3:
        result = UserInfoInterface.edit(mobile, name, sheng, shi, hangye);
        break;
      case 4:
        result = UserInfoInterface.changePwd(mobile, pwdOld, pwdNew);
        break;
      case 5:
        result = UserInfoInterface.findPwd(mobile, smscode,pwdNew);
        break;
      case 6:
        result = UserInfoInterface.check(mobile);
        break;
      case 7:
        result = UserInfoInterface.pullInfo(mobile);
        break;
      case 8:
        result = UserInfoInterface.sms(mobile);
        break;
    }
    // A null result or an unmatched type yields an empty Response, so the listener never receives
    // null. Stamping the type on it lets one listener tell which request finished.
    if(result == null)
      result = new Response();
    result.type = type;
    return result;
  }

  @Override
  protected void onPostExecute(Response result) {
    if (listener != null)
      listener.done(result);
}
}
