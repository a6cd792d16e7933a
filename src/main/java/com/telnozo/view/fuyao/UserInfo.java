/*
 * Plain serializable record of the account. Its public fields are filled directly when the service
 * reply is parsed. serialVersionUID is fixed, so serialized copies still read back after
 * compatible changes to the class.
 */
package com.telnozo.view.fuyao;

import java.io.Serializable;

/**
 * The signed-in account as the user service returns it (login, register, profile). result false
 * means the request failed, with message saying why.
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean result;
	public String message;
	/** mobile number, the account name */
	public String mpno;
	public String password;
	/** session cookie sent with the account's later requests */
	public String cookie;
	public String nickname;
	/** "0" female, otherwise male */
	public String gender;
	public String birthDay;
	public String phone;
	/** head image (QQ/WeChat accounts); empty when the account has none */
	public String headurl;

	@Override
	public String toString() {
		// password and headurl are left out, and the cookie prints only as *** or null, so log
		// lines do not carry the credentials.
		return "UserInfo[result=" + result + ", message=" + message + ", mpno=" + mpno
				+ ", nickname=" + nickname + ", gender=" + gender + ", birthDay=" + birthDay
				+ ", phone=" + phone + ", cookie=" + (cookie == null ? null : "***") + "]";
	}
}
