/*
 * Callback that receives the Response once a user request task finishes.
 */
package com.brarefen.news.discuz;

public interface UserAsyncTaskDoneListener {
  void done(Response result);
}
