/*
 * Plain bean recording that userId read articleId, together with the subscriptorUserId it came
 * through.
 */
package com.e3.orm.e3;

/**
 * 订阅文章的阅读记录
 */
public class ArticleUserRead {
	private String fid;
	private String userId;
	private String subscriptorUserId;
	private String articleId;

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
	public String getArticleId() {
		return articleId;
	}
	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}
}
