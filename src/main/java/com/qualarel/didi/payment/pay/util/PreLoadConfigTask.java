/*
 * Fetches the payment channel configuration in the background and caches it locally. The caller
 * runs the task with one map of query parameters. doInBackground adds the stored operator and
 * update version to them and posts the request to the channels endpoint. The response map reaches
 * handleResponse on the UI thread, which unwraps the nested result object and saves the operator,
 * the update version, several string settings and the pay list. A failure while unwrapping or
 * saving is logged and then ignored.
 */
package com.qualarel.didi.payment.pay.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreLoadConfigTask extends AsyncTask<HashMap<String,String>,Object,Object> {
    static final String TAG = PreLoadConfigTask.class.getSimpleName();
    /**
     * Held weakly so a running task does not keep its context alive; get() yields null once the
     * context has been collected.
     */
    private WeakReference<Context> contextRef;
    @Override
    protected Object doInBackground(HashMap<String,String>... params) {
        return requestChannels(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        // The object is the map that requestChannels returned, so the unchecked cast matches this
        // task's own result.
        this.handleResponse((HashMap<String,Object>)o);
    }

    public PreLoadConfigTask(Context context){
        contextRef = new WeakReference(context);
    }
    /**
     * Only the first map of the varargs is used, and at least one must be passed. The host is
     * joined directly to the path, so it has to end with a separator.
     */
    protected HashMap<String,Object> requestChannels(HashMap<String,String>... queryParams) {
        HashMap queryParam = queryParams[0];
        // getHost receives a separate copy, so the map later given to buildParams is a different
        // instance.
        String host = PayHostConfig.getHost(contextRef.get(), "payNewHost", new HashMap(queryParam));
        String url = host + "appv2/channels";
        PayLog.d("preLoadConfigInfo", url+"");
        HashMap paramMap = buildParams(queryParam);
        return PayHttpClient.post(contextRef.get(), url, paramMap);
    }

    private HashMap buildParams(HashMap<String,String> queryParam){
        HashMap paramMap = new HashMap();
        paramMap.putAll(queryParam);

        int preSavedOperator = PayPrefs.getOperator(contextRef.get());
        if (preSavedOperator != (Integer) PayPrefs.get(contextRef.get(), "operator", Integer.class)) {
		/*
		 * 如果登录没有运营商、或运营商与上次存储的运营商不一致，
		 * 则直接更新渠道配置，不管上次版本号	
		 */
            paramMap.put("updated", 0);
        } else {
            /* 把上次更新的版本号传给服务器 */
            paramMap.put("updated", (Integer) PayPrefs.get(contextRef.get(), "updated", Integer.class));
        }
        // The current operator is always sent, even when updated was forced to 0.
        paramMap.put("operator", preSavedOperator);
        paramMap.put("version",PayHostConfig.version);
        return paramMap;
    }

    protected void handleResponse(HashMap<String, Object> result) {
        try {
            JSONObject content = extractResult(result);
            saveConfig(content);
        } catch(Exception e){
            PayLog.d(TAG, "invalid response: " + result);
            e.printStackTrace();
        }
        super.onPostExecute(result);
    }
    private JSONObject extractResult(HashMap<String, Object> result) throws Exception{
        Integer httpCode = (Integer) result.get("code");
        // A missing code throws while unboxing, and handleResponse catches that the same way as a
        // non-200 status.
        if (httpCode != 200) {
            throw new IllegalStateException();
        }
        // The body is an outer JSON object whose own result field holds the configuration.
        JSONObject ret = new JSONObject(result.get("result").toString());
        JSONObject response=ret.getJSONObject("result");
        return response;
    }
    private void saveConfig(JSONObject responseObj) throws Exception{
        Context ctx = contextRef.get();
        // Storing the current operator lets the next buildParams send the saved update version
        // instead of 0.
        PayPrefs.put(ctx,"operator", PayPrefs.getOperator(contextRef.get()), Integer.class);
        try {
            // updated defaults to "0" when it is absent. A non-numeric value is only logged, so
            // the remaining fields are still saved.
            PayPrefs.put(ctx, "updated", Integer.valueOf(responseObj.optString("updated", "0")), Integer.class);
        } catch (Exception e) {
            e.printStackTrace();
            PayLog.w(TAG, "malformed response:" + responseObj);
        }

        String[] toSaveKeys =
                {"payMoney", "flash_url", "alipay_url", "union_url"};
        for (String toSaveKey : toSaveKeys) {
            String toSaveValue = responseObj.optString(toSaveKey, null);
            // Empty or missing values are skipped, so the previously stored value stays.
            if (TextUtils.isEmpty(toSaveValue)) {
                continue;
            }
            PayPrefs.put(ctx, toSaveKey, toSaveValue, String.class);
        }

        // getString throws when payList is absent, which ends the save in handleResponse's catch
        // after the earlier fields were already written. An empty list never reaches setPayModels.
        PayLog.d(TAG, "BConstant.PAY_LIST:\n" + responseObj.getString("payList"));
        JSONArray payList = responseObj.getJSONArray("payList");
        if(payList.length()>0){
            ByPayApi.setPayModels(ctx, payList);
        }
    }
}
