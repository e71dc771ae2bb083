/*
 * Holds one server reply whose status drives the callbacks: "1" success, "0" fail, "-1" logout and
 * "-2" update. Info is the user message and jsonStr the raw payload.
 */
package com.qualarel.smh.client.http.api;

/** Description: 与服务器通信JavaBean,用于服务器返回数据转Bean */
public class ResultBean {

  /**
   * Every field starts empty rather than null, so getStatus returns null only after
   * setStatus(null).
   */
  private String status = "";
  /**
   * No getter reads this field; it is only written and printed by toString.
   */
  private String now = "";
  private String info = "";
  private String code = "";
  private String jsonStr = "";

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setNow(String now) {
    this.now = now;
  }

  public String getInfo() {
    return info;
  }

  public void setInfo(String info) {
    this.info = info;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getJsonStr() {
    return jsonStr;
  }

  public void setJsonStr(String jsonStr) {
    this.jsonStr = jsonStr;
  }

  @Override
  public String toString() {
    return "SmjsHttpBean{" +
        "status='" + status + '\'' +
        ", now='" + now + '\'' +
        ", info='" + info + '\'' +
        ", code='" + code + '\'' +
        ", jsonStr='" + jsonStr + '\'' +
        '}';
  }
}
