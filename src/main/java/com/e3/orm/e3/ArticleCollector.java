package com.e3.orm.e3;

/**
 * 文章收藏: an article kept by a user in one of his favorite folders (favoriteId).
 */
public class ArticleCollector {
	private String fid;
	private String articleId;
	private String userId;
	private String favoriteId;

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
	public String getFavoriteId() {
		return favoriteId;
	}
	public void setFavoriteId(String favoriteId) {
		this.favoriteId = favoriteId;
	}
}
