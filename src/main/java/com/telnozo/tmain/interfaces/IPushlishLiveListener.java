/*
 * Connects the publish steps with their host activity. A step reads and stores the publish type,
 * the section and the address through it, reports a finished step with jump, and leaves a step
 * with backPrecious.
 */
package com.telnozo.tmain.interfaces;

import android.os.Bundle;

import com.telnozo.cms.media.MediaSectionType;
import com.telnozo.cms.media.WeLiveBean;

/**
 * Implemented by the activity that hosts the publish steps (FragmentPublishInfo); the fragment
 * keeps its entries there between steps.
 */
public interface IPushlishLiveListener {
	/** 1 reserve a live (with a start time), 2 publish now */
	int getPublishType();

	/** Leaves step {@code step}. */
	void backPrecious(int step);

	void setMediaSectionType(MediaSectionType sectionType);

	MediaSectionType getMediaSectionType();

	void setAddStr(String address);

	String getAddrStr();

	/** The live being edited, or null for a new one. */
	void setTrailerBean(WeLiveBean bean);

	/** Step {@code step} is done; the bundle holds its "sectionType". */
	void jump(int step, Bundle bundle);
}
