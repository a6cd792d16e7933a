package com.telnozo.sdk.soap;

/**
 * The subscriber profile of the subscriber service. The app only keeps and hands on the profile
 * (null until one has been fetched), so its fields are not read.
 */
public class UserBean {
}
