/*
 * Per-shop pay-mode settings for three channels: WeChat, Baidu and Alipay. It holds one
 * account-mode value per channel and a Zs and a Bs open flag per channel, plus one flash-privilege
 * flag and an id. All of them are primitive, so any field the source leaves out reads 0 rather
 * than null.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class ShopPayModeResp {

    /**
     * A primitive long, so an unset id is 0, not null.
     */
    private long id;
    /**
     * One account-mode int per channel; the class gives no meaning to their values.
     */
    private int weixinAccountMode;
    private int baiduAccountMode;
    private int alipayAccountMode;
    /**
     * The open flags come in Zs/Bs pairs per channel: WeChat here, then Baidu, then Alipay.
     */
    private int openWeixinZsPay;
    private int openWeixinBsPay;
    private int openBaiduZsPay;
    private int openBaiduBsPay;
    private int openAlipayZsPay;
    private int openAlipayBsPay;
    /**
     * Stands apart from the per-channel groups and is stored the same way as an int flag.
     */
    private int openFlashPrivilege;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getWeixinAccountMode() {
        return weixinAccountMode;
    }

    public void setWeixinAccountMode(int weixinAccountMode) {
        this.weixinAccountMode = weixinAccountMode;
    }

    public int getBaiduAccountMode() {
        return baiduAccountMode;
    }

    public void setBaiduAccountMode(int baiduAccountMode) {
        this.baiduAccountMode = baiduAccountMode;
    }

    public int getAlipayAccountMode() {
        return alipayAccountMode;
    }

    public void setAlipayAccountMode(int alipayAccountMode) {
        this.alipayAccountMode = alipayAccountMode;
    }

    public int getOpenWeixinZsPay() {
        return openWeixinZsPay;
    }

    public void setOpenWeixinZsPay(int openWeixinZsPay) {
        this.openWeixinZsPay = openWeixinZsPay;
    }

    public int getOpenWeixinBsPay() {
        return openWeixinBsPay;
    }

    public void setOpenWeixinBsPay(int openWeixinBsPay) {
        this.openWeixinBsPay = openWeixinBsPay;
    }

    public int getOpenBaiduZsPay() {
        return openBaiduZsPay;
    }

    public void setOpenBaiduZsPay(int openBaiduZsPay) {
        this.openBaiduZsPay = openBaiduZsPay;
    }

    public int getOpenBaiduBsPay() {
        return openBaiduBsPay;
    }

    public void setOpenBaiduBsPay(int openBaiduBsPay) {
        this.openBaiduBsPay = openBaiduBsPay;
    }

    public int getOpenAlipayZsPay() {
        return openAlipayZsPay;
    }

    public void setOpenAlipayZsPay(int openAlipayZsPay) {
        this.openAlipayZsPay = openAlipayZsPay;
    }

    public int getOpenAlipayBsPay() {
        return openAlipayBsPay;
    }

    public void setOpenAlipayBsPay(int openAlipayBsPay) {
        this.openAlipayBsPay = openAlipayBsPay;
    }

    public int getOpenFlashPrivilege() {
        return openFlashPrivilege;
    }

    public void setOpenFlashPrivilege(int openFlashPrivilege) {
        this.openFlashPrivilege = openFlashPrivilege;
    }
}
