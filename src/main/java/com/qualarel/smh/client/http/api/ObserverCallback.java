/*
 * Acts as an RxJava Observer for server calls, keeping an optional loading dialog up from
 * construction until the stream ends. onNext routes each ResultBean by its status to subclass
 * hooks, and onCompleted runs onFinish and hides the dialog. onError maps the exception into a
 * ResultBean for onFail and hides the dialog. Passing an anchorView suppresses the dialog
 * entirely, and toastView is only a parent for the timeout and no-network toasts.
 */
package com.qualarel.smh.client.http.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qualarel.smh.client.ClientApplication;
import com.qualarel.smh.client.R;
import com.qualarel.smh.client.function.download.VersionUpdater;
import com.qualarel.smh.client.function.login.LoginUtils;
import com.qualarel.smh.client.utils.LogUtil;
import com.qualarel.smh.client.views.LoadingDialog;
import com.qualarel.smh.client.views.ToastUtil;

import rx.Observer;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Describe: 网络请求结果处理基类.
 *
 * 实现方法分别为请求成功,请求错误处理,请求初始操作,请求结束操作
 *
 * @param <T> 服务器响应数据类型
 */
public abstract class ObserverCallback<T> implements Observer<T> {

  private Context context;
  private boolean showProgress;
  private String message;
  private LoadingDialog dialog;
  private View toastView;
  private View anchorView;

  public ObserverCallback(Context context, boolean showProgress) {
    this(context, showProgress, null);
  }

  public ObserverCallback(Context context, boolean showProgress, String message) {
    this(context, showProgress, message, null,null);
  }

  /**
   * ObserverCallback 构造函数
   *
   * @param context 必填上下文：用于弹出加载对话框
   * @param showProgress 必填是否弹出加载对话框:
   *  true 显示对话框
   *  false 不显示对话框
   * @param message 选填对话框显示信息
   * @param toastView 选填对话框弹出吐丝提示的父控件 只在请求时生效
   * @param anchorView 选填，不为空时不显示加载对话框
   */
  public ObserverCallback(Context context, boolean showProgress, String message,
      View toastView, View anchorView) {
    // Called before the fields are assigned, so an onStart override sees every field still null.
    onStart();
    this.anchorView = anchorView;
    this.context = context;
    this.showProgress = showProgress;
    this.message = message;
    this.toastView = toastView;
    showDialog();
  }

  private void  showDialog() {
    if (showProgress) {
      //当anchorView==null时才显示dialog
      if (anchorView==null){
        if (dialog == null) {
          if (TextUtils.isEmpty(message)) {
            dialog = new LoadingDialog(context);
          } else {
            dialog = new LoadingDialog(context,message);
          }
        }
        dialog.show();
      }
    }
  }

  private void hideDialog() {
    if (showProgress) {
      if (anchorView==null){
        if (dialog != null) {
          dialog.dismiss();
          // The reference is cleared so the dismissed dialog is not kept, and a second hideDialog
          // call then does nothing.
          dialog = null;
        }
      }

    }
  }

  @Override
  public void onCompleted() {
    // On a normal end of the stream, onFinish runs first and the dialog is dismissed after it.
    onFinish();
    hideDialog();
  }

  @Override
  public void onError(Throwable e) {
    LogUtil.error("http", "onFailure:" + e.getMessage());
    ResultBean resultBean = new ResultBean();
    // A timeout gets the time_out text and an unknown host gets network_time_out. Every other
    // exception gets the fixed server-data-error text and goes to onUnknownError.
    if (e instanceof SocketTimeoutException) {
      resultBean.setInfo(
          ClientApplication.getInstance().getResources().getString(R.string.time_out));
      onTimeout();
    } else if (e instanceof UnknownHostException) {
      resultBean.setInfo(
          ClientApplication.getInstance().getResources().getString(R.string.network_time_out));
      onNetworkError();
    } else {
      resultBean.setInfo("服务端数据错误");
      onUnknownError(e);
    }
    // onFinish is not called on this path. Under the Observer contract a stream ends with either
    // onError or onCompleted, so onFinish runs only on normal completion.
    onFail(resultBean);
    hideDialog();
  }

  /**
   * 结果集订阅回调
   */
  @Override
  public void onNext(T v) {

    // A value that is not a ResultBean runs no callback at all, and the dialog stays up until
    // onCompleted runs.
    if (v instanceof ResultBean) {
      ResultBean bean = (ResultBean)v;
      // A bean without a status goes to onFail as a fresh empty bean, so the server's info is not
      // passed on.
      if (bean == null || bean.getStatus() == null) {
        onFail(new ResultBean());
      } else {
        switch (bean.getStatus()) {
          case "1":
            onSuccess(bean);
            break;
          // Session expiry shows a short system toast of the server info and logs out, both
          // skipped when context is null. Neither onSuccess nor onFail runs, and the dialog stays
          // up until onCompleted.
          case "-1":
            if (context != null) {
              Toast.makeText(context, bean.getInfo(), Toast.LENGTH_SHORT).show();
              LoginUtils.logoutAll(context);
            }
            break;
          case "0":
            onFail(bean);
            break;
          case "-2":
            if (context !=null){
              // The update link is parsed from the bean's raw JSON string, and onDataError runs
              // whether or not the dialog could be shown.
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
    }
  }

  /**
   * status为-2（需要更新版本）时回调
   */
  public void onDataError(ResultBean bean) {

  }

  /**
   * 网络请求超时回调
   */
  public void onTimeout() {
    // The text is loaded through context, so a toastView needs a non-null context.
    if (toastView != null) {
      ToastUtil.show(toastView, context.getResources().getString(R.string.time_out),-1);
    }
  }

  /**
   * 无网络回调
   */
  public void onNetworkError() {
    if (toastView != null) {
      ToastUtil.show(toastView, context.getResources().getString(R.string.network_time_out),-1);
    }
  }

  /**
   * 网络请求突发情况回调
   */
  public void onUnknownError(Throwable e) {

  }

  /** 请求开始回调 */
  public void onStart() {}

  /** 请求完成回调 */
  public void onFinish() {}

  /** 请求成功访问并解析返回数据,在改方法里面针对status==1的返回结果进行处理, */
  public abstract void onSuccess(ResultBean resultBean);

  /** 请求出错或status为0等其他值时回调,在这个方法里面可以获取到status的值 */
  public abstract void onFail(ResultBean resultBean);
}
