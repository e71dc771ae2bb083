package com.qualarel.smh.client.http.client;

import a.ac;

import com.qualarel.smh.client.http.api.ResultBean;
import com.qualarel.smh.client.utils.LogUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class ResponseConverters {

    static final class StringResponseConverter implements c.e<ac, String> {
        static final StringResponseConverter INSTANCE = new StringResponseConverter();

        @Override
        public String b(ac value) throws IOException {
            return convert(value);
        }

        public String convert(ac value) throws IOException {
            String result = value.f();
            LogUtil.debug("http", result);
            return result;
        }
    }

    static final class JsonResponseConverter implements c.e<ac, ResultBean> {
        static final JsonResponseConverter INSTANCE = new JsonResponseConverter();

        @Override
        public ResultBean b(ac value) throws IOException {
            return convert(value);
        }

        public ResultBean convert(ac value) throws IOException {
            String json = value.f();
            LogUtil.debug("http", json);
            ResultBean resultBean = new ResultBean();
            resultBean.setJsonStr(json);
            try {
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
