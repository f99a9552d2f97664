/*
 * Link row between one article and one knowledge catalog; fid is the row's own key, separate from
 * the two ids it joins.
 */
package com.e3.orm.e3;

/**
 * 文章与知识目录的关联
 */
public class ArticleCatalog {
	private String fid;
	private String articleId;
	private String catalogId;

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
	public String getCatalogId() {
		return catalogId;
	}
	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}
}
