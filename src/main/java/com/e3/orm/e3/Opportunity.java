/*
 * Holds one sales opportunity as a plain data object: customer link, stage and state, planned and
 * actual dates and amounts, owner and follow-up details. Every field has a getter and setter that
 * read and write it directly, with no parsing or checks. Dates and money amounts are kept as
 * strings, so any formatting, comparison or arithmetic has to happen outside this class.
 */
package com.e3.orm.e3;

/**
 *	商机基础数据
 */
public class Opportunity {
	
	/**
	 * 商机id
	 */
	private String fid;
	
	/**
	 * 客户id
	 */
	private String customerid;
	
	/**
	 * 客户名称
	 */
	private String customername;
	
	/**
	 * 名称
	 */
	private String fname;
	
	/**
	 * 内容
	 */
	private String content;
	
	/**
	 * 来源
	 */
	private String source;
	
	/**
	 * 阶段
	 */
	private String stage;
	
	/**
	 * 状态
	 */
	private String state;

	/**
	 * 预计时间
	 */
	private String plandate;
	
	/**
	 * 预计金额
	 */
	private String planmoney;
	
	/**
	 * 签约金额
	 */
	private String contractmoney;
	
	/**
	 * 实际时间
	 */
	private String actualdate;
	
	/**
	 * 部门
	 */
	private String department;

	/**
	 * 负责人
	 */
	private String responser;
	
	/**
	 * 跟踪次数
	 */
	private String tracetype;
	
	/**
	 * 是否热销
	 */
	private String ishint;
	
	/**
	 * 创建时间
	 */
	private String createdate;
	
	/**
	 * 下次回访时间
	 */
	private String nextdate;
	
	/**
	 * 创建者
	 */
	private String creatorid;
	
	/**
	 * 是否有附件
	 */
	private Boolean hasaccessory;
	
	/**
	 * 备注
	 */
	private String memo;
	
	/*是否删除*/
	private Integer isDel;
	
	/*转交人*/
	private String transferid;
	
	/*联系人*/
	private String linkman;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getCustomerid() {
		return customerid;
	}

	public void setCustomerid(String customerid) {
		this.customerid = customerid;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getStage() {
		return stage;
	}

	public void setStage(String stage) {
		this.stage = stage;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Returns the amount as stored text, so parse it before comparing or summing. String order
	 * differs from numeric order: "900" sorts after "1000".
	 */
	public String getPlanmoney() {
		return planmoney;
	}

	public void setPlanmoney(String planmoney) {
		this.planmoney = planmoney;
	}

	public String getContractmoney() {
		return contractmoney;
	}

	public void setContractmoney(String contractmoney) {
		this.contractmoney = contractmoney;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getResponser() {
		return responser;
	}

	public void setResponser(String responser) {
		this.responser = responser;
	}

	/**
	 * Stored as text even though it is documented as a count; an increment means parsing it to a
	 * number and setting the new text back.
	 */
	public String getTracetype() {
		return tracetype;
	}

	public void setTracetype(String tracetype) {
		this.tracetype = tracetype;
	}

	public String getIshint() {
		return ishint;
	}

	public void setIshint(String ishint) {
		this.ishint = ishint;
	}

	public String getCreatorid() {
		return creatorid;
	}

	public void setCreatorid(String creatorid) {
		this.creatorid = creatorid;
	}

	/**
	 * Boolean wrapper, null until set; unboxing it directly would throw NullPointerException.
	 */
	public Boolean getHasaccessory() {
		return hasaccessory;
	}

	public void setHasaccessory(Boolean hasaccessory) {
		this.hasaccessory = hasaccessory;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * The deletion marker is an Integer rather than a Boolean, so it can be null or any number and
	 * comes back exactly as stored.
	 */
	public Integer getIsDel() {
		return isDel;
	}

	public void setIsDel(Integer isDel) {
		this.isDel = isDel;
	}

	/**
	 * Returns the planned date as text. Comparing two such strings orders them by characters,
	 * which matches date order only when every value uses the same zero-padded format.
	 */
	public String getPlandate() {
		return plandate;
	}

	public void setPlandate(String plandate) {
		this.plandate = plandate;
	}

	public String getActualdate() {
		return actualdate;
	}

	public void setActualdate(String actualdate) {
		this.actualdate = actualdate;
	}

	/**
	 * The creation time is text too and is not filled in automatically; it stays null until
	 * setCreatedate is called.
	 */
	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public String getNextdate() {
		return nextdate;
	}

	public void setNextdate(String nextdate) {
		this.nextdate = nextdate;
	}

	/**
	 * customername sits beside customerid but is set separately; nothing here keeps the two in
	 * step.
	 */
	public String getCustomername() {
		return customername;
	}

	public void setCustomername(String customername) {
		this.customername = customername;
	}

	public String getTransferid() {
		return transferid;
	}

	public void setTransferid(String transferid) {
		this.transferid = transferid;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}
	
}
