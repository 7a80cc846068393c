/*
 * Stand-in for the channel SDK's order (outside code): the values the game sets, readable by name
 * (get) so that a run or test can see the order the channel received.
 */
package com.tortatix.sdk.core.param;

import java.util.LinkedHashMap;
import java.util.Map;

public class OrderParams {
    private final Map<String, Object> mValues = new LinkedHashMap<>();

    public void setOrderNum(String orderNum) {
        mValues.put("orderNum", orderNum);
    }

    public void setRoleId(String roleId) {
        mValues.put("roleId", roleId);
    }

    public void setRoleName(String roleName) {
        mValues.put("roleName", roleName);
    }

    public void setProductId(String productId) {
        mValues.put("productId", productId);
    }

    public void setProductName(String productName) {
        mValues.put("productName", productName);
    }

    public void setProductDesc(String productDesc) {
        mValues.put("productDesc", productDesc);
    }

    public void setPrice(int price) {
        mValues.put("price", price);
    }

    public void setServerName(String serverName) {
        mValues.put("serverName", serverName);
    }

    public void setCurrencyName(String currencyName) {
        mValues.put("currencyName", currencyName);
    }

    public void setExchangeRate(int exchangeRate) {
        mValues.put("exchangeRate", exchangeRate);
    }

    public void setExt(String ext) {
        mValues.put("ext", ext);
    }

    public void setServerId(int serverId) {
        mValues.put("serverId", serverId);
    }

    public void setProductCount(int productCount) {
        mValues.put("productCount", productCount);
    }

    public void setBalance(String balance) {
        mValues.put("balance", balance);
    }

    public void setVip(String vip) {
        mValues.put("vip", vip);
    }

    public void setLv(String lv) {
        mValues.put("lv", lv);
    }

    public void setPartyName(String partyName) {
        mValues.put("partyName", partyName);
    }

    public void setCompany(String company) {
        mValues.put("company", company);
    }

    public Object get(String name) {
        return mValues.get(name);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
