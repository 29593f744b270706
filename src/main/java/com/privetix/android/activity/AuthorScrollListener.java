/*
 * Forwards the grid adapter's before-change and after-change notifications to the author activity
 * only while its loadState is 0; in any other state both are dropped.
 */
package com.privetix.android.activity;

import com.privetix.android.adapter2.StaggeredGridAdapter;

class AuthorScrollListener implements StaggeredGridAdapter.OnChangeListener {
  final AuthorActivity activity;

  AuthorScrollListener(AuthorActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAfterChange() {
    if (this.activity.loadState == 0)
      this.activity.afterListChange();
  }

  @Override
  public void onBeforeChange(){
    if (this.activity.loadState == 0)
      this.activity.beforeListChange();
  }
}
