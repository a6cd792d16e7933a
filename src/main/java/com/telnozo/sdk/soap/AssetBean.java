package com.telnozo.sdk.soap;

/**
 * One recharge record of a subscriber. The app only keeps and hands on the list of them, so the
 * record's fields are not read.
 */
public class AssetBean {
}
