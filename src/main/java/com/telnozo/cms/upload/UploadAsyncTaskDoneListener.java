/*
 * Callback interface through which UploadTask returns its fetched list.
 */
package com.telnozo.cms.upload;

import java.util.ArrayList;

public interface UploadAsyncTaskDoneListener {
	/** result is null when the list could not be fetched */
	public void done(ArrayList<UploadBean> result);
}
