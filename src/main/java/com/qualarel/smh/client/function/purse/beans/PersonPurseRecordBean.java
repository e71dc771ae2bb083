/*
 * Holds one user's wallet summary as string amounts and flags, together with that wallet's list of
 * trade records. parse fills it from a JSON object: the scalar fields are read one by one through
 * JsonHelper, and the "log" array is handed to TradeDetailBean.parseList. Each parse call builds a
 * new bean and a new record list, so nothing is shared between wallets. The values are stored as
 * text, exactly as they were read, with no numeric conversion.
 */
package com.qualarel.smh.client.function.purse.beans;

import com.qualarel.smh.client.utils.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人钱包的实体类
 */
public class PersonPurseRecordBean {
    private String mt;// 可用余额
    private String freezemt;// 锁定的梦天币
    private String paymentpwd;// 是否设置过支付密码
    private String get;//累积收益
    private String used;//累计已用
    private String recharge;// 累积充值
    private String usedExtra;// 累积可用
    private String balance;// 人民币金额
    private String freezebalance;// 冻结的人名币金额
    private String card;//是否绑定银行卡
    private String canExchange;//是否提交过提现申请
    private List<TradeDetailBean> log;// 梦天币交易明细

    public String getRecharge() {
        return recharge;
    }

    public void setRecharge(String recharge) {
        this.recharge = recharge;
    }

    public void setGet(String get) {
        this.get = get;
    }

    public void setUsed(String used) {
        this.used = used;
    }

    public void setUsedExtra(String usedExtra) {
        this.usedExtra = usedExtra;
    }

    public String getMt() {
        return mt;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public void setFreezemt(String freezemt) {
        this.freezemt = freezemt;
    }

    public void setPaymentpwd(String paymentpwd) {
        this.paymentpwd = paymentpwd;
    }

    public List<TradeDetailBean> getLog() {
        return log;
    }

    public void setLog(List<TradeDetailBean> log) {
        this.log = log;
    }

    public void setCanExchange(String canExchange) {
        this.canExchange = canExchange;
    }

    @Override
    public String toString() {
        return "PersonPurseRecordBean [mt=" + mt + ", freezemt=" + freezemt + ", paymentpwd="
                + paymentpwd + ", log=" + log + ", recharge=" + recharge + ", get=" + get + ", used=" + used + "" + usedExtra + "]";
    }

    /**
     * Builds a new bean on every call and returns it even when reading part of the JSON fails, so
     * callers never get null from here.
     */
    public static PersonPurseRecordBean parse(JSONObject jo) {
        JsonHelper helper = new JsonHelper(jo);
        PersonPurseRecordBean ppr = new PersonPurseRecordBean();
        try {
            ppr.setFreezemt(helper.getString("freezemt"));
            ppr.setMt(helper.getString(""));
            ppr.setPaymentpwd(helper.getString("paymentpwd"));
            ppr.setGet(helper.getString("get"));
            ppr.setUsedExtra(helper.getString(""));
            ppr.setRecharge(helper.getString("recharge"));
            ppr.setUsed(helper.getString("used"));
            ppr.setBalance(helper.getString("balance"));
            ppr.setFreezebalance(helper.getString("freezebalance"));
            ppr.setCard(helper.getString("card"));
            ppr.setCanExchange(helper.getString("can_exchange"));
            // The log list is set last. If "log" is missing or is not an array, org.json's
            // getJSONArray throws before it is assigned. Every field set above is kept, and only
            // log stays null.
            ppr.setLog(TradeDetailBean.parseList(jo.getJSONArray("log")));
        } catch (JSONException e) {
            // The failure is only printed, not rethrown. A caller cannot tell a partly filled bean
            // from a complete one, apart from checking getLog for null.
            e.printStackTrace();
        }
        // Callers that iterate getLog must allow for null, because of the failure path above.
        return ppr;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public void setFreezebalance(String freezebalance) {
        this.freezebalance = freezebalance;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
