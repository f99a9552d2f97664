/*
 * Holds one contact person's record as a mutable bean of private fields with get/set pairs and no
 * logic. Almost every field is a String, including birthday, sex, importance and state, so no date
 * or enum check happens here, and any text, empty string or null is stored as given. The only
 * non-String fields, hasaccessory and isDel, are wrappers that start as null.
 */
package com.e3.orm.e3;

/**
 * 客户联系人
 */
public class LinkMan {
	private String fid;
	private String name;//姓名
	private String sex;
	/**
	 * A String rather than a Date, so sorting or comparing birthdays goes by text, and the format
	 * depends on whoever sets it.
	 */
	private String birthday;//生日
	/**
	 * customerName is stored alongside this id, not looked up from it, so both setters must be
	 * called when the customer changes.
	 */
	private String customerId;//客户id
	private String customerName;//客户名称
	private String departemnt;//部门
	private String position;//职务
	private String telphone;
	private String email;
	private String qq;
	private String fax;
	private String address;
	private String business;//业务
	private String education;//学历
	private String graduation;//毕业院校
	private String family;//家庭
	private String hobby;//爱好
	private String nation;//民族
	private String importance;//重要程度
	private String state;//状态
	private String message;//其他联系方式
	private String memo;//备注
	private String creator;//创建人
	/**
	 * Independent of creator; setting one never changes the other.
	 */
	private String transferid;//负责人id
	/**
	 * A Boolean wrapper that starts as null, so code reading it as a flag must treat null
	 * separately from false.
	 */
	private Boolean hasaccessory;//是否有附件
	/**
	 * An Integer, not a boolean, and a new instance holds null. A test such as isDel == 1 on an
	 * unset value therefore throws NullPointerException when it unboxes.
	 */
	private Integer isDel;//1:已删除

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public String getDepartemnt() {
		return departemnt;
	}
	public void setDepartemnt(String departemnt) {
		this.departemnt = departemnt;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBusiness() {
		return business;
	}
	public void setBusiness(String business) {
		this.business = business;
	}
	public String getEducation() {
		return education;
	}
	public void setEducation(String education) {
		this.education = education;
	}
	public String getGraduation() {
		return graduation;
	}
	public void setGraduation(String graduation) {
		this.graduation = graduation;
	}
	public String getFamily() {
		return family;
	}
	public void setFamily(String family) {
		this.family = family;
	}
	public String getHobby() {
		return hobby;
	}
	public void setHobby(String hobby) {
		this.hobby = hobby;
	}
	public String getNation() {
		return nation;
	}
	public void setNation(String nation) {
		this.nation = nation;
	}
	public String getImportance() {
		return importance;
	}
	public void setImportance(String importance) {
		this.importance = importance;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getTransferid() {
		return transferid;
	}
	public void setTransferid(String transferid) {
		this.transferid = transferid;
	}
	public Boolean getHasaccessory() {
		return hasaccessory;
	}
	public void setHasaccessory(Boolean hasaccessory) {
		this.hasaccessory = hasaccessory;
	}
	public Integer getIsDel() {
		return isDel;
	}
	public void setIsDel(Integer isDel) {
		this.isDel = isDel;
	}
}
