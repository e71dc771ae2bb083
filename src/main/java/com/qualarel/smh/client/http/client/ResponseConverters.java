/*
 * Holds the two Retrofit response converters that ConverterFactory hands out. One returns the body
 * text as it is. The other wraps the text in a ResultBean and reads its top-level fields. Both log
 * the raw text and use up the body.
 */
package com.qualarel.smh.client.http.client;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.utils.LogUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class ResponseConverters {

    static final class StringResponseConverter implements Converter<ResponseBody, String> {
        static final StringResponseConverter INSTANCE = new StringResponseConverter();

        @Override
        public String convert(ResponseBody value) throws IOException {
            // string() reads the whole body into memory and closes it, so the body can be read
            // only once.
            String result = value.string();
            LogUtil.debug("http", result);
            return result;
        }
    }

    static final class JsonResponseConverter implements Converter<ResponseBody, ResultBean> {
        static final JsonResponseConverter INSTANCE = new JsonResponseConverter();

        @Override
        public ResultBean convert(ResponseBody value) throws IOException {
            String json = value.string();
            LogUtil.debug("http", json);
            ResultBean resultBean = new ResultBean();
            // The raw text is stored first, so callers still get it when parsing fails.
            resultBean.setJsonStr(json);
            try {
                // The fields are read in order, and getString throws on a missing key. A reply
                // without "info" therefore keeps status and now, but has null info and code.
                JSONObject jsonObject = new JSONObject(json);
                resultBean.setStatus(jsonObject.getString("status"));
                resultBean.setNow(jsonObject.getString("now"));
                resultBean.setInfo(jsonObject.getString("info"));
                resultBean.setCode(jsonObject.getString("code"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return resultBean;
        }
    }
}
