/*
 * Serializable record of one identity-verification application: the applicant's details, the
 * status code listed on its field, and a rejection reason for status 4. Fields default to null or
 * 0, and createtime and times are kept as strings.
 */
package com.telnozo.cms.media;

import java.io.Serializable;

public class WeliveAuthResult implements Serializable {

	private static final long serialVersionUID = 1L;

	public int status = 0 ; //认证状态：1：待审核，2：审核通过：3：已取消认证，4：认证失败，5：认证过期
	public String _id = null ; //_id
	public String phone = null ;
	public String createtime = null ; // 申请时间
	public String mpno = null ; //mpno
	public String name = null ; //真实姓名
	public String idnumber = null ; //身份证号
	public String idpics = null ; //照片链接
	public String applyreasons = null ; //申请原因
	public String rejectreasons = null ; //认证失败原因，status为4时有
	public String times = null ; //认证时效，年
	public String __v = null ;
	public String place = null ;
	public String occupation = null ;

}
