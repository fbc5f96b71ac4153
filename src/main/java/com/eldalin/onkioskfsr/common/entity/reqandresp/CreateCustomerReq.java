/*
 * Request body that creates a member, with the login id, login type, source, client type, brand
 * and staff id set one by one.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

/**
 * Creates a member from a mobile number.
 */
public class CreateCustomerReq {
    /**
     * brandId is a String here, while RequestObject keeps the brand as a Long.
     */
    private String brandId;
    private int source;
    private String clientType;
    /** 员工Id */
    private long userId;
    private int loginType;
    /** mobile */
    private String loginId;

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }
}
