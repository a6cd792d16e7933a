/*
 * Serializable holder of a chat-room person's name and head-image link; both stay null until set.
 */
package com.telnozo.chatroom;

import java.io.Serializable;

/** A person in a live's chat room or guest area. */
public class UserBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name = null;
	public String headimg = null; //头像链接
}
