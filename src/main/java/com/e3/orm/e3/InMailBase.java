/*
 * Holds one internal mail: title, body and plain-text body, the sender, and four recipient lists,
 * each kept as an id string plus a matching name string. It also holds send and delivery flags, a
 * save time, an optional scheduled time, and source and parent ids. Two sets hang off it: mails
 * attached as affixations, and accessories carried over on forwarding. addInMailAffixationSet
 * creates the affixation set on first use. inMailAccessorySet, by contrast, stays null until
 * setInMailAccessorySet is called.
 */
package com.e3.orm.e3;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 内部邮件
 */
public class InMailBase {
	private String fid;
	private String ftitle;//标题
	private String content;//内容
	private String sender;//发件人id
	/**
	 * Each id string and its names string, here and for the cc, bc and ac pairs, are stored
	 * separately. The bean does not keep them the same length or order, so callers that split them
	 * must do so consistently.
	 */
	private String recieverIds;//主送人id
	private String recieverNames;
	private String ccids;//抄送人id
	private String ccnames;
	private String bcids;//密送人id
	private String bcnames;
	private String acids;//单独发送的收件人id
	private String acnames;
	/**
	 * The flags are primitive booleans, so the no-argument constructor leaves every one false. A
	 * new InMailBase() is not a draft, not important and not scheduled until setters say
	 * otherwise.
	 */
	private boolean hasAccessory;//是否有附件
	private boolean isSaveOutVolver;//是否保存到发件箱
	private boolean isImportant;//是否重要
	private boolean recieveFlag;//是否要已读回执
	private Date saveTime;//保存时间
	private boolean onTimeSend;//是否定时发送
	/**
	 * onTime and onTimeSend are set independently. Setting onTimeSend to false leaves any earlier
	 * onTime in place.
	 */
	private Date onTime;//定时发送时间
	private boolean isDraft;//是否草稿
	private String textContent;//正文的文字内容（快速回复时为回复的文字）
	/**
	 * sourceId and parentId are not constructor arguments, so a mail built with either constructor
	 * has both null until their setters run.
	 */
	private String sourceId;//定时发送的回复或转发：源邮件id
	private String parentId;//定时发送的回复或转发：上级收件/发件id
	/**
	 * This set starts null. Use addInMailAffixationSet rather than getInMailAffixationSet().add,
	 * because the getter returns null before the first add or set.
	 */
	private Set<InMailAffixation> inMailAffixationSet;//作为附件的邮件，由调用者保存
	/**
	 * This set also starts null and has no add helper. Callers must supply a set, or check the
	 * getter for null, before adding to it.
	 */
	private Set<AccessoryBase> inMailAccessorySet;//转发时带上的附件

	public InMailBase() {
	}

	/**
	 * Neighboring parameters share types: twelve leading Strings, then four booleans before
	 * saveTime. Swapped arguments therefore compile without error and land in the wrong fields.
	 */
	public InMailBase(String fid, String ftitle, String content, String sender, String recieverIds, String recieverNames, String ccids, String ccnames, String bcids, String bcnames, String acids, String acnames, boolean hasAccessory, boolean isSaveOutVolver, boolean isImportant, boolean recieveFlag, Date saveTime, boolean onTimeSend, Date onTime, boolean isDraft, String textContent) {
		this.fid = fid;
		this.ftitle = ftitle;
		this.content = content;
		this.sender = sender;
		this.recieverIds = recieverIds;
		this.recieverNames = recieverNames;
		this.ccids = ccids;
		this.ccnames = ccnames;
		this.bcids = bcids;
		this.bcnames = bcnames;
		this.acids = acids;
		this.acnames = acnames;
		this.hasAccessory = hasAccessory;
		this.isSaveOutVolver = isSaveOutVolver;
		this.isImportant = isImportant;
		this.recieveFlag = recieveFlag;
		// saveTime and onTime keep the caller's Date objects, so later mutation of those objects
		// changes this mail.
		this.saveTime = saveTime;
		this.onTimeSend = onTimeSend;
		this.onTime = onTime;
		this.isDraft = isDraft;
		this.textContent = textContent;
	}

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFtitle() {
		return ftitle;
	}
	public void setFtitle(String ftitle) {
		this.ftitle = ftitle;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getSender() {
		return sender;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public String getRecieverIds() {
		return recieverIds;
	}
	public void setRecieverIds(String recieverIds) {
		this.recieverIds = recieverIds;
	}
	public String getRecieverNames() {
		return recieverNames;
	}
	public void setRecieverNames(String recieverNames) {
		this.recieverNames = recieverNames;
	}
	public String getCcids() {
		return ccids;
	}
	public void setCcids(String ccids) {
		this.ccids = ccids;
	}
	public String getCcnames() {
		return ccnames;
	}
	public void setCcnames(String ccnames) {
		this.ccnames = ccnames;
	}
	public String getBcids() {
		return bcids;
	}
	public void setBcids(String bcids) {
		this.bcids = bcids;
	}
	public String getBcnames() {
		return bcnames;
	}
	public void setBcnames(String bcnames) {
		this.bcnames = bcnames;
	}
	public String getAcids() {
		return acids;
	}
	public void setAcids(String acids) {
		this.acids = acids;
	}
	public String getAcnames() {
		return acnames;
	}
	public void setAcnames(String acnames) {
		this.acnames = acnames;
	}
	public boolean getHasAccessory() {
		return hasAccessory;
	}
	public void setHasAccessory(boolean hasAccessory) {
		this.hasAccessory = hasAccessory;
	}
	public boolean getIsSaveOutVolver() {
		return isSaveOutVolver;
	}
	public void setIsSaveOutVolver(boolean isSaveOutVolver) {
		this.isSaveOutVolver = isSaveOutVolver;
	}
	public boolean getIsImportant() {
		return isImportant;
	}
	public void setIsImportant(boolean isImportant) {
		this.isImportant = isImportant;
	}
	public boolean getRecieveFlag() {
		return recieveFlag;
	}
	public void setRecieveFlag(boolean recieveFlag) {
		this.recieveFlag = recieveFlag;
	}
	public Date getSaveTime() {
		return saveTime;
	}
	public void setSaveTime(Date saveTime) {
		this.saveTime = saveTime;
	}
	public boolean getOnTimeSend() {
		return onTimeSend;
	}
	public void setOnTimeSend(boolean onTimeSend) {
		this.onTimeSend = onTimeSend;
	}
	public Date getOnTime() {
		return onTime;
	}
	public void setOnTime(Date onTime) {
		this.onTime = onTime;
	}
	public boolean getIsDraft() {
		return isDraft;
	}
	public void setIsDraft(boolean isDraft) {
		this.isDraft = isDraft;
	}
	public String getTextContent() {
		return textContent;
	}
	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}
	public String getSourceId() {
		return sourceId;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public Set<InMailAffixation> getInMailAffixationSet() {
		return inMailAffixationSet;
	}
	/**
	 * setInMailAffixationSet stores the caller's set itself, so later addInMailAffixationSet calls
	 * add to that set. Passing null makes the next add start a fresh HashSet.
	 */
	public void setInMailAffixationSet(Set<InMailAffixation> inMailAffixationSet) {
		this.inMailAffixationSet = inMailAffixationSet;
	}
	public Set<AccessoryBase> getInMailAccessorySet() {
		return inMailAccessorySet;
	}
	public void setInMailAccessorySet(Set<AccessoryBase> inMailAccessorySet) {
		this.inMailAccessorySet = inMailAccessorySet;
	}
	/**
	 * addInMailAffixationSet creates a HashSet on its first call and then adds. InMailAffixation
	 * does not override equals, so the set compares entries by identity: two separate objects with
	 * identical fields are both kept.
	 */
	public void addInMailAffixationSet(InMailAffixation inMailAffixation) {
		if (inMailAffixationSet == null) {
			inMailAffixationSet = new HashSet<InMailAffixation>();
		}
		inMailAffixationSet.add(inMailAffixation);
	}
}
