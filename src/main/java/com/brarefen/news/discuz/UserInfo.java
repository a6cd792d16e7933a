/*
 * Holds the four profile strings that UserInfoInterface copies from an answer's userInfo object;
 * any that is missing stays null.
 */
package com.brarefen.news.discuz;

/**
 * Profile of a user of the mobile + password system, as pullInfo returns it. hangye, sheng and
 * shi are the decimal ids of the industry, province and city.
 */
public class UserInfo {
  public String name = null;
  public String hangye = null;
  public String sheng = null;
  public String shi = null;
}
