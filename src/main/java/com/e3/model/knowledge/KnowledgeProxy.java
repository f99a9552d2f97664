/*
 * Serves knowledge-base pages: articles a user may see, recommended articles, an article's
 * catalogs, attachments, scores and the user's catalog rights, all read through KnowledgeDao. Only
 * two methods write: one creates a user's favorites root folder, and setHasRead records a read.
 * setHasRead raises the stored browse count with an HQL update and then raises the count on the
 * passed article too, so the caller sees the new value without reloading it.
 */
package com.e3.model.knowledge;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.ArticleBase;
import com.e3.orm.e3.ArticleFavoriteBase;
import com.e3.orm.e3.ArticleScore;
import com.e3.orm.e3.ArticleUserRead;
import com.e3.orm.e3.KnowledgeCatalogBase;
import com.e3.orm.e3.KnowledgeCatalogRights;
import com.e3.pubsub.Sort;

import java.util.List;
import java.util.UUID;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 知识管理。Each method takes its own session from E3HibernateUtil, delegates to KnowledgeDao and
 * closes the session in finally; writes commit, or roll back and rethrow.
 */
public class KnowledgeProxy {

	/** 收藏夹根目录的parentId */
	private static final String FAVORITE_ROOT_PARENT = "-1";

	/** 新用户收藏夹根目录的名称 */
	private static final String FAVORITE_ROOT_NAME = "我的收藏";

	/**
	 * 为用户建立收藏夹根目录；已有时什么也不做
	 */
	public void addDefaultCollectCatalog(String userId) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		KnowledgeDao dao = new KnowledgeDao(session);
		try {
			// The check and the insert share one transaction; the new root gets a random UUID id,
			// index 0 and the parent id "-1" that marks a root.
			if (dao.getRootArticleFavoriteBase(userId) == null) {
				ArticleFavoriteBase root = new ArticleFavoriteBase();
				root.setFid(UUID.randomUUID().toString());
				root.setFname(FAVORITE_ROOT_NAME);
				root.setParentId(FAVORITE_ROOT_PARENT);
				root.setUserId(userId);
				root.setFindex(Integer.valueOf(0));
				dao.save(root);
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 用户有权查看的已发布档案
	 */
	public List<ArticleBase> getArticleByUserPower(String userId, String catalogId, String searchName, int startRow,
			int maxRow, Sort sort) throws Exception {
		Session session = E3HibernateUtil.getSession();
		KnowledgeDao dao = new KnowledgeDao(session);
		try {
			return dao.getArticleByUserPower(userId, catalogId, searchName, startRow, maxRow, sort);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 用户有权查看的已发布档案数（filterType为recommend或top时只计推荐或置顶的）
	 */
	public int filterArticleCountByUserPower(String userId, String catalogId, String filterType, String searchName)
			throws Exception {
		Session session = E3HibernateUtil.getSession();
		KnowledgeDao dao = new KnowledgeDao(session);
		try {
			return dao.filterArticleCountByUserPower(userId, catalogId, filterType, searchName);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 根据id得到档案，没有时为null
	 */
	public ArticleBase getArticleById(String fid) throws Exception {
		Session session = E3HibernateUtil.getSession();
		KnowledgeDao dao = new KnowledgeDao(session);
		try {
			// The DAO returns a list; only its first entry is used, and null is returned when the
			// list is null or empty.
			List<ArticleBase> list = dao.getArticleById(fid);
			if (list != null && list.size() > 0) {
				return list.get(0);
			}
			return null;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 档案的附件
	 */
	public List<AccessoryBase> getAccessoryBaseList(String relateId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		KnowledgeDao dao = new KnowledgeDao(session);
		try {
			return dao.getAccessoryBaseList(relateId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 记录用户阅读了档案：浏览次数加一（数据库和article上都加），用户第一次阅读时记一条阅读记录
	 */
	public void setHasRead(ArticleBase article, String userId) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		KnowledgeDao dao = new KnowledgeDao(session);
		try {
			// The increment is done inside the update, with coalesce turning a null count into 1,
			// so it does not depend on the count held by the passed article.
			Query query = session
					.createQuery("update ArticleBase set browsecount = coalesce(browsecount, 0) + 1 where fid = :fid");
			query.setString("fid", article.getFid());
			query.executeUpdate();
			// The read record is keyed by reader, article owner and article id; only the first
			// read adds a record, and later reads change just the count.
			if (dao.getArticleUserRead(userId, article.getUserId(), article.getFid()) == null) {
				ArticleUserRead userRead = new ArticleUserRead();
				userRead.setFid(UUID.randomUUID().toString());
				userRead.setUserId(userId);
				userRead.setSubscriptorUserId(article.getUserId());
				userRead.setArticleId(article.getFid());
				dao.save(userRead);
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		// Reached only after a commit, since a failure rethrows above; a null count is taken as 0,
		// so the object goes from null to 1 as the database row does.
		int browsecount = article.getBrowsecount() == null ? 0 : article.getBrowsecount().intValue();
		article.setBrowsecount(Integer.valueOf(browsecount + 1));
	}

	/**
	 * 档案所在的（未删除的）目录
	 */
	public List<KnowledgeCatalogBase> getCatalogByArticle(String articleId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		KnowledgeDao dao = new KnowledgeDao(session);
		try {
			return dao.getCatalogByArticle(articleId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 用户对档案的评分，没有时为null
	 */
	public ArticleScore getArticleScore(String articleId, String userId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		KnowledgeDao dao = new KnowledgeDao(session);
		try {
			return dao.getArticleScore(articleId, userId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 档案的评分列表，最新的在前
	 */
	public List<ArticleScore> getArticleScoreList(String articleId, int startRow, int maxRow) throws Exception {
		Session session = E3HibernateUtil.getSession();
		KnowledgeDao dao = new KnowledgeDao(session);
		try {
			return dao.getArticleScoreList(articleId, startRow, maxRow);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Total number of scores for the article, counted through the DAO in its own session.
	 */
	public int getArticleScoreListCount(String articleId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		KnowledgeDao dao = new KnowledgeDao(session);
		try {
			return dao.getArticleScoreListCount(articleId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 用户有权查看的推荐档案
	 */
	public List<ArticleBase> getRecommenedArticles(String catalogId, String userId, String searchName, int startRow,
			int maxRow, Sort sort) throws Exception {
		Session session = E3HibernateUtil.getSession();
		KnowledgeDao dao = new KnowledgeDao(session);
		try {
			return dao.getRecommenedArticles(catalogId, userId, searchName, startRow, maxRow, sort);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Count of recommended articles for the same catalog, user and search text as
	 * getRecommenedArticles, in its own session.
	 */
	public int getRecommenedArticlesCount(String catalogId, String userId, String searchName) throws Exception {
		Session session = E3HibernateUtil.getSession();
		KnowledgeDao dao = new KnowledgeDao(session);
		try {
			return dao.getRecommenedArticlesCount(catalogId, userId, searchName);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 用户在档案所在目录上的某类权限，没有时为null
	 */
	public KnowledgeCatalogRights searchCatalogRights(String articleId, String userId, int type) throws Exception {
		Session session = E3HibernateUtil.getSession();
		KnowledgeDao dao = new KnowledgeDao(session);
		try {
			// The rights type is passed unchanged to the DAO, which decides what each value
			// selects.
			return dao.searchCatalogRights(articleId, userId, type);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
