/*
 * Shows an optional loading dialog from construction until a Retrofit call ends, and turns the
 * server's ResultBean status into calls on subclass hooks. onResponse or onFailure route the
 * result to onSuccess, onFail, onDataError or the logout and update flows. Both paths end with
 * onFinish, then hide the dialog. The optional view is only the parent for toasts, while context
 * builds the dialog and is passed to the logout and update calls.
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
import com.qualarel.smh.client.function.download.VersionUpdater;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.function.login.SecondLoginActivity;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.LoadingDialog;
import com.qualarel.smh.client.views.ToastUtil;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public abstract class DialogCallback<T> implements Callback<T> {

  private Context context;
  private boolean showProgress;
  private String message;
  private LoadingDialog dialog;
  private View view;

  public DialogCallback() {
    this(null, false);
  }

  public DialogCallback(Context context, boolean showProgress) {
    this(context, showProgress, null);
  }

  public DialogCallback(Context context, boolean showProgress, String message) {
    this(context, showProgress, message, null);
  }

  public DialogCallback(Context context, boolean showProgress, String message,
      View view) {
    // Runs before any field is assigned, so an onStart override sees context, view and message
    // still null.
    onStart();
    this.context = context;
    this.showProgress = showProgress;
    this.message = message;
    this.view = view;
    showDialog();
  }

  private void showDialog() {
    if (showProgress) {
      if (dialog == null) {
        // A null or empty message picks the dialog's own default text.
        if (TextUtils.isEmpty(message)) {
          dialog = new LoadingDialog(context);
        } else {
          dialog = new LoadingDialog(context,message);
        }
      }
      dialog.show();
    }
  }

  private void hideDialog() {
    if (showProgress) {
      if (dialog != null) {
        dialog.dismiss();
      }
    }
  }

  /** 网络请求成功后回调,响应返回(此处成功,实际为http请求成功) */
  @Override public final void onResponse(Call<T> call, Response<T> response) {
    // A null body also fails this check, so it lands in the else branch with the fixed
    // server-data-error text.
    if (response.body() instanceof ResultBean) {
      ResultBean bean = (ResultBean) response.body();
      if (bean == null || bean.getStatus() == null) {
        onFail(new ResultBean());
      } else {
        // "1" goes to onSuccess, and "0" or any unlisted value goes to onFail. "-1" logs out and
        // "-2" opens the update prompt; these two call neither onSuccess nor onFail.
        switch (bean.getStatus()) {
          case "1":
            onSuccess(bean);
            break;
          case "-1":
            //弹出吐丝提示，跳回登录页
            if (view != null) {
              ToastUtil.show(view,bean.getInfo(),-1);
            }
            // Sets the static expiry flag on SecondLoginActivity and then logs everything out with
            // the stored context, even when no toast view was given.
            SecondLoginActivity.autoLoginExpired = true;
            LoginUtils.logoutAll(context);
            break;
          case "0":
            onFail(bean);
            break;
          case "-2":
            if (context!=null){
              // The download link is read from the bean's raw JSON string. onDataError still runs
              // when context is null and no dialog is shown.
              String url = VersionUpdater.parseDownloadUrl(bean.getJsonStr());
              VersionUpdater.showUpdateDialog(context,url);
            }
            onDataError(bean);
            break;
          default:
            onFail(bean);
            break;
        }
      }
    } else {
      ResultBean resultBean = new ResultBean();
      resultBean.setInfo("服务端数据错误");
      onFail(resultBean);
    }

    // On every branch above, onFinish runs before the dialog is dismissed.
    onFinish();
    hideDialog();
  }

  /** status为-2（需要更新版本）时回调 */
  public void onDataError(ResultBean bean) {}

  /** 请求失败调用 */
  @Override public final void onFailure(Call<T> call, Throwable throwable) {
    LogUtil.error("http", "onFailure:" + throwable.getMessage());
    ResultBean resultBean = new ResultBean();
    // A timeout gets the time_out text, while an unknown host and any other error both get
    // network_time_out. Each case calls its own hook before onFail.
    if (throwable instanceof SocketTimeoutException) {
      resultBean.setInfo(
          ClientApplication.getInstance().getResources().getString(R.string.time_out));
      onTimeout();
    } else if (throwable instanceof UnknownHostException) {
      resultBean.setInfo(
          ClientApplication.getInstance().getResources().getString(R.string.network_time_out));
      onNetworkError();
    } else {
      resultBean.setInfo(
          ClientApplication.getInstance().getResources().getString(R.string.network_time_out));
      onError(throwable);
    }
    onFail(resultBean);
    onFinish();
    hideDialog();
  }

  /** 网络请求超时回调 */
  public void onTimeout() {
    // The text is loaded through context, so a view must be passed together with a non-null
    // context.
    if (view != null) {
      ToastUtil.show(view,
          context.getResources().getString(R.string.time_out),-1);
    }
  }

  /** 无网络回调 */
  public void onNetworkError() {
    if (view != null) {
     ToastUtil.show(view,
          context.getResources().getString(R.string.network_time_out),-1);
    }
  }

  /** 网络请求突发情况回调 */
  public void onError(Throwable throwable) {}

  /** 请求开始回调 */
  public void onStart() {

  }

  /** 请求完成回调 */
  public void onFinish() {}

  /** 请求成功时回调 */
  public abstract void onSuccess(ResultBean resultBean);

  /** 请求失败时回调 */
  public abstract void onFail(ResultBean resultBean);
}
