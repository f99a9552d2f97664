/*
 * Plain bean linking two users by id; the class does not check that the two ids differ.
 */
package com.e3.orm.e3;

/**
 * 订阅: userId follows the articles of subscriptorUserId.
 */
public class ArticleSubscriptor {
	private String fid;
	private String userId;
	private String subscriptorUserId;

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
	public String getSubscriptorUserId() {
		return subscriptorUserId;
	}
	public void setSubscriptorUserId(String subscriptorUserId) {
		this.subscriptorUserId = subscriptorUserId;
	}
}
