/*
 * Immutable event carried on EventBus: receivers match on its string tag, and toString prints the
 * tag and the payload together for logs.
 */
package com.telnozo.view.fuyao;

/**
 * EventBus event: a message tag naming what happened (e.g. "user_action_do_login") and an
 * optional payload object.
 */
public class EventAction {

	private final Object mObject;
	private final String mMessageTag;

	public EventAction(Object object, String messageTag) {
		mObject = object;
		mMessageTag = messageTag;
	}

	public String getMessageTag() {
		return mMessageTag;
	}

	@Override
	public String toString() {
		return "EventAction[" + mMessageTag + ", " + mObject + "]";
	}
}
