/*
 * Holds one payment's fields as plain strings. The package-private fields are filled by SDKUtil in
 * the same package, and code outside reads them only through the getters.
 */
package com.gm88.gmcore;

/**
 * 支付参数，由 SDKUtil 从游戏传入的参数生成
 */
public class SDKPayInfoBean {
    /**
     * The price stays as the text the game sent; nothing parses it.
     */
    String productPrice;
    String productName;
    String roleId;
    String zoneId;
    String gameReceipts;
    String ext;

    public String getProductPrice() {
        return productPrice;
    }

    public String getProductName() {
        return productName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getGameReceipts() {
        return gameReceipts;
    }

    public String getEXT() {
        return ext;
    }
}
