/*
 * Describes one logged user action: who acted, from which IP and account, when, with what
 * description and outcome, and in which module. The module goes in ftype as one of the FTYPE codes
 * declared here, grouped by the area of the application they belong to. Apart from those constants
 * the class only stores and returns values.
 */
package com.e3.orm.e3;

import java.util.Date;

public class LogUserOperate {
	
	//mainjs中各模块
	public static final int FTYPE_IO 	= 1;	
	public static final int FTYPE_UNIT 	= 2;	
	public static final int FTYPE_ACCOUNT 	= 3;
	public static final int FTYPE_EBB 		= 4;
	public static final int FTYPE_NEW 		= 5;
	public static final int FTYPE_POLL 		= 6;
	public static final int FTYPE_INMAIL 	= 7;
	public static final int FTYPE_MEET 	    = 8;
	public static final int FTYPE_INNERADDRESSLIST = 9;
	public static final int FTYPE_PERSONADDRESSLIST = 10;
	public static final int FTYPE_KNOWLEDGE = 11;
	public static final int FTYPE_CUSTOMER  = 12;
	public static final int FTYPE_MAIL  = 13;
	public static final int FTYPE_SCHEDULE  = 14;
	public static final int FTYPE_EMPLOYEE  = 15;
	public static final int FTYPE_WEEKPLAN  = 16;
	
	//manage平台管理中各模块
	public static final int FTYPE_FLOWSET  = 17;
	public static final int FTYPE_FLOWFORM  = 18;
	public static final int FTYPE_WORKFLOW = 19;
	public static final int FTYPE_COORDINATOR = 20;
	public static final int FTYPE_USERSET = 21;
	//自动编号规则和自动提醒 
	public static final int FTYPE_RULE = 22;
	public static final int FTYPE_AUTOHINT = 23;
	
	//个人中心的关注模块
	public static final int FTYPE_ATTENTION = 24;
	
	//数据管理中心第三方数据T6
	public static final int FTYPE_VOUCHER_T6 = 25;
	
	public static final int FTYPE_MANAGE_SERIAL = 26;
	//数据管理中心定义查询
	public static final int FTYPE_MANAGE_SEARCH = 27;
	
	public static final int FTYPE_MANAGE_ENUM = 28;
	//数据管理中心定义流程信息
	public static final int FTYPE_MANAGE_FLOWSET = 29;
	//数据管理中心表单管理信息
	public static final int FTYPE_MANAGE_FORM = 30;
	
	public static final int FTYPE_LOG = 31;
	//工作报告
	public static final int FTYPE_WORKLOG = 32;
	
	public static final int FTYPE_VOUCHER_K3 = 33;
		
	//人事档案
	public static final int FTYPE_ARCHIVES                  = 34;
	//新待办
	public static final int FTYPE_TASK		 = 35;
		
	public static final int FTYPE_PLAN = 36;
	
	public static final int FTYPE_CERT = 37;
	
	public static final int FTYPE_DOCUMENT = 38;
		
		//自定义客户,建议使用本新的模板
	public static final int FTYPE_CUSTOMERS = 39;
	
	//新的客户类别
	public static final int FTYPE_CUSTOMERS_TYPE = 40;
	
	//客户拜访记录
	public static final int FTYPE_LINKMAN = 41;
	public static final int FTYPE_VISIT = 41;
	
	//商机
	public static final int FTYPE_OPPORTUNITY = 42;
	
	//公共客户转移
	public static final int FTYPE_CUSTOMERSTRANSFER = 43;
	
	//公共联系人转移，进行多客户联系人转移
	public static final int FTYPE_LINKMANTRANSFER = 44;


	
	private String fid;
	private String userId;
	/**
	 * Kept by reference, so later changes to the passed Date show up in this entry.
	 */
	private Date operateTime;
	private String operateDes;
	/**
	 * A Boolean wrapper, so an entry whose outcome was never set reads null, separate from false.
	 */
	private Boolean operateState;
	private String ip;
	private String accountId;
	/**
	 * Starts null, so compare it against the FTYPE constants only after a null check, since
	 * unboxing null throws NullPointerException.
	 */
	private Integer ftype;
	
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public Date getOperateTime() {
		return operateTime;
	}
	public void setOperateTime(Date operateTime) {
		this.operateTime = operateTime;
	}
	public String getOperateDes() {
		return operateDes;
	}
	public void setOperateDes(String operateDes) {
		this.operateDes = operateDes;
	}
	public Boolean getOperateState() {
		return operateState;
	}
	public void setOperateState(Boolean operateState) {
		this.operateState = operateState;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getAccountId() {
		return accountId;
	}
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	public Integer getFtype() {
		return ftype;
	}
	public void setFtype(Integer ftype) {
		this.ftype = ftype;
	}
	
	
}
