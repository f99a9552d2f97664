/*
 * Plain bean for one user's rating of one article, with an optional remark and its time.
 */
package com.e3.orm.e3;

import java.util.Date;

/**
 * 文章评分
 */
public class ArticleScore {
	private String fid;
	private String articleId;
	private String userId;
	/**
	 * Nullable Integer with no range check here.
	 */
	private Integer score;
	private String memo;
	/**
	 * Null until the caller sets it; the bean sets no default time.
	 */
	private Date commentDate;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getArticleId() {
		return articleId;
	}
	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public Integer getScore() {
		return score;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public Date getCommentDate() {
		return commentDate;
	}
	public void setCommentDate(Date commentDate) {
		this.commentDate = commentDate;
	}
}
