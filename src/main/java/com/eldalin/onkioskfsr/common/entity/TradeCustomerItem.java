/*
 * Builds the customer record attached to a trade from a trade label and a customer profile, then
 * exposes it through plain getters and setters. The constructor fills the trade ids, customer
 * details, a fixed type and status flag, and a new uuid. The id, serverUpdateTime, memberId and
 * entitycardNum fields stay null until set separately.
 */
package com.eldalin.onkioskfsr.common.entity;

import android.text.TextUtils;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.DinnerApplication;
import com.eldalin.onkioskfsr.common.entity.enums.Sex;
import com.eldalin.onkioskfsr.customer.Customer;
import com.eldalin.onkioskfsr.customer.CustomerManager;
import com.eldalin.onkioskfsr.util.SystemUtil;

import java.io.Serializable;

public class TradeCustomerItem implements Serializable {

	/** 本地ID */
	private Long id;
	/** 交易ID */
	private Long tradeId;
	/** 交易本机唯一标识，UUID */
	private String tradeUuid;

	private int customerType; // 客显类型: 1是买单，2点单

	/** 客显人数配置ID */
	private Long customerId;

	/** 客显人手机号码 */
	private String customerPhone;

	/** 客显人 */
	private String customerName;

	/** 客显人性别 */
	private Sex customerSex;

	/** 交易客显UUID */
	private String uuid;

	/** 交易客显状态 */
	private int statusFlag;

	/** 交易客显服务器最后操作时间 */
	private Long serverUpdateTime;
	
	private Long memberId;
	
	private String entitycardNum;
	
	public TradeCustomerItem(TradeLabel trade, Customer customerInfo) {
		setCustomerId(customerInfo.getCustomerId());//会员id
		// The membership test reads CustomerManager's shared instance, not customerInfo, so the
		// same customer can get a different name depending on that global state. For a non-member
		// whose name is empty or equals the tourist string, the anonymous customer string is
		// stored instead. A member keeps the given name, even when it is empty.
		if (!CustomerManager.getInstance().isMember() &&
				(TextUtils.isEmpty(customerInfo.getCustomerName()) || DinnerApplication.getInstance().getString(R.string.customer_tourist).equals(customerInfo.getCustomerName()))) {// 非会员，且客户名称为空或为游客
			setCustomerName(DinnerApplication.getInstance().getString(R.string.anonymous_customer));
		} else {
			setCustomerName(customerInfo.getCustomerName());//会员用户名称
		}
		setCustomerPhone(customerInfo.getMobile());//会员用户电话
		setCustomerSex(customerInfo.getSex());//会员用户性别
		setCustomerType(2);// 客显类型: 1是买单，2点单
		// Every item built here starts with status flag 1.
		setStatusFlag(1);
		// Links the item to the trade by both its id and its uuid, taken from the label.
		setTradeId(trade.getTradeId());
		setTradeUuid(trade.getTradeUuid());
		// Generated for each new object, not taken from the trade or the customer.
		setUuid(SystemUtil.genOnlyIdentifier());
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setTradeId(Long tradeId) {
		this.tradeId = tradeId;
	}

	public void setTradeUuid(String tradeUuid) {
		this.tradeUuid = tradeUuid;
	}

	public void setCustomerType(int customerType) {
		this.customerType = customerType;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setCustomerSex(Sex customerSex) {
		this.customerSex = customerSex;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setStatusFlag(int statusFlag) {
		this.statusFlag = statusFlag;
	}

	public void setServerUpdateTime(Long serverUpdateTime) {
		this.serverUpdateTime = serverUpdateTime;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public void setEntitycardNum(String entitycardNum) {
		this.entitycardNum = entitycardNum;
	}

	public Long getId() {
		return id;
	}

	public Long getTradeId() {
		return tradeId;
	}

	public String getTradeUuid() {
		return tradeUuid;
	}

	public int getCustomerType() {
		return customerType;
	}

	public Long getCustomerId() {
		return customerId;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public String getCustomerName() {
		return customerName;
	}

	public Sex getCustomerSex() {
		return customerSex;
	}

	public String getUuid() {
		return uuid;
	}

	public int getStatusFlag() {
		return statusFlag;
	}

	public Long getServerUpdateTime() {
		return serverUpdateTime;
	}

	public Long getMemberId() {
		return memberId;
	}

	public String getEntitycardNum() {
		return entitycardNum;
	}

}
