/*
 * Handles a Retrofit call whose body is expected to be a String, keeping an optional loading
 * dialog up from construction until the call ends. onResponse passes a String body to onSuccess
 * and anything else to onFail with the HTTP reason phrase. onFailure maps the exception to a
 * message for onFail. Both paths end with onFinish and then hide the dialog, which anchorView
 * suppresses entirely.
 */
package com.qualarel.smh.client.http.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.LoadingDialog;
import com.qualarel.smh.client.views.ToastUtil;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

// 默认为string实现
public abstract class StringCallback<T> implements Callback<T> {

  private Context context;
  private boolean showProgress;
  private String message;
  private LoadingDialog dialog;
  private View toastView;
  private View anchorView;

  /**
   * No context, no dialog and no toastView, so the timeout and network hooks show nothing.
   */
  public StringCallback() {
    this(null, false);
  }

  public StringCallback(Context context, boolean showProgress) {
    this(context, showProgress, null);
  }

  public StringCallback(Context context, boolean showProgress, String message) {
    this(context, showProgress, message, null, null);
  }

  /**
   * StringCallback 构造函数
   *
   * @param context 必填上下文：用于弹出加载对话框
   * @param showProgress 必填是否弹出加载对话框:
   * true 显示对话框
   * false 不显示对话框
   * @param message 选填对话框显示信息
   * @param toastView 选填对话框弹出吐丝提示的父控件 只在请求时生效
   * @param anchorView 选填，不为空时不显示加载对话框
   */
  public StringCallback(Context context, boolean showProgress, String message,
      View toastView, View anchorView) {
    // Runs before any field is set, so an onStart override sees context and both views still null.
    onStart();
    this.context = context;
    this.showProgress = showProgress;
    this.message = message;
    this.anchorView = anchorView;
    this.toastView = toastView;
    showDialog();
  }

  private void showDialog() {
    if (showProgress) {
      //当anchorView==null时才显示dialog
      if (anchorView == null) {
        if (dialog == null) {
          // A null or empty message uses the dialog's default text.
          if (TextUtils.isEmpty(message)) {
            dialog = new LoadingDialog(context);
          } else {
            dialog = new LoadingDialog(context, message);
          }
        }
        dialog.show();
      }
    }
  }

  private void hideDialog() {
    if (showProgress) {
      if (anchorView == null) {
        if (dialog != null) {
          dialog.dismiss();
        }
      }
    }
  }

  /** 网络请求成功后回调,响应返回(此处成功,实际为http请求成功) */
  @Override public final void onResponse(Call<T> call, Response<T> response) {
    // A value that is not a String, including null, calls onFail with the status message, and
    // onFinish and the dialog hide still run.
    if (response.body() instanceof String) {
      String responseString = (String) response.body();
      onSuccess(responseString);
    } else {
      // Retrofit gives a null body for a non-2xx status, so a 404, for example, reaches onFail
      // with its reason phrase rather than the error body.
      onFail(response.message());
    }
    onFinish();
    hideDialog();
  }

  /** 请求失败调用 */
  @Override public final void onFailure(Call<T> call, Throwable throwable) {
    LogUtil.error("http", "onFailure:" + throwable.getMessage());
    String failMessage;
    // Only SocketTimeoutException gets the time_out text. An unknown host and every other error
    // share network_time_out, and each calls its own hook first.
    if (throwable instanceof SocketTimeoutException) {
      failMessage = ClientApplication.getInstance().getResources().getString(R.string.time_out);
      onTimeout();
    } else if (throwable instanceof UnknownHostException) {
      failMessage =
          ClientApplication.getInstance().getResources().getString(R.string.network_time_out);
      onNetworkError();
    } else {
      failMessage =
          ClientApplication.getInstance().getResources().getString(R.string.network_time_out);
      onError(throwable);
    }
    // onFail follows the specific hook, and onFinish runs before the dialog is dismissed.
    onFail(failMessage);
    onFinish();
    hideDialog();
  }

  /**
   * 网络请求超时回调
   */
  public void onTimeout() {
    // The text is loaded through context, so a toastView needs a non-null context.
    if (toastView != null) {
      ToastUtil.show(toastView, context.getResources().getString(R.string.time_out), -1);
    }
  }

  /**
   * 无网络回调
   */
  public void onNetworkError() {
    if (toastView != null) {
      ToastUtil.show(toastView, context.getResources().getString(R.string.network_time_out), -1);
    }
  }

  /**
   * 未知错误回调
   */
  public void onError(Throwable throwable) {}

  /** 请求开始回调 */
  public void onStart() {}

  /** 请求完成回调 */
  public void onFinish() {}

  /** 请求成功时回调 */
  public abstract void onSuccess(String response);

  /** 请求失败时回调 */
  public abstract void onFail(String message);
}
