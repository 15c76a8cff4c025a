/*
 * Shows a loading overlay inflated into the activity's content view and tracks nested show calls
 * through the activity's loading count. showLoading inflates the overlay only when the count is
 * zero and always increments the count. hideLoading removes the overlay, clears pending handler
 * callbacks and resets the count to zero at once, however many shows came before. The message
 * setters need messageView, which is assigned only when an overlay is inflated.
 */
package ui.loading;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratavo.norvezo.R;
import com.dratavo.norvezo.loader.LoaderNewDesign;

import ui.activity.BaseActivity;

public final class LoadingControllerImpl implements LoadingController {
  private final BaseActivity activity;
  private LoaderNewDesign loader;
  private TextView messageView;

  private Handler timeoutHandler;
  private Runnable onTimeout;

  public LoadingControllerImpl(BaseActivity activity) {
    this.activity = activity;
  }

  private void scheduleTimeout() {
    if (onTimeout != null) {
      timeoutHandler.postDelayed(() -> onTimeoutFired(this), 31000);
    }
  }

  private static final void onTimeoutFired(LoadingControllerImpl controller) {
    controller.activity.setLoadingCount(0);
    controller.hideLoading();
    controller.onTimeout.run();
  }

  private void showLoadingView(ViewGroup rootViewGroup) {
    // Inflated with a null parent so that addView on the next line attaches it. hideLoading finds
    // the overlay again only by the loading_dialog_rootview id.
    View loadingLayout = LayoutInflater.from(activity).inflate(R.layout.loading_dialog_new_design, null);
    rootViewGroup.addView(loadingLayout);
    loader = loadingLayout.findViewById(R.id.progressBar);
    messageView = loadingLayout.findViewById(R.id.text_progress);
    scheduleTimeout();
  }

  @Override
  public void hideLoading() {
    // Looks the overlay up by id instead of keeping a reference, so a call with no overlay shown
    // just resets the count.
    ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
    View view = parent.findViewById(R.id.loading_dialog_rootview);
    if (view != null) {
      parent.removeView(view);
    }
    if (timeoutHandler != null) {
      timeoutHandler.removeCallbacksAndMessages(null);
    }
    activity.setLoadingCount(0);
  }

  @Override
  public void setLoadingMessage(String message) {
    if (message != null) {
      // Requires that an overlay has been inflated at least once, since messageView is set only in
      // showLoadingView.
      messageView.setVisibility(View.VISIBLE);
      messageView.setText(message);
    }
  }

  @Override
  public void showLoading() {
    // Example: two showLoading calls inflate the overlay once and leave the count at 2; a single
    // hideLoading then removes it and sets the count to 0.
    if (activity.getLoadingCount() == 0) {
      ViewGroup viewGroup = (ViewGroup) activity.findViewById(android.R.id.content);
      showLoadingView(viewGroup);
    }
    activity.setLoadingCount(activity.getLoadingCount() + 1);
  }

  @Override
  public void showLoadingWithMessage(String message) {
    // If the count is already positive, no new overlay is added and only the text of the existing
    // one changes.
    if (activity.getLoadingCount() == 0) {
        showLoading();
    }
    if (message != null) {
      messageView.setVisibility(View.VISIBLE);
      messageView.setText(message);
    }
  }
}
