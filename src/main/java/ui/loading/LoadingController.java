/*
 * Operations for showing, updating and hiding a loading overlay.
 */
package ui.loading;

public interface LoadingController {
  void hideLoading();
  void setLoadingMessage(String message);
  void showLoading();
  void showLoadingWithMessage(String message);
}
