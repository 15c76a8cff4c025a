/*
 * Base activity that creates a permission requester and a loading overlay controller in onCreate,
 * sets the status bar color, and forwards permission results and dialog results. The loading
 * methods delegate to the controller, which keeps its nesting count in this activity's
 * loadingCount field through the getter and setter. Permission results go to the superclass first,
 * then to the permission requester. The permission message methods show dialogs through
 * DialogHelper, passing this activity.
 */
package ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.bottommenu.DeviceUtils;
import app.bottommenu.PermissionRequester;

import com.dratavo.common_uses.dialog.CustomDialog;
import com.dratavo.norvezo.R;

import renamedialog.DialogHelper;

import ui.loading.LoadingController;
import ui.loading.LoadingControllerImpl;

public class BaseActivity extends AppCompatActivity
    implements CustomDialog.ClickListener {

  protected PermissionRequester permissionManager;

  private LoadingController loadingController;
  /**
   * Count of nested showLoading calls, read and written only by the loading controller. Zero means
   * no overlay should be on screen.
   */
  private int loadingCount;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    permissionManager = new PermissionRequester(this);
    // The loading methods below dereference this controller, so they must not be called before
    // onCreate has run.
    loadingController = new LoadingControllerImpl(this);

    Window window = getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

    // Below API level 23 the status bar gets the black color; from 23 on it gets the white one.
    int color = Build.VERSION.SDK_INT < 23
        ? R.color.text_black_color
        : R.color.text_white_color;

    window.setStatusBarColor(ContextCompat.getColor(this, color));
  }

  @Override
  public void onDialogResult(Object resultCode, int receiverCode) {
    // Only receiver code 117 opens this app's settings screen; any other code is ignored.
    if (receiverCode == 117) {
      startActivity(DeviceUtils.createAppSettingsIntent(getPackageName()));
    }
  }

  public PermissionRequester getPermissionManager() {
    return permissionManager;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                         @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The requester is created in onCreate, so it is always set by the time the system delivers
    // permission results.
    permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  /*  Loading Message block */
  public void setLoadingMessage(String message) {
    loadingController.setLoadingMessage(message);
  }

  public void showPermissionDialog(String message) {
    DialogHelper.showGoToSettingsDialog(getSupportFragmentManager(), this,  message);
  }

  public void showLoading() {
    loadingController.showLoading();
  }

  public void hideLoading() {
    loadingController.hideLoading();
  }

  public void showLoadingWithMessage(String message) {
    loadingController.showLoadingWithMessage(message);
  }

  public int getLoadingCount() {
    return loadingCount;
  }

  public void setLoadingCount(int loadingCount) {
    this.loadingCount = loadingCount;
  }

  /**
   * Resolves the string resource id and shows the text in an error dialog.
   */
  public void showPermissionMessageById(int messID) {
    showPermissionMessage(getString(messID));
  }

  public void showPermissionMessage(String message) {
    DialogHelper.showErrorDialog(getSupportFragmentManager(), this, message);
  }
}
