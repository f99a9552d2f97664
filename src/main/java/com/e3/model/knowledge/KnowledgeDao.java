/*
 * Runs the HQL behind a knowledge base of catalogs, articles, favorite folders, ratings,
 * subscriptions and per-catalog rights, all through the Hibernate Session given to the
 * constructor. Most readers come in pairs: a paged list built with setFirstResult/setMaxResults,
 * and a count that repeats the same WHERE clause, so a caller can show one page and the total. A
 * filter changed in one half of a pair must be changed in its partner. Several visibility queries
 * join ArticleBase to ArticleCatalog and KnowledgeCatalogRights and test the user id against the
 * rights' userIds text by substring. Sort names and directions from callers are checked by
 * orderProperty and orderDirection before being spliced into ORDER BY, while filter values go in
 * as bound parameters. Writes delegate to the session or run bulk HQL deletes.
 */
package com.e3.model.knowledge;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.ArticleBase;
import com.e3.orm.e3.ArticleCatalog;
import com.e3.orm.e3.ArticleCollector;
import com.e3.orm.e3.ArticleFavoriteBase;
import com.e3.orm.e3.ArticleScore;
import com.e3.orm.e3.ArticleSubscriptor;
import com.e3.orm.e3.ArticleUserRead;
import com.e3.orm.e3.KnowledgeCatalogBase;
import com.e3.orm.e3.KnowledgeCatalogRights;
import com.e3.pubsub.Sort;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.QueryException;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 知识库做操作数据库类
 */
public class KnowledgeDao extends ProxyDao {

    /**
     * The caller supplies the session, and each method below queries or writes through it. Nothing
     * in this class opens, commits or closes it, so transaction boundaries belong to the caller.
     */
    public KnowledgeDao(Session session) {
        super(session);
    }

    /**
     * 根据分类ID获取分类具有的权限列表
     * 
     * @param catalogId
     * @return
     */
    public List<KnowledgeCatalogRights> getKnowledgeCatalogRights(String catalogId) {
        // Returns every rights row of the catalog whatever its ftype, in database order. The
        // overload that takes a rights type narrows this to the first row of one ftype. An unknown
        // catalog id yields an empty list.
        String hql = "from KnowledgeCatalogRights where catalogId=:catalogId";
        Query query = session.createQuery(hql);
        query.setString("catalogId", catalogId);
        return query.list();
    }

    /**
     * 获取设备录入的所有档案数量
     * 
     * @return Integer
     * @throws HibernateException
     */
    public Integer getAllArticleCount() throws HibernateException {
        // Counts ArticleBase rows with state 1 and isDel 0. getAllArticleHaveDelCount drops the
        // isDel test: with 10 state-1 rows, 2 of them with isDel 1, this returns 8 and that one
        // returns 10.
        String hql = " select count(*) from ArticleBase where state=1 and isDel=0";
        Query query = session.createQuery(hql);
        return (Integer) query.uniqueResult();
    }

    /**
     * 获取设备录入的所有档案数量
     * 
     * @return Integer
     * @throws HibernateException
     */
    public Integer getAllArticleHaveDelCount() throws HibernateException {
        // Same count as getAllArticleCount but without the isDel filter, so flagged rows are
        // included. The difference between the two results is the number of state-1 rows with
        // isDel set.
        String hql = " select count(*) from ArticleBase where  state=1";
        Query query = session.createQuery(hql);
        return (Integer) query.uniqueResult();
    }

    /**
     * 获取设备录入的所有分类数量
     * 
     * @return Integer
     * @throws HibernateException
     */
    public Integer getAllKnowledgeCatalogCount() throws HibernateException {
        // Counts catalogs with isDel 0 at any depth, so roots and children are both included.
        String hql = " select count(*) from KnowledgeCatalogBase where isDel=0";
        Query query = session.createQuery(hql);
        return (Integer) query.uniqueResult();
    }

    /**
     * 获取设备录入的所有分类数量
     * 
     * @return Integer
     * @throws HibernateException
     */
    public Integer getAllKnowledgeCatalogHaveDelCount() throws HibernateException {
        // Counts every catalog row, including those with isDel set. getAllKnowledgeCatalogCount
        // gives the non-deleted total for comparison.
        String hql = " select count(*) from KnowledgeCatalogBase";
        Query query = session.createQuery(hql);
        return (Integer) query.uniqueResult();
    }

    /**
     * 获取用户设备录入的根目录数据列表
     * 
     * @param userId
     * 
     * @return
     * @return List<KnowledgeCatalogBase>
     * @throws HibernateException
     */
    public List<KnowledgeCatalogBase> getRootKnowledgeCatalogs(String userId) throws HibernateException {
        // A parentId of the literal string '-1' marks a root catalog. The owner filter is a
        // substring match, so user id "u1" also matches an owner text containing "u12". The
        // isNotBlank test is repeated after createQuery because Hibernate rejects binding a named
        // parameter the query string lacks, and fails on one left unbound; both checks must stay
        // identical.
        StringBuffer hql = new StringBuffer("from KnowledgeCatalogBase where parentId='-1' and isDel =0");
        if (StringUtils.isNotBlank(userId)) {
            hql.append(" and owner like :owner");
        }
        hql.append(" order by findex asc");
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotBlank(userId)) {
            query.setString("owner", "%" + userId + "%");
        }
        return query.list();
    }

    /**
     * 获取所有设备录入的数据列表
     * 
     * 
     * @return
     * @return List<KnowledgeCatalogBase>
     * @throws HibernateException
     */
    public List<KnowledgeCatalogBase> getKnowledgeCatalogs() throws HibernateException {
        // Returns a flat list of all non-deleted catalogs across every level, ordered by findex
        // only. A caller must rebuild the hierarchy from parentId, since siblings of different
        // parents interleave by findex.
        String hql = " from KnowledgeCatalogBase where isDel =0 order by findex asc";
        Query query = session.createQuery(hql);
        return query.list();
    }

    /**
     * 根据目录id，获取相关目录对象
     * 
     * @param fid
     * @return KnowledgeCatalogBase
     * @throws HibernateException
     */
    public KnowledgeCatalogBase getCatalogBaseById(String fid) throws HibernateException {
        // Returns the first match, or null. Because of the isDel filter, a flagged catalog also
        // returns null here, while getCatalogById returns it regardless of isDel.
        String hql = " from KnowledgeCatalogBase where isDel=0 and fid =:fid";
        Query query = session.createQuery(hql);
        query.setString("fid", fid);
        List list = query.list();
        if (list != null && list.size() > 0) {
            return (KnowledgeCatalogBase) list.get(0);
        }
        return null;
    }

    /**
     * 根据设备录入分类根目录ID，获取该节点下的所有子节点信息
     * 
     * @param parentId
     * @return List<KnowledgeCatalogBase>
     * @throws HibernateException
     */
    public List<KnowledgeCatalogBase> getChildrenCatalogBase(String parentId) throws HibernateException {
        // Only direct children of parentId are returned, not grandchildren. A tree walk has to
        // call this again for each child.
        String hql = " from KnowledgeCatalogBase where parentId =:parentId and isDel =0 order by findex asc";
        Query query = session.createQuery(hql);
        query.setString("parentId", parentId);
        return query.list();
    }

    /**
     * 根据设备录入分类根目录ID，获取该节点下的所有子节点信息
     * 
     * @param parentId
     * @return List<ArticleFavoriteBase>
     * @throws HibernateException
     */
    public List<ArticleFavoriteBase> getChildrenArticleFavorite(String parentId, Sort sort) throws HibernateException {
        // This query applies no isDel test, so every child folder row is returned. sort must be
        // non-null because getSortName is called on it directly; its name and type are validated
        // before they enter ORDER BY.
        StringBuffer hql = new StringBuffer("from ArticleFavoriteBase where parentId =:parentId");
        hql.append(" order by ").append(orderProperty(sort.getSortName())).append(" ").append(orderDirection(sort.getSortType()));
        Query query = session.createQuery(hql.toString());
        query.setString("parentId", parentId);
        return query.list();
    }

    /**
     * 根据设备录入分类根目录ID，获取该节点下的所有子节点信息
     * 
     * @param parentId
     * @return List<KnowledgeCatalogBase>
     * @throws HibernateException
     */
    public List<KnowledgeCatalogBase> getChildrenCatalogBase(String parentId, Sort sort) throws HibernateException {
        // Unlike the one-argument overload, ordering comes from the caller's Sort. An invalid
        // property name or direction makes orderProperty or orderDirection throw QueryException
        // before any query runs.
        StringBuffer hql = new StringBuffer(" from KnowledgeCatalogBase where parentId =:parentId and isDel =0");
        hql.append(" order by ");
        hql.append(orderProperty(sort.getSortName()));
        hql.append(" ");
        hql.append(orderDirection(sort.getSortType()));
        Query query = session.createQuery(hql.toString());
        query.setString("parentId", parentId);
        return query.list();
    }

    /**
     * 根据设备录入分类根目录ID，获取该节点下的所有子节点信息
     * 
     * @param parentId
     * @param startRow
     * @param maxRow
     * @return List<KnowledgeCatalogBase>
     * @throws HibernateException
     */
    public List<KnowledgeCatalogBase> getChildrenCatalogBase(String parentId, int startRow, int maxRow, Sort sort)
            throws HibernateException {
        // Paged form: startRow is a zero-based offset and maxRow the page size, so startRow 20 and
        // maxRow 10 return the 21st to 30th children. Pair it with getChildrenCatalogBaseCount for
        // the total.
        StringBuffer hql = new StringBuffer(" from KnowledgeCatalogBase where parentId =:parentId and isDel =0");
        hql.append(" order by ");
        hql.append(orderProperty(sort.getSortName()));
        hql.append(" ");
        hql.append(orderDirection(sort.getSortType()));
        Query query = session.createQuery(hql.toString());
        query.setString("parentId", parentId);
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();
    }

    /**
     * 根据设备录入分类根目录ID，获取该节点下的子节点数量
     * 
     * @param parentId
     * @return int
     * @throws HibernateException
     */
    public int getChildrenCatalogBaseCount(String parentId) throws HibernateException {
        // The count comes back as an object whose numeric type depends on Hibernate and the
        // dialect. Parsing its text works for Integer and Long alike, and a null result falls back
        // to 0.
        StringBuffer hql = new StringBuffer("select count(fid) from KnowledgeCatalogBase where parentId =:parentId and isDel =0");
        Query query = session.createQuery(hql.toString());
        query.setString("parentId", parentId);
        Object o = query.uniqueResult();
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }

    /**
     * 根据参数，获取推荐文章列表
     * 
     * @param catalogId
     * @param userId
     * 
     * @return
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getRecommenedArticles(String catalogId, String userId, String searchName, int startRow, int maxRow, Sort sort)
            throws HibernateException {
        // Selects recommended articles reachable through a catalog whose rights row has ftype 1,
        // isAll 0, and a userIds text that is null or does not contain the user id. For example,
        // userIds "u2,u3" keeps the article for user "u1" and hides it from "u2". distinct is
        // needed because an article linked to several such catalogs would otherwise appear once
        // per link.
        StringBuffer hql = new StringBuffer("select distinct base from ArticleBase base, ArticleCatalog catalog,KnowledgeCatalogRights rights");
        hql.append(" where catalog.catalogId=rights.catalogId and  rights.ftype=1 and rights.isAll=0 ");
        hql.append(" and (rights.userIds is null or rights.userIds not like :userIds)");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and rights.catalogId=:catalogId");
        }
        hql.append(" and base.isRecommend=1 and base.state=1 and base.isDel=0  ");
        hql.append(" and base.fid=catalog.articleId ");
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and base.fname like :searchName");
        }
        // The sort property is prefixed with "base.", so it must be an ArticleBase property. With
        // a catalog filter, ",fid " is inserted before the direction: sort deployDate/desc gives
        // "order by base.deployDate,fid desc", where desc attaches to fid. Without a catalog
        // filter it gives "order by base.deployDate desc".
        hql.append(" order by base.").append(orderProperty(sort.getSortName()));
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(",fid ");
        } else {
            hql.append(" ");
        }
        hql.append(orderDirection(sort.getSortType()));
        Query query = session.createQuery(hql.toString());
        // userIds is bound unconditionally because its placeholder sits in the fixed part of the
        // query. Java string concatenation turns a null userId into "%null%". The catalog and
        // search bindings below follow the same conditions as the clauses that added them.
        query.setString("userIds", "%" + userId + "%");
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();
    }

    /**
     * 根据参数，获取推荐文章列表
     * 
     * @param catalogId
     * 
     * @return
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getFavoriteRecommenedArticles(String catalogId, String searchName, int startRow, int maxRow, Sort sort)
            throws HibernateException {
        // Walks ArticleCollector instead of catalog rights, so no per-user visibility test
        // applies. The catalogId argument is matched against collector.favoriteId. Both filters
        // are optional, and an empty catalogId searches all favorites.
        StringBuffer hql = new StringBuffer("select distinct base from  ArticleBase base, ArticleCollector collector ");
        hql.append(" where base.isRecommend=1 and base.state=1 and base.isDel=0 and base.fid=collector.articleId ");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and collector.favoriteId = :favoriteId");
        }
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and base.fname like :searchName");
        }
        hql.append(" order by ").append(orderProperty(sort.getSortName())).append(" ").append(orderDirection(sort.getSortType()));
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("favoriteId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();
    }

    /**
     * 根据参数，获取收藏夹中推荐文章数量
     * 
     * @param catalogId
     * @param searchName
     * 
     * @return int
     * @throws HibernateException
     */
    public int getFavoriteRecommenedArticlesCount(String catalogId, String searchName) throws HibernateException {
        // count(distinct a.fid) is needed because each ArticleCollector link produces one joined
        // row; an article held in three collector rows would otherwise count three times. The
        // filters mirror getFavoriteRecommenedArticles so the total matches its pages.
        StringBuffer hql = new StringBuffer(
                "select count(distinct a.fid) from ArticleBase a,ArticleCollector b where a.isRecommend=1 and a.state=1 and a.isDel=0 and a.fid=b.articleId ");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and b.favoriteId = :favoriteId");
        }
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and a.fname like :searchName");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("favoriteId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        Object o = query.uniqueResult();
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }

    /**
     * 根据参数，获取推荐文章数量
     * 
     * @param catalogId
     * @param userId
     * 
     * @return int
     * @throws HibernateException
     */
    public int getRecommenedArticlesCount(String catalogId, String userId, String searchName) throws HibernateException {

        // Uses the same joins and filters as getRecommenedArticles but selects distinct ids and
        // returns how many came back. The number therefore equals the unpaged length of that list.
        // All matching ids are loaded into memory to get the count.
        StringBuffer hql = new StringBuffer("select distinct base.fid from ArticleBase base, ArticleCatalog catalog,KnowledgeCatalogRights rights");
        hql.append(" where catalog.catalogId=rights.catalogId and  rights.ftype=1 and rights.isAll=0 ");
        hql.append(" and (rights.userIds is null or rights.userIds not like :userIds)");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and rights.catalogId=:catalogId");
        }
        hql.append(" and base.isRecommend=1 and base.state=1 and base.isDel=0  ");
        hql.append(" and base.fid=catalog.articleId ");
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and base.fname like :searchName");
        }
        Query query = session.createQuery(hql.toString());
        query.setString("userIds", "%" + userId + "%");
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        return query.list() == null ? 0 : query.list().size();
    }

    /**
     * 根据参数，获取用户自己推荐的档案列表
     * 
     * @param userId
     * @param searchName
     * @param sort
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getRecommenedArticlesByUser(String userId, String searchName, int startRow, int maxRow, Sort sort)
            throws HibernateException {
        // Uses positional parameters: index 0 is userId, and index 1 exists only when the name
        // filter is appended. The appended clauses and the setString calls must keep this order.
        // Unlike most methods here, a null sort is allowed and simply omits ORDER BY.
        StringBuffer hql = new StringBuffer("from ArticleBase where isRecommend=1 and state=1 and isDel=0 and userId=?");
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and fname like ?");
        }
        if (sort != null) {
            hql.append(" order by ").append(orderProperty(sort.getSortName()));
            hql.append(" ").append(orderDirection(sort.getSortType()));
        }
        Query query = session.createQuery(hql.toString());
        query.setString(0, userId);
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString(1, "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();
    }

    /**
     * 根据参数，获取用户自己推荐的档案数量
     * 
     * @param userId
     * @param searchName
     * 
     * @return int
     * @throws HibernateException
     */
    public int getRecommenedArticlesCountByUser(String userId, String searchName) throws HibernateException {
        // Mirrors getRecommenedArticlesByUser without paging or sort. Rows come from ArticleBase
        // alone, so no join can duplicate them and plain count(fid) is enough.
        StringBuffer hql = new StringBuffer("select count(fid) from ArticleBase where isRecommend=1 and state=1 and isDel=0 and userId=?");
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and fname like ?");
        }
        Query query = session.createQuery(hql.toString());
        query.setString(0, userId);
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString(1, "%" + searchName + "%");
        }
        Object o = query.uniqueResult();
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }

    /**
     * 根据参数，获取置顶文章数量
     * 
     * @param catalogId
     * @param userId
     * 
     * @return int
     * @throws HibernateException
     */
    public int getTopArticlesCount(String catalogId, String userId, String searchName) throws HibernateException {

        // Identical to getRecommenedArticlesCount except that isTop replaces isRecommend; the
        // rights filter and the substring user match are the same.
        StringBuffer hql = new StringBuffer("select distinct base.fid from ArticleBase base, ArticleCatalog catalog,KnowledgeCatalogRights rights");
        hql.append(" where catalog.catalogId=rights.catalogId and  rights.ftype=1 and rights.isAll=0 ");
        hql.append(" and (rights.userIds is null or rights.userIds not like :userIds)");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and rights.catalogId=:catalogId");
        }
        hql.append(" and base.isTop=1 and base.state=1 and base.isDel=0  ");
        hql.append(" and base.fid=catalog.articleId ");
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and base.fname like :searchName");
        }
        Query query = session.createQuery(hql.toString());
        query.setString("userIds", "%" + userId + "%");
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        return query.list() == null ? 0 : query.list().size();
    }

    /**
     * 根据参数，获取置顶文章列表
     * 
     * @param catalogId
     * @param userId
     * 
     * @return
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getTopArticles(String catalogId, String userId, String searchName, int startRow, int maxRow, Sort sort)
            throws HibernateException {
        // Top-article page with the same rights join as getRecommenedArticles. Here the validated
        // sort property is appended without the "base." prefix, so the caller's name is used
        // exactly as given.
        StringBuffer hql = new StringBuffer("select distinct base from ArticleBase base, ArticleCatalog catalog,KnowledgeCatalogRights rights");
        hql.append(" where catalog.catalogId=rights.catalogId and  rights.ftype=1 and rights.isAll=0 ");
        hql.append(" and (rights.userIds is null or rights.userIds not like :userIds)");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and rights.catalogId=:catalogId");
        }
        hql.append(" and base.isTop=1 and base.state=1 and base.isDel=0  ");
        hql.append(" and base.fid=catalog.articleId ");
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and base.fname like :searchName");
        }
        hql.append(" order by ").append(orderProperty(sort.getSortName())).append(" ").append(orderDirection(sort.getSortType()));
        Query query = session.createQuery(hql.toString());
        query.setString("userIds", "%" + userId + "%");
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();
    }

    /**
     * 根据参数，获取用户自己置顶的文章数量
     * 
     * @param userId
     * @param searchName
     * 
     * @return int
     * @throws HibernateException
     */
    public int getTopArticlesCountByUser(String userId, String searchName) throws HibernateException {
        // Per-user top count. Positional indexes 0 and 1 follow the same rule as in
        // getRecommenedArticlesByUser.
        StringBuffer hql = new StringBuffer("select count(fid) from ArticleBase where isTop=1 and state=1 and isDel=0 and userId=?");
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and fname like ?");
        }
        Query query = session.createQuery(hql.toString());
        query.setString(0, userId);
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString(1, "%" + searchName + "%");
        }
        Object o = query.uniqueResult();
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }

    /**
     * 根据参数，获取用户自己置顶的文章列表
     * 
     * @param userId
     * @param searchName
     * @param sort
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getTopArticlesByUser(String userId, String searchName, int startRow, int maxRow, Sort sort) throws HibernateException {
        // Same shape as getRecommenedArticlesByUser but with isTop=1; a null sort leaves the
        // database order.
        StringBuffer hql = new StringBuffer("from ArticleBase where isTop=1 and state=1 and isDel=0 and userId=?");
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and fname like ?");
        }
        if (sort != null) {
            hql.append(" order by ").append(orderProperty(sort.getSortName()));
            hql.append(" ").append(orderDirection(sort.getSortType()));
        }
        Query query = session.createQuery(hql.toString());
        query.setString(0, userId);
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString(1, "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();
    }

    /**
     * 根据参数，获取推荐文章列表
     * 
     * @param catalogId
     * 
     * @return
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getRecommenedArticlesHaveDel(String catalogId, String searchName, int startRow, int maxRow, Sort sort)
            throws HibernateException {
        // The "HaveDel" variants skip both the isDel test and the rights join. Every state-1
        // recommended article linked to a catalog is returned, including those with isDel set. An
        // empty catalogId widens the search to all catalogs.
        StringBuffer hql = new StringBuffer("select distinct base from ArticleBase base, ArticleCatalog catalog");
        hql.append(" where base.isRecommend=1 and base.state=1 and  base.fid=catalog.articleId");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and catalog.catalogId = :catalogId");
        }
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and base.fname like :searchName");
        }
        hql.append(" order by ").append(orderProperty(sort.getSortName())).append(" ").append(orderDirection(sort.getSortType()));
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();
    }

    /**
     * 根据参数，获取推荐文章数量
     * 
     * @param catalogId
     * 
     * @return int
     * @throws HibernateException
     */
    public int getRecommenedArticlesHaveDelCount(String catalogId, String searchName) throws HibernateException {
        // Counts distinct ids under the same conditions as getRecommenedArticlesHaveDel, so the
        // pages of that list add up to this total.
        StringBuffer hql = new StringBuffer("select distinct base.fid from ArticleBase base, ArticleCatalog catalog");
        hql.append(" where base.isRecommend=1 and base.state=1 and  base.fid=catalog.articleId");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and catalog.catalogId = :catalogId");
        }

        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and base.fname like :searchName");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        return query.list() == null ? 0 : query.list().size();
    }

    /**
     * 根据参数，获取置顶文章数量
     * 
     * @param catalogId
     * 
     * @return int
     * @throws HibernateException
     */
    public int getTopArticlesHaveDelCount(String catalogId, String searchName) throws HibernateException {
        // Top counterpart of getRecommenedArticlesHaveDelCount, with no isDel or rights filter.
        StringBuffer hql = new StringBuffer("select distinct base.fid from ArticleBase base, ArticleCatalog catalog");
        hql.append(" where base.isTop=1 and base.state=1 and  base.fid=catalog.articleId");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and catalog.catalogId = :catalogId");
        }

        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and base.fname like :searchName");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        return query.list() == null ? 0 : query.list().size();
    }

    /**
     * 根据参数，获取置顶文章列表
     * 
     * @param catalogId
     * @param searchName
     * @param sort
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getTopArticlesHaveDel(String catalogId, String searchName, int startRow, int maxRow, Sort sort)
            throws HibernateException {
        // Top counterpart of getRecommenedArticlesHaveDel. distinct removes repeats from articles
        // linked to several catalogs.
        StringBuffer hql = new StringBuffer("select distinct base from ArticleBase base, ArticleCatalog catalog");
        hql.append(" where base.isTop=1 and base.state=1 and  base.fid=catalog.articleId");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and catalog.catalogId = :catalogId");
        }
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and base.fname like :searchName");
        }
        hql.append(" order by ").append(orderProperty(sort.getSortName())).append(" ").append(orderDirection(sort.getSortType()));
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();
    }

    /**
     * 根据条件获取文章数量
     * 
     * @param catalogId
     * @param searchName
     * @return int
     * @throws HibernateException
     */
    public int getFavoriteTopArticlesCount(String catalogId, String searchName) throws HibernateException {
        // Favorite-side top count. Despite the alias name, "catalog" here is an ArticleCollector
        // row, and catalogId is matched against its favoriteId. isDel 0 is required, unlike the
        // catalog-side HaveDel counts.
        StringBuffer hql = new StringBuffer("select distinct base.fid from ArticleBase base, ArticleCollector catalog");
        hql.append(" where base.isTop=1 and base.state=1 and base.isDel=0 and  base.fid=catalog.articleId");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and catalog.favoriteId = :favoriteId");
        }

        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and base.fname like :searchName");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("favoriteId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        return query.list() == null ? 0 : query.list().size();
    }

    /**
     * 根据参数获取文章列表
     * 
     * @param catalogId
     * @param searchName
     * @param startRow
     * @param maxRow
     * @param sort
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getFavoriteTopArticles(String catalogId, String searchName, int startRow, int maxRow, Sort sort)
            throws HibernateException {
        // Paged list with exactly the filters of getFavoriteTopArticlesCount, so that count is its
        // total.
        StringBuffer hql = new StringBuffer("select distinct base from ArticleBase base, ArticleCollector catalog");
        hql.append(" where base.isTop=1 and base.state=1 and base.isDel=0 and  base.fid=catalog.articleId");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and catalog.favoriteId = :favoriteId");
        }
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and base.fname like :searchName");
        }
        hql.append(" order by ").append(orderProperty(sort.getSortName())).append(" ").append(orderDirection(sort.getSortType()));
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("favoriteId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();
    }

    /**
     * 根据参数获取分类下的文章列表
     * 
     * @param catalogId
     * @param searchName
     * @param startRow
     * @param maxRow
     * @param sort
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> searchCatalogArticlesHaveDel(String catalogId, String searchName, int startRow, int maxRow, Sort sort)
            throws HibernateException {
        // Lists state-1 articles in a catalog with no isDel or rights test, optionally filtered by
        // a name substring. searchCatalogArticleHaveDelCount is its total.
        StringBuffer hql = new StringBuffer("select distinct base from ArticleBase base, ArticleCatalog catalog");
        hql.append(" where base.state=1 and  base.fid=catalog.articleId");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and catalog.catalogId = :catalogId");
        }
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and base.fname like :searchName");
        }
        hql.append(" order by ").append(orderProperty(sort.getSortName())).append(" ").append(orderDirection(sort.getSortType()));
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();
    }

    /**
     * 根据参数，获取分类下的文章数量
     * 
     * @param catalogId
     * @param searchName
     * 
     * @return int
     * @throws HibernateException
     */
    public int searchCatalogArticleHaveDelCount(String catalogId, String searchName) throws HibernateException {
        // Total for searchCatalogArticlesHaveDel, computed as the number of distinct matching ids.
        StringBuffer hql = new StringBuffer("select distinct base.fid from ArticleBase base, ArticleCatalog catalog");
        hql.append(" where base.state=1 and  base.fid=catalog.articleId");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and catalog.catalogId = :catalogId");
        }

        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and base.fname like :searchName");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        return query.list() == null ? 0 : query.list().size();
    }

    /**
     * 根据参数，获取分类下的文章列表
     * 
     * @param catalogId
     * 
     * @return
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getCatalogArticlesHaveDel(String catalogId, Sort sort, int startRow, int maxRow) throws HibernateException {
        // Lists state-1 articles in one catalog, or in all catalogs when catalogId is empty,
        // without isDel or rights filtering. The parameter order differs from
        // searchCatalogArticlesHaveDel: sort comes before startRow and maxRow.
        StringBuffer hql = new StringBuffer("select distinct base from ArticleBase base, ArticleCatalog catalog");
        hql.append(" where base.state=1 and  base.fid=catalog.articleId");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and catalog.catalogId = :catalogId");
        }
        hql.append(" order by ");
        hql.append(orderProperty(sort.getSortName()));
        hql.append(" ");
        hql.append(orderDirection(sort.getSortType()));
        // orderDirection rejects null, so only an empty or blank type reaches this test, which
        // then appends " desc". Sort deployDate with type "" yields "order by deployDate  desc";
        // type "asc" yields "order by deployDate asc".
        if (StringUtils.isBlank(sort.getSortType())) {
            hql.append(" desc");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();
    }

    /**
     * 根据参数，获取分类下的文章数量
     * 
     * @param catalogId
     * 
     * @return int
     * @throws HibernateException
     */
    public int getCatalogArticlesHaveDelCount(String catalogId) throws HibernateException {
        // Unpaged total for getCatalogArticlesHaveDel: the count of distinct article ids linked to
        // the catalog.
        StringBuffer hql = new StringBuffer("select distinct base.fid from ArticleBase base, ArticleCatalog catalog");
        hql.append(" where base.state=1 and  base.fid=catalog.articleId");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and catalog.catalogId = :catalogId");
        }

        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        return query.list() == null ? 0 : query.list().size();
    }

    /**
     * 获取设备录入的所有档案列表
     * 
     * @return
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getAllArticles() throws HibernateException {
        // Returns every state-1, isDel-0 article, newest deployDate first, with no paging or
        // visibility filtering.
        String hql = " from ArticleBase where state=1 and isDel=0 order by deployDate desc";
        Query query = session.createQuery(hql);
        return query.list();
    }

    /**
     * 获取设备录入的所有档案列表根据浏览次数降序排列
     * 
     * 
     * @return
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getBrowseArticles() throws HibernateException {
        // Same set as getAllArticles, ordered by browsecount descending instead.
        String hql = " from ArticleBase where state=1 and isDel=0 order by browsecount desc";
        Query query = session.createQuery(hql);
        return query.list();
    }

    /**
     * 获取所有有权限分类下的录入档案列表根据档案评分平均值降序排列
     * 
     * 
     * @param userId
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getScoreArticles(String userId) throws HibernateException {
        // Returns a full, unpaged list of articles visible to userId under the ftype-1 rights
        // rule, highest averagescore first. Articles with equal averagescore have no tie-breaker,
        // so their relative order is left to the database.
        StringBuffer hql = new StringBuffer();
        hql.append("select distinct a from ArticleBase a,ArticleCatalog b,KnowledgeCatalogRights c");
        hql.append(" where a.state=1 and a.isDel=0 and a.fid=b.articleId and b.catalogId=c.catalogId");
        hql.append(" and c.ftype=1 and c.isAll=0 and (c.userIds is null or c.userIds not like :userIds)");
        hql.append(" order by a.averagescore desc");
        Query query = session.createQuery(hql.toString());
        query.setString("userIds", "%" + userId + "%");
        return query.list();
    }

    /**
     * 获取所有用户点评内容
     * 
     * @param startRow
     * @param maxRow
     * @return List<ArticleScore>
     * @throws HibernateException
     */
    public List<ArticleScore> getArticleContent(int startRow, int maxRow) throws HibernateException {
        // Global rating feed: all ArticleScore rows across all articles, newest commentDate first,
        // paged by startRow and maxRow.
        String hql = "from ArticleScore order by commentDate desc";
        Query query = session.createQuery(hql);
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();
    }

    /**
     * 根据档案编号获取对应档案的点评信息
     * 
     * @param articleId
     * @param sortName
     * @param sortType
     * @return
     * @return List<ArticleScore>
     * @throws HibernateException
     */
    public List<ArticleScore> getArticleContent(String articleId, String sortName, String sortType) throws HibernateException {
        // sortName and sortType from the caller go through the same validation as Sort objects. A
        // null sortType throws QueryException, while an empty one leaves the default ascending
        // order.
        StringBuffer hql = new StringBuffer("from ArticleScore");
        hql.append(" where articleId=:articleId");
        hql.append(" order by ").append(orderProperty(sortName)).append(" ").append(orderDirection(sortType));
        Query query = session.createQuery(hql.toString());
        query.setString("articleId", articleId);
        return query.list();
    }

    /**
     * 根据分类ID获取该分类下所有未废除的文档
     * 
     * @param catalogId
     * @return
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getCatalogArticles(String catalogId) throws HibernateException {
        // Returns each article once, even when it is linked to the catalog through several
        // ArticleCatalog rows. An empty catalogId returns every state-1, isDel-0 article that has
        // at least one catalog link.
        StringBuffer hql = new StringBuffer("select distinct  base from ArticleBase base, ArticleCatalog catalog ");
        hql.append(" where base.state=1 and base.isDel=0 and base.fid=catalog.articleId");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and catalog.catalogId = :catalogId");
        }
        hql.append(" order by base.deployDate desc");
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        return query.list();

    }

    /**
     * 根据收藏夹ID获取收藏夹中的文档
     * 
     * @param catalogId
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getFavoriteArticles(String catalogId) throws HibernateException {
        // Reads folder contents from ArticleCollector. With an empty catalogId the favoriteId test
        // is dropped, and articles in any user's favorites are returned.
        StringBuffer hql = new StringBuffer("select distinct  base from ArticleBase base, ArticleCollector catalog ");
        hql.append(" where base.state=1 and base.isDel=0 and base.fid=catalog.articleId");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and catalog.favoriteId = :favoriteId");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("favoriteId", catalogId);
        }
        return query.list();

    }

    /**
     * 根据收藏夹ID获取收藏夹中的文档
     * 
     * @param catalogId
     * @param searchName
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getFavoriteArticles(String catalogId, String searchName) throws HibernateException {
        // Adds a name substring filter to getFavoriteArticles. There is no ordering, so callers
        // see database order.
        StringBuffer hql = new StringBuffer("select distinct  base from ArticleBase base, ArticleCollector catalog ");
        hql.append(" where base.state=1 and base.isDel=0 and base.fid=catalog.articleId");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and catalog.favoriteId = :favoriteId");
        }
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and base.fname like :searchName");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("favoriteId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        return query.list();

    }

    /**
     * 根据条件获取收藏夹中的文档
     * 
     * @param catalogId
     * @param searchName
     * @param startRow
     * @param maxRow
     * @param sort
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getFavoriteArticles(String catalogId, String searchName, int startRow, int maxRow, Sort sort)
            throws HibernateException {
        // Paged and sorted form of the favorite listing. An empty catalogId drops the folder test,
        // and an empty searchName drops the name test.
        StringBuffer hql = new StringBuffer("select distinct  base from ArticleBase base, ArticleCollector catalog ");
        hql.append(" where base.state=1 and base.isDel=0 and base.fid=catalog.articleId");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and catalog.favoriteId = :favoriteId");
        }
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and base.fname like :searchName");
        }
        hql.append(" order by ").append(orderProperty(sort.getSortName())).append(" ").append(orderDirection(sort.getSortType()));
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("favoriteId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();

    }

    /**
     * 根据分类ID获取该分类下的所有文档
     * 
     * @param catalogId
     * @param searchName
     * @param startRow
     * @param maxRow
     * @param sort
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> searchCatalogArticles(String catalogId, String searchName, int startRow, int maxRow, Sort sort)
            throws HibernateException {
        // No distinct is applied, so each ArticleCatalog link produces its own row. With a
        // catalogId given, links to other catalogs are filtered out by b.catalogId.
        StringBuffer hql = new StringBuffer();
        hql.append("select a from ArticleBase a,ArticleCatalog b where a.state=1 and a.isDel=0 and a.fid=b.articleId ");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and b.catalogId = :catalogId");
        }
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and a.fname like :searchName");
        }
        hql.append(" order by ").append(orderProperty(sort.getSortName())).append(" ").append(orderDirection(sort.getSortType()));
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();
    }

    /**
     * 根据分类ID获取该分类下所有文档的数量
     * 
     * @param catalogId
     * @param searchName
     * @return
     * @return int
     * @throws HibernateException
     */
    public int searchCatalogArticleCount(String catalogId, String searchName) throws HibernateException {
        // count(distinct a.fid) collapses the join, so an article linked to two catalogs counts
        // once when catalogId is empty.
        StringBuffer hql = new StringBuffer();
        hql.append("select count(distinct a.fid) from ArticleBase a ,ArticleCatalog b ");
        hql.append(" where a.state=1 and a.isDel=0  and a.fid=b.articleId ");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and b.catalogId = :catalogId");
        }
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and a.fname like :searchName");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        Object o = query.uniqueResult();
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }

    /**
     * 根据分类ID获取分类下面所有的文档数量
     * 
     * @param catalogId
     * @return
     * @return int
     * @throws HibernateException
     */
    public int getCatalogArticlesCount(String catalogId) throws HibernateException {
        // The catalogId is required here, unlike in the search variant. distinct again collapses
        // repeated links.
        StringBuffer hql = new StringBuffer();
        hql.append(" select count(distinct a.fid) from ArticleBase a ,ArticleCatalog b ");
        hql.append(" where a.state=1 and a.isDel=0 and a.fid=b.articleId and b.catalogId =:catalogId");
        Query query = session.createQuery(hql.toString());
        query.setString("catalogId", catalogId);
        Object o = query.uniqueResult();
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }

    /**
     * 获取个人收藏夹文档数量
     * 
     * @param catalogId
     * @param searchName
     * @return int
     * @throws HibernateException
     */
    public int getFavoriteArticlesCount(String catalogId, String searchName) throws HibernateException {
        // The favorite id is bound without an emptiness check, so the folder condition is part of
        // every count. A null catalogId binds null, and the equality test then matches no rows
        // under SQL rules.
        StringBuffer hql = new StringBuffer();
        hql.append("select count(distinct a.fid) from ArticleBase a,ArticleCollector b where ");
        hql.append(" a.state=1 and a.isDel=0 and a.fid=b.articleId and b.favoriteId =:favoriteId ");
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and a.fname like :searchName");
        }
        Query query = session.createQuery(hql.toString());
        query.setString("favoriteId", catalogId);
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        Object o = query.uniqueResult();
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }

    /**
     * 根据分类ID和排序规则获取该分类下所有非废档文档
     * 
     * @param catalogId
     * @param sort
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getCatalogArticles(String catalogId, Sort sort) throws HibernateException {
        // Unpaged, sorted list for one catalog. The blank-direction rule matches
        // getCatalogArticlesHaveDel: sort type "" orders descending, and a null type is rejected
        // by orderDirection.
        StringBuffer hql = new StringBuffer();
        hql.append("select distinct a from ArticleBase a,ArticleCatalog b ");
        hql.append(" where a.state=1 and a.isDel=0 and a.fid=b.articleId and b.catalogId =:catalogId");
        hql.append(" order by ");
        hql.append(orderProperty(sort.getSortName()));
        hql.append(" ");
        hql.append(orderDirection(sort.getSortType()));
        if (StringUtils.isBlank(sort.getSortType())) {
            hql.append(" desc");
        }
        Query query = session.createQuery(hql.toString());
        query.setString("catalogId", catalogId);
        return query.list();

    }

    /**
     * 根据档案ID获取相关的档案信息
     * 
     * @param fid
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getArticleById(String fid) throws HibernateException {
        // Returns a list rather than one object and applies no state or isDel filter, so drafts
        // and flagged articles are found too. An unknown id gives an empty list.
        StringBuffer hql = new StringBuffer(" from ArticleBase");
        hql.append(" where fid =:fid");
        Query query = session.createQuery(hql.toString());
        query.setString("fid", fid);
        return query.list();

    }

    /**
     * 根据目录id，获取相关目录对象
     * 
     * @param fid
     * @return List<KnowledgeCatalogBase>
     * @throws HibernateException
     */
    public List<KnowledgeCatalogBase> getCatalogById(String fid) throws HibernateException {
        // List form of a catalog lookup that, unlike getCatalogBaseById, ignores isDel.
        StringBuffer hql = new StringBuffer(" from KnowledgeCatalogBase");
        hql.append(" where fid =:fid");
        Query query = session.createQuery(hql.toString());
        query.setString("fid", fid);
        return query.list();

    }

    /**
     * 根据输入框内的关键字获取与之相关的设备录入档案
     * 
     * @param searchName
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> searchArticles(String searchName) throws HibernateException {
        // Searches the memo text, not fname, by substring, and returns all matches unpaged, newest
        // deployDate first. A null searchName binds "%null%".
        StringBuffer hql = new StringBuffer(" from ArticleBase ");
        hql.append(" where state=1 and isDel=0 and memo like :searchName order by deployDate desc");
        Query query = session.createQuery(hql.toString());
        query.setString("searchName", "%" + searchName + "%");
        return query.list();

    }

    /**
     * 获取订阅列表
     * 
     * @return
     * @return List<ArticleSubscriptor>
     * @throws HibernateException
     */
    public List<ArticleSubscriptor> getArticleSubscriptors() throws HibernateException {
        // Returns every subscription row, unfiltered and unordered.
        StringBuffer hql = new StringBuffer(" from ArticleSubscriptor ");
        Query query = session.createQuery(hql.toString());
        return query.list();

    }

    /**
     * 获取订阅列表
     * 
     * @param subscriptorUserId
     * @param userId
     * @return List<ArticleSubscriptor>
     */
    public List<ArticleSubscriptor> getArticleSubscriptors(String subscriptorUserId, String userId) throws Exception {
        // "where 1=1" lets each optional filter begin with "and". With both ids blank, every
        // subscription is returned; with both given, only the rows of that pair. isNotBlank treats
        // whitespace-only ids as absent.
        StringBuffer hql = new StringBuffer("from ArticleSubscriptor where 1=1");
        if (StringUtils.isNotBlank(subscriptorUserId)) {
            hql.append(" and subscriptorUserId=:subscriptorUserId");
        }
        if (StringUtils.isNotBlank(userId)) {
            hql.append(" and userId=:userId");
        }
        Query query = session.createQuery(hql.toString());
        if (StringUtils.isNotBlank(subscriptorUserId)) {
            query.setString("subscriptorUserId", subscriptorUserId);
        }
        if (StringUtils.isNotBlank(userId)) {
            query.setString("userId", userId);
        }
        List list = query.list();
        return list;
    }

    /**
     * 根据被订阅用户ID获取订阅人数
     * 
     * @param subscriptorUserId
     * @return
     * @return int
     * @throws HibernateException
     */
    public int getArticleSubscriptorCount(String subscriptorUserId) throws HibernateException {
        // Counts subscription rows whose subscriptorUserId is the given user. Each row is counted,
        // so duplicate pairs, if stored, each add one.
        StringBuffer hql = new StringBuffer("select count(*) from ArticleSubscriptor where subscriptorUserId=?");
        Query query = session.createQuery(hql.toString());
        query.setString(0, subscriptorUserId);
        Object o = query.uniqueResult();
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }

    /**
     * 获取档案收藏人数
     * 
     * @return
     * @return int
     * @throws HibernateException
     */
    public int getArticleCollectorCount(String articleId) {
        // Counts ArticleCollector rows for one article, bound as positional parameter 0. A null
        // result falls back to 0.
        StringBuffer hql = new StringBuffer("select count(fid) from ArticleCollector where articleid=?");
        Query query = session.createQuery(hql.toString());
        query.setString(0, articleId);
        Object o = query.uniqueResult();
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }

    /**
     * 获取档案点评人数
     * 
     * @return
     * @return int
     * @throws HibernateException
     */
    public int getArticleAnswerCount(String articleId) {
        // Same pattern over ArticleScore: the number of rating rows for the article.
        StringBuffer hql = new StringBuffer("select count(fid) from ArticleScore where articleid=?");
        Query query = session.createQuery(hql.toString());
        query.setString(0, articleId);
        Object o = query.uniqueResult();
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }

    /**
     * 获取自己录入的所有档案列表
     * 
     * @param userId
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getMyArticles(String userId, String searchName, int startRow, int maxRow, Sort sort) throws HibernateException {
        // Lists the user's own state-1, isDel-0 articles. Positional parameter 1 is bound only
        // when there is a search name, and a null sort leaves the rows unordered.
        StringBuffer hql = new StringBuffer(" from ArticleBase where state=1 and isDel=0 and userId=?");
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and fname like ?");
        }
        if (sort != null) {
            hql.append(" order by ").append(orderProperty(sort.getSortName()));
            hql.append(" ").append(orderDirection(sort.getSortType()));
        }
        Query query = session.createQuery(hql.toString());
        query.setString(0, userId);
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString(1, "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();

    }

    /**
     * 获取自己录入的档案列表(上一个下一个管用组件)
     * 
     * @param userId
     * @param searchName
     * @param startRow
     * @param maxRow
     * @param sort
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getMyArticlesNextOrPrev(String userId, String searchName, int startRow, int maxRow, Sort sort)
            throws HibernateException {
        // Returns only fid and fname for previous/next navigation. The FROM clause depends on the
        // sort: "answerCount" joins ArticleScore and "storeCount" joins ArticleCollector, so rows
        // can be grouped and ordered by the number of joined rows. Any other sort reads
        // ArticleBase alone. The joins are inner, so with those two sorts an article with no score
        // or collector row does not appear.
        StringBuffer hql = new StringBuffer();
        if (sort != null && StringUtils.equals(sort.getSortName(), "answerCount")) {
            hql.append("select a.fid,a.fname from ArticleBase a,ArticleScore b where a.fid=b.articleId  ");
        } else if (sort != null && StringUtils.equals(sort.getSortName(), "storeCount")) {
            hql.append("select a.fid,a.fname from ArticleBase a ,ArticleCollector b where a.fid=b.articleId ");
        } else {
            hql.append("select a.fid,a.fname from ArticleBase a where 1=1 ");
        }
        // Every branch above ends with a complete WHERE start, either "where 1=1" or a join
        // condition, so these filters can all begin with "and".
        hql.append(" and a.state=1 and a.isDel=0 and a.userId=:userId");
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and a.fname like :searchName");
        }
        // Ordering by a count needs GROUP BY on the selected columns: sort storeCount/desc yields
        // "group by a.fid,a.fname order by count(b.articleId) desc". "score" maps to the fixed
        // column a.averagescore rather than going through orderProperty. Any other name is
        // validated and used as given.
        if (sort != null && StringUtils.equals(sort.getSortName(), "storeCount")) {
            hql.append(" group by  a.fid,a.fname order by  count(b.articleId) ").append(orderDirection(sort.getSortType()));
        } else if (sort != null && StringUtils.equals(sort.getSortName(), "score")) {
            hql.append(" order by ").append("a.averagescore").append(" ").append(orderDirection(sort.getSortType()));
        } else if (sort != null && StringUtils.equals(sort.getSortName(), "answerCount")) {
            hql.append(" group by  a.fid,a.fname order by  count(b.articleId) ").append(" ").append(orderDirection(sort.getSortType()));
        } else if (sort != null) {
            hql.append(" order by ").append(orderProperty(sort.getSortName())).append(" ").append(orderDirection(sort.getSortType()));
        }
        Query query = session.createQuery(hql.toString());
        query.setString("userId", userId);
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        List list = query.list();
        // Each result row is an Object[] of {fid, fname} because of the two-column select. Each
        // row becomes a new, partly filled ArticleBase carrying only id and name, and a null
        // column becomes "". These objects are created here rather than loaded by the session, so
        // changing them persists nothing.
        Iterator iterator = list.iterator();
        List<ArticleBase> listArticle = new ArrayList<ArticleBase>();
        ArticleBase articleBase = null;
        while (iterator.hasNext()) {
            articleBase = new ArticleBase();
            Object[] obj = (Object[]) iterator.next();
            articleBase.setFid(obj[0] == null ? "" : obj[0].toString());
            articleBase.setFname(obj[1] == null ? "" : obj[1].toString());
            listArticle.add(articleBase);
        }
        return listArticle;
    }

    /**
     * 获取自己录入的所有档案数量
     * 
     * @param userId
     * @param searchName
     * @return int
     * @throws HibernateException
     */
    public int getMyArticlesCount(String userId, String searchName) throws HibernateException {
        // Total for getMyArticles, with the same positional binding rule.
        StringBuffer hql = new StringBuffer("select count(fid) from ArticleBase where state=1 and isDel=0 and userId=?");
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and fname like ?");
        }
        Query query = session.createQuery(hql.toString());
        query.setString(0, userId);
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString(1, "%" + searchName + "%");
        }
        Object o = query.uniqueResult();
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }

    /**
     * 获取目录最大序号
     * 
     * @param parentId
     * @return int
     */
    public int getMaxIndexCatalog(String parentId) {
        // Returns the highest findex among non-deleted children of parentId, or 0 when there are
        // none, because max over no rows is null. Children with findex 1, 3 and 2 give 3. A
        // flagged child with a higher findex is ignored.
        String hql = "select max(findex) from KnowledgeCatalogBase where isDel=0 and parentId=?";
        Query query = session.createQuery(hql);
        query.setString(0, parentId);
        Object result = query.uniqueResult();
        if (result != null) {
            return Integer.parseInt(result.toString());
        }
        return 0;
    }

    /**
     * 获取最大收藏分类序号
     * 
     * @param parentId
     * @return int
     */
    public int getMaxIndexArticleFavorite(String parentId) {
        // Same for favorite folders, but without an isDel test, so every child counts.
        String hql = "select max(findex) from ArticleFavoriteBase where parentId=?";
        Query query = session.createQuery(hql);
        query.setString(0, parentId);
        Object result = query.uniqueResult();
        if (result != null) {
            return Integer.parseInt(result.toString());
        }
        return 0;
    }

    /**
     * 更新一条数据
     * 
     * @param obj
     */
    public void update(Object obj) {
        // Reattaches a detached object to the session and schedules its update, which Hibernate
        // writes when the session flushes.
        session.update(obj);
    }

    /**
     * 获取当前用户有权限的并且拥有编辑权限的分类列表
     * 
     * @param userId
     * @return List<KnowledgeCatalogBase>
     * @throws HibernateException
     */
    public List<KnowledgeCatalogBase> getWriteCatalogByUser(String userId) {
        // Returns catalogs whose ftype-2 rights rows either have isAll 1 or name the user in
        // userIds by substring. Unlike the ftype-1 queries, the user test here includes rather
        // than excludes. There is no distinct, so a catalog with two matching ftype-2 rows appears
        // twice.
        StringBuffer hql = new StringBuffer();
        hql.append(" select a from KnowledgeCatalogBase a,KnowledgeCatalogRights b ");
        hql.append(" where a.isDel=0 and a.fid=b.catalogId and b.ftype=2");
        hql.append(" and (b.isAll=1 or b.userIds like :userIds");
        hql.append(") order by a.findex asc");
        Query query = session.createQuery(hql.toString());
        query.setString("userIds", "%" + userId + "%");
        return query.list();
    }

    /**
     * 获取档案相关的附件信息
     * 
     * @param articleId
     * @return
     * @return List<AccessoryBase>
     * @throws HibernateException
     */
    public List<AccessoryBase> getAccessoryByArticle(String articleId) {
        // Returns all attachments whose relateId equals the article id, including those with isDel
        // set. getAccessoryBaseList filters on isDel and returns early for blank ids.
        String hql = "from AccessoryBase where relateId = ?";
        Query query = session.createQuery(hql);
        query.setString(0, articleId);
        return query.list();
    }

    /**
     * 保存一条数据
     * 
     * @param o
     */
    public void save(Object o) {
        // session.save makes a new object persistent and returns its generated id, which this
        // wrapper discards.
        session.save(o);
    }

    /**
     * 保存操作
     * 
     * @param o
     */
    public void saveOrUpdate(Object o) {
        // Hibernate chooses insert or update from the object's identifier and the unsaved-value
        // rules of its mapping.
        session.saveOrUpdate(o);
    }

    /**
     * 获取订阅信息
     * 
     * @param subscriptorUserId
     * @param userId
     * @return ArticleSubscriptor
     */
    public ArticleSubscriptor getArticleSubscriptor(String subscriptorUserId, String userId) throws Exception {
        // Positional order is userId first, then subscriptorUserId, the reverse of the parameter
        // list. Callers pass (subscriptorUserId, userId), and the binding swaps them into place.
        // Returns the first matching subscription, or null.
        String hql = "from ArticleSubscriptor where userId=? and subscriptorUserId=?";
        Query query = session.createQuery(hql);
        query.setString(0, userId);
        query.setString(1, subscriptorUserId);
        List list = query.list();
        if (list != null && list.size() > 0) {
            return (ArticleSubscriptor) list.get(0);
        }
        return null;
    }

    /**
     * 获取订阅列表
     * 
     * @param userId
     * @return List<ArticleSubscriptor>
     */
    public List<ArticleSubscriptor> getArticleSubscriptor(String userId) throws Exception {
        // Returns all subscriptions held by userId, meaning rows with that value in the userId
        // column, unordered.
        String hql = "from ArticleSubscriptor where userId=?";
        Query query = session.createQuery(hql);
        query.setString(0, userId);
        List list = query.list();
        return list;
    }

    /**
     * 获取用户点评信息
     * 
     * @param articleId
     * @param userId
     * @return
     * @throws Exception
     * @return ArticleScore
     */
    public ArticleScore getArticleScore(String articleId, String userId) throws Exception {
        // Returns the first matching rating row, or null when the user has not rated the article.
        // Any further rows for the same pair are ignored.
        String hql = "from ArticleScore where articleId=? and userId=?";
        Query query = session.createQuery(hql);
        query.setString(0, articleId);
        query.setString(1, userId);
        List list = query.list();
        if (list != null && list.size() > 0) {
            return (ArticleScore) list.get(0);
        }
        return null;
    }

    /**
     * 获取某个用户对某一个档案的收藏信息
     * 
     * @param articleId
     * @param userId
     * @return
     * @return ArticleCollector
     */
    public ArticleCollector getArticleCollector(String articleId, String userId) throws Exception {
        // Same first-or-null pattern for a user's collector row on one article; null means the
        // user has not collected it.
        String hql = "from ArticleCollector where articleId=? and userId=?";
        Query query = session.createQuery(hql);
        query.setString(0, articleId);
        query.setString(1, userId);
        List list = query.list();
        if (list != null && list.size() > 0) {
            return (ArticleCollector) list.get(0);
        }
        return null;
    }

    /**
     * 获取用户收藏夹下的根目录
     * 
     * @param userId
     * @return
     * @return ArticleFavoriteBase
     */
    public ArticleFavoriteBase getRootArticleFavoriteBase(String userId) throws Exception {
        // A user's favorite root is the folder whose parentId is '-1'. If more than one exists,
        // the first returned is used.
        String hql = "from ArticleFavoriteBase where userId=? and parentId='-1'";
        Query query = session.createQuery(hql);
        query.setString(0, userId);
        List list = query.list();
        if (list != null && list.size() > 0) {
            return (ArticleFavoriteBase) list.get(0);
        }
        return null;
    }

    /**
     * 获取用户收藏目录的子目录
     * 
     * @param userId
     * @param parentId
     * @return List<ArticleFavoriteBase>
     */
    public List<ArticleFavoriteBase> getArticleFavoriteBase(String userId, String parentId) throws Exception {
        // Returns the direct child folders of parentId owned by userId, unordered.
        // getChildrenArticleFavorite ignores the owner but sorts.
        String hql = "from ArticleFavoriteBase where userId=? and parentId=?";
        Query query = session.createQuery(hql);
        query.setString(0, userId);
        query.setString(1, parentId);
        List list = query.list();
        return list;
    }

    /**
     * 获取用户录入的草稿数量
     * 
     * @param userId
     * @param searchName
     * @return int
     */
    public int getArticleDraftCount(String userId, String searchName) {
        // Drafts are the user's rows with state 0 or 2; isDel is not tested. Positional index 1 is
        // bound only when the name filter is appended.
        StringBuffer hql = new StringBuffer("select count(fid) from ArticleBase where (state=0 or state=2) and userId=?");
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and fname like ?");
        }
        Query query = session.createQuery(hql.toString());
        query.setString(0, userId);
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString(1, "%" + searchName + "%");
        }
        Object o = query.uniqueResult();
        if (o != null) {
            return (Integer) o;
        }
        return 0;
    }

    /**
     * 获取用户录入的草稿
     * 
     * @param userId
     * @param searchName
     * @return List<ArticleBase>
     */
    public List<ArticleBase> getArticleDraft(String userId, String searchName, int startRow, int maxRow, Sort sort) {
        // Paged drafts. sort must be non-null here, because its fields are read without a check.
        StringBuffer hql = new StringBuffer("from ArticleBase where (state=0 or state=2) and userId=?");
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and fname like ?");
        }
        hql.append(" order by ").append(orderProperty(sort.getSortName())).append(" ").append(orderDirection(sort.getSortType()));
        Query query = session.createQuery(hql.toString());
        query.setString(0, userId);
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString(1, "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();
    }

    /**
     * 根据权限获取分类列表
     * 
     * @param userId
     * @param rigthsType
     * @return
     * @return List<KnowledgeCatalogBase>
     */
    public List<KnowledgeCatalogBase> getKnowledgeCatalogByRigths(String userId, int rigthsType) {
        // rigthsType 1 selects catalogs whose ftype-1 row has isAll 0 and does not name the user.
        // Any other type selects catalogs whose row of that type has isAll 1 or names the user.
        // Appending the int puts only its decimal digits, plus a minus sign if negative, into the
        // text. Type 2 adds "b.ftype=2 and (b.isAll=1 or b.userIds like :userIds)".
        StringBuffer hql = new StringBuffer();
        hql.append(" select a from KnowledgeCatalogBase a,KnowledgeCatalogRights b ");
        hql.append(" where a.isDel=0 and a.fid=b.catalogId and ");
        if (rigthsType == 1) {
            hql.append(" b.ftype=1 and b.isAll=0 and (b.userIds is null or b.userIds not like :userIds)");
        } else {
            hql.append(" b.ftype=").append(rigthsType);
            hql.append(" and (b.isAll=1 or b.userIds like :userIds)");
        }
        Query query = session.createQuery(hql.toString());
        query.setString("userIds", "%" + userId + "%");
        return query.list();
    }

    /**
     * 根据订阅者ID获取与其订阅相关的所有档案通过权限过滤
     * 
     * @param userId
     * @param subscriptionUserId
     * @param searchName
     * @param startRow
     * @param maxRow
     * @param sort
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> getSubscriptionArticle(String userId, String subscriptionUserId, String searchName, int startRow, int maxRow,
            Sort sort) {
        // With no subscriptionUserId, the query joins ArticleSubscriptor and returns visible
        // articles by anyone the user subscribes to. With one, it returns visible articles by that
        // author only. Both require a catalog with isDel 0 and the ftype-1 rights rule to pass for
        // userId. e.userId is the subscriber, and e.subscriptorUserId is the author followed.
        StringBuffer hql = new StringBuffer();
        if (StringUtils.isEmpty(subscriptionUserId)) {
            hql.append(
                    " select distinct a from ArticleBase a,ArticleCatalog b,KnowledgeCatalogBase c,KnowledgeCatalogRights d,ArticleSubscriptor  e");
            hql.append(" where a.isDel=0 and a.state=1 and a.fid=b.articleId and ");
            hql.append(" b.catalogId =c.fid and c.isDel=0 and c.fid=d.catalogId ");
            hql.append(" and  d.ftype=1 and d.isAll=0 and (d.userIds is null or d.userIds not like :userIds)");
            hql.append(" and a.userId=e.subscriptorUserId and e.userId=:userId");
        } else {
            hql.append(" select distinct a from ArticleBase a,ArticleCatalog b,KnowledgeCatalogBase c,KnowledgeCatalogRights d ");
            hql.append(" where a.isDel=0 and a.state=1 and a.fid=b.articleId and ");
            hql.append(" b.catalogId =c.fid and c.isDel=0 and c.fid=d.catalogId ");
            hql.append(" and  d.ftype=1 and d.isAll=0 and (d.userIds is null or d.userIds not like :userIds)");
            hql.append(" and a.userId=:subscriptionUserId");
        }
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and a.fname like :searchName");
        }
        if (sort != null) {
            hql.append(" order by a.").append(orderProperty(sort.getSortName())).append(" ").append(orderDirection(sort.getSortType()));
        }
        Query query = session.createQuery(hql.toString());
        // userIds appears in both branches, and exactly one of userId and subscriptionUserId is
        // present, matching the branch above. The conditions here mirror the ones that built the
        // text.
        query.setString("userIds", "%" + userId + "%");
        if (StringUtils.isEmpty(subscriptionUserId)) {
            query.setString("userId", userId);
        } else {
            query.setString("subscriptionUserId", subscriptionUserId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();
    }

    /**
     * 根据订阅者ID获取与其订阅相关的所有档案的数量
     * 
     * @param userId
     * @param subscriptionUserId
     * @param searchName
     * @return
     * @return int
     */
    public int getSubscriptionArticleCount(String userId, String subscriptionUserId, String searchName) {
        // Count partner of getSubscriptionArticle with identical joins and filters. count(distinct
        // a.fid) removes repeats caused by several catalog links or rights rows per article.
        StringBuffer hql = new StringBuffer();
        if (StringUtils.isEmpty(subscriptionUserId)) {
            hql.append(
                    " select count(distinct a.fid) from ArticleBase a,ArticleCatalog b,KnowledgeCatalogBase c,KnowledgeCatalogRights d,ArticleSubscriptor  e");
            hql.append(" where a.isDel=0 and a.state=1 and a.fid=b.articleId and ");
            hql.append(" b.catalogId =c.fid and c.isDel=0 and c.fid=d.catalogId ");
            hql.append(" and  d.ftype=1 and d.isAll=0 and (d.userIds is null or d.userIds not like :userIds)");
            hql.append(" and a.userId=e.subscriptorUserId and e.userId=:userId");
        } else {
            hql.append(" select count(distinct a.fid) from ArticleBase a,ArticleCatalog b,KnowledgeCatalogBase c,KnowledgeCatalogRights d ");
            hql.append(" where a.isDel=0 and a.state=1 and a.fid=b.articleId and ");
            hql.append(" b.catalogId =c.fid and c.isDel=0 and c.fid=d.catalogId ");
            hql.append(" and  d.ftype=1 and d.isAll=0 and (d.userIds is null or d.userIds not like :userIds)");
            hql.append(" and a.userId=:subscriptionUserId");
        }
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and a.fname like :searchName");
        }
        Query query = session.createQuery(hql.toString());
        query.setString("userIds", "%" + userId + "%");
        if (StringUtils.isEmpty(subscriptionUserId)) {
            query.setString("userId", userId);
        } else {
            query.setString("subscriptionUserId", subscriptionUserId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        Object o = query.uniqueResult();
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }

    /**
     * 获取订阅列表文档中分页情况下上一个下一个管用
     * 
     * @param userId
     * @param subscriptionUserId
     * @param searchName
     * @param startRow
     * @param maxRow
     * @param sort
     * @return List<ArticleBase>
     */
    public List<ArticleBase> getNextOrPrevArticle(String userId, String subscriptionUserId, String searchName, int startRow, int maxRow,
            Sort sort) {
        // Navigation variant returning {fid, fname} pairs. The "subscriptionCount" sort joins
        // ArticleCollector as aa, so articles can be ordered by how many collector rows they have.
        // That join is inner, so it leaves out articles with no collector row. For other sorts,
        // distinct removes repeats from the multi-table join.
        StringBuffer hql = new StringBuffer();
        if (StringUtils.isEmpty(subscriptionUserId)) {
            if (sort != null && StringUtils.equals(sort.getSortName(), "subscriptionCount")) {
                hql.append(" select a.fid,a.fname from ArticleBase a,ArticleCollector aa ,");
                hql.append(" ArticleCatalog b,KnowledgeCatalogBase c,KnowledgeCatalogRights d,ArticleSubscriptor e where a.fid=aa.articleId");
            } else {
                hql.append("select distinct a.fid,a.fname from ArticleBase a,ArticleCatalog b,");
                hql.append("KnowledgeCatalogBase c,KnowledgeCatalogRights d,ArticleSubscriptor e where 1=1 ");
            }
            hql.append(" and a.isDel=0 and a.state=1 and a.fid =b.articleId and  b.catalogId=c.fid and c.isDel=0 and c.fid =d.catalogId");
            hql.append(" and d.ftype=1 and d.isAll=0 and (d.userIds is null or d.userIds not like :userIds)");
            hql.append(" and a.userId =e.subscriptorUserId and e.userId=:userId");
        } else {
            if (sort != null && StringUtils.equals(sort.getSortName(), "subscriptionCount")) {
                hql.append(" select distinct a.fid,a.fname from ArticleBase a,ArticleCollector aa ,");
                hql.append("ArticleCatalog b,KnowledgeCatalogBase c,KnowledgeCatalogRights d where a.fid=aa.articleId");
            } else {
                hql.append("select distinct a.fid,a.fname from ArticleBase a,ArticleCatalog b,");
                hql.append("KnowledgeCatalogBase c,KnowledgeCatalogRights d where 1=1");
            }
            hql.append(" and a.isDel=0 and a.state=1 and a.fid =b.articleId and  b.catalogId=c.fid and c.isDel=0 and c.fid =d.catalogId");
            hql.append(" and d.ftype=1 and d.isAll=0 and (d.userIds is null or d.userIds not like :userIds)");
            hql.append(" and a.userId=:subscriptionUserId");
        }

        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and a.fname like :searchName");
        }
        // "subscriptionCount" groups by id and name and orders by count(aa.articleId). "score"
        // maps to a.averagescore, and other names go through orderProperty. A null sort adds no
        // ORDER BY, so navigation order follows the database.
        if (sort != null && StringUtils.equals(sort.getSortName(), "subscriptionCount")) {
            hql.append(" group by  a.fid,a.fname order by  count(aa.articleId) ");
            hql.append(orderDirection(sort.getSortType()));
        } else if (sort != null && StringUtils.equals(sort.getSortName(), "score")) {
            hql.append(" order by ").append("a.averagescore").append(" ");
            hql.append(orderDirection(sort.getSortType()));
        } else if (sort != null) {
            hql.append(" order by ").append(orderProperty(sort.getSortName())).append(" ");
            hql.append(orderDirection(sort.getSortType()));
        }
        Query query = session.createQuery(hql.toString());
        query.setString("userIds", "%" + userId + "%");
        if (StringUtils.isEmpty(subscriptionUserId)) {
            query.setString("userId", userId);
        } else {
            query.setString("subscriptionUserId", subscriptionUserId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        List list = query.list();
        // Same conversion as in getMyArticlesNextOrPrev: each Object[] row becomes a new
        // ArticleBase holding only fid and fname, with null columns turned into "".
        Iterator iterator = list.iterator();
        List<ArticleBase> listArticle = new ArrayList<ArticleBase>();
        ArticleBase articleBase = null;
        while (iterator.hasNext()) {
            articleBase = new ArticleBase();
            Object[] obj = (Object[]) iterator.next();
            articleBase.setFid(obj[0] == null ? "" : obj[0].toString());
            articleBase.setFname(obj[1] == null ? "" : obj[1].toString());
            listArticle.add(articleBase);
        }
        return listArticle;

    }

    /**
     * 根据类型过滤获取用户订阅管理的档案列表
     * 
     * @param userId
     * @param subscriptionUserId
     * @param filterType
     * @param searchName
     * @param startRow
     * @param maxRow
     * @param sort
     * @return List<ArticleBase>
     * @throws HibernateException
     */
    public List<ArticleBase> filterSubscriptionArticle(String userId, String subscriptionUserId, String filterType, String searchName,
            int startRow, int maxRow, Sort sort) {
        // Subscription listing with two extra options. The catalog test is "(c.owner like :userIds
        // or c.fid = d.catalogId)", followed by the ftype-1 rights conditions on d. The same
        // substring-wrapped user id feeds both the owner match and the userIds exclusion.
        // filterType "recommend" or "top", compared ignoring case, adds the matching flag; any
        // other value, including null, adds nothing.
        StringBuffer hql = new StringBuffer();
        if (StringUtils.isEmpty(subscriptionUserId)) {
            hql.append(
                    "select distinct a from ArticleBase a,ArticleCatalog b,KnowledgeCatalogBase c ,KnowledgeCatalogRights d ,ArticleSubscriptor e ");
            hql.append(" where a.isDel=0 and a.state=1 and a.fid =b.articleId ");
            hql.append(" and b.catalogId=c.fid and c.isDel=0 and (c.owner like :userIds ");
            hql.append(" or c.fid = d.catalogId) and d.ftype=1 and d.isAll=0 and (d.userIds is null or d.userIds not like :userIds)");
            hql.append(" and a.userId=e.subscriptorUserId and e.userId=:userId");
        } else {
            hql.append(" select distinct a from ArticleBase a,ArticleCatalog b,KnowledgeCatalogBase c ,KnowledgeCatalogRights d ");
            hql.append(" where a.isDel=0 and a.state=1 and a.fid =b.articleId ");
            hql.append(" and b.catalogId=c.fid and c.isDel=0 and (c.owner like :userIds ");
            hql.append(" or c.fid = d.catalogId) and d.ftype=1 and d.isAll=0 and (d.userIds is null or d.userIds not like :userIds)");
            hql.append(" and a.userId=:subscriptionUserId");
        }

        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and a.fname like :searchName");
        }
        // 分类过滤
        if (StringUtils.equalsIgnoreCase(filterType, "recommend")) {
            hql.append(" and a.isRecommend=1");
        } else if (StringUtils.equalsIgnoreCase(filterType, "top")) {
            hql.append(" and a.isTop=1");
        }
        if (sort != null) {
            // The sort property is prefixed with "a.", so it must name an ArticleBase property. A
            // null sort omits ordering.
            hql.append(" order by a.").append(orderProperty(sort.getSortName())).append(" ").append(orderDirection(sort.getSortType()));
        }
        Query query = session.createQuery(hql.toString());
        query.setString("userIds", "%" + userId + "%");
        if (StringUtils.isEmpty(subscriptionUserId)) {
            query.setString("userId", userId);
        } else {
            query.setString("subscriptionUserId", subscriptionUserId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();
    }

    /**
     * 根据类型过滤获取用户订阅管理的档案数量
     * 
     * @param userId
     * @param subscriptionUserId
     * @param filterType
     * @param searchName
     * @return
     * @return int
     * @throws HibernateException
     */
    public int filterSubscriptionArticleCount(String userId, String subscriptionUserId, String filterType, String searchName) {
        // Count partner of filterSubscriptionArticle; its filter clauses must stay in step with
        // that method so page totals match. count(distinct a.fid) collapses repeats from the
        // five-way join.
        StringBuffer hql = new StringBuffer();
        if (StringUtils.isEmpty(subscriptionUserId)) {
            hql.append(
                    "select count(distinct a.fid) from ArticleBase a,ArticleCatalog b,KnowledgeCatalogBase c ,KnowledgeCatalogRights d ,ArticleSubscriptor e ");
            hql.append(" where a.isDel=0 and a.state=1 and a.fid =b.articleId ");
            hql.append(" and b.catalogId=c.fid and c.isDel=0 and (c.owner like :userIds ");
            hql.append(" or c.fid = d.catalogId) and d.ftype=1 and d.isAll=0 and (d.userIds is null or d.userIds not like :userIds)");
            hql.append(" and a.userId=e.subscriptorUserId and e.userId=:userId");
        } else {
            hql.append(" select count(distinct a.fid) from ArticleBase a,ArticleCatalog b,KnowledgeCatalogBase c ,KnowledgeCatalogRights d ");
            hql.append(" where a.isDel=0 and a.state=1 and a.fid =b.articleId ");
            hql.append(" and b.catalogId=c.fid and c.isDel=0 and (c.owner like :userIds ");
            hql.append(" or c.fid = d.catalogId) and d.ftype=1 and d.isAll=0 and (d.userIds is null or d.userIds not like :userIds)");
            hql.append(" and a.userId=:subscriptionUserId");
        }
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and a.fname like :searchName");
        }
        // 分类过滤
        if (StringUtils.equalsIgnoreCase(filterType, "recommend")) {
            hql.append(" and a.isRecommend=1");
        } else if (StringUtils.equalsIgnoreCase(filterType, "top")) {
            hql.append(" and a.isTop=1");
        }

        Query query = session.createQuery(hql.toString());
        query.setString("userIds", "%" + userId + "%");
        if (StringUtils.isEmpty(subscriptionUserId)) {
            query.setString("userId", userId);
        } else {
            query.setString("subscriptionUserId", subscriptionUserId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        Object o = query.uniqueResult();
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }

    /**
     * 通过主键删除数据
     * 
     * @param clazz
     * @param fid
     */
    public void deleteObj(Class clazz, String fid) {
        // Loads the entity by class and primary key, then deletes it through the session. Mapped
        // cascades therefore apply, which the bulk HQL deletes below bypass.
        session.delete(session.get(clazz, fid));
    }

    /**
     * 获取某个档案下的用户点评内容
     * 
     * @param articleId
     * @param startRow
     * @param MaxRow
     * @return List<ArticleScore>
     * @throws HibernateException
     */
    public List<ArticleScore> getArticleScoreList(String articleId, int startRow, int MaxRow) {
        // Returns one article's ratings, newest first, paged. getArticleScoreListCount gives the
        // total, and the parameter MaxRow is the page size.
        String hql = "from ArticleScore where articleId = ? order by commentDate desc";
        Query query = session.createQuery(hql);
        query.setString(0, articleId);
        query.setFirstResult(startRow);
        query.setMaxResults(MaxRow);
        return query.list();
    }

    /**
     * 获取档案评论数量
     * 
     * @param articleId
     * @return int
     */
    public int getArticleScoreListCount(String articleId) {
        // Total number of ratings for the article; a null result falls back to 0.
        String hql = "select count(fid) from ArticleScore where articleId = ?";
        Query query = session.createQuery(hql);
        query.setString(0, articleId);
        Object o = query.uniqueResult();
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }

    /**
     * 根据分类查询有权限看到的分类下的档案列表
     * 
     * @param userId
     * @param catalogId
     * @param searchName
     * @param startRow
     * @param maxRow
     * @param sort
     * @return List<ArticleBase>
     */
    public List<ArticleBase> getArticleByUserPower(String userId, String catalogId, String searchName, int startRow, int maxRow, Sort sort) {
        // Returns visible articles under the ftype-1 rights rule, optionally limited to one
        // catalog and a name substring. When a sort is given, its column and direction come first
        // and a.deployDate desc follows as a tie-breaker. Without a sort, the list is newest
        // first.
        StringBuffer hql = new StringBuffer();
        hql.append("select distinct a from ArticleBase a,ArticleCatalog b,KnowledgeCatalogRights c where a.state=1 and a.isDel=0");
        hql.append(" and a.fid=b.articleId and b.catalogId =c.catalogId ");
        hql.append(" and c.ftype=1 and c.isAll=0 and (c.userIds is null or c.userIds not like :userIds)");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and c.catalogId=:catalogId");
        }

        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and a.fname like :searchName");
        }
        if (sort != null) {
            hql.append(" order by ").append(orderProperty(sort.getSortName())).append(" ");
            hql.append(orderDirection(sort.getSortType()));
            hql.append(",a.deployDate").append(" desc");
        } else {
            hql.append(" order by a.deployDate").append(" desc");
        }
        // A further a.deployDate term, in the sort's direction, is appended when a catalog is
        // chosen or the sort is averagescore or browsecount, ignoring case. browsecount/desc with
        // no catalog gives "order by browsecount desc,a.deployDate desc,a.deployDate desc".
        if (sort != null && (StringUtils.isNotEmpty(catalogId) || StringUtils.equalsIgnoreCase(sort.getSortName(), "averagescore")
                || StringUtils.equalsIgnoreCase(sort.getSortName(), "browsecount"))) {
            hql.append(",a.deployDate ").append(orderDirection(sort.getSortType()));
        }
        Query query = session.createQuery(hql.toString());
        query.setString("userIds", "%" + userId + "%");
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();

    }

    /**
     * 根据分类查询有权限看到的档案数量
     * 
     * @param userId
     * @param catalogId
     * @param searchName
     * @return
     * @return int
     */
    public int getArticleCountByUserPower(String userId, String catalogId, String searchName) {
        // Total for getArticleByUserPower, with the same rights, catalog and name filters.
        // count(distinct a.fid) stops an article from being counted once per matching rights row.
        StringBuffer hql = new StringBuffer();
        hql.append("select count(distinct a.fid) from ArticleBase a,ArticleCatalog b,KnowledgeCatalogRights c where a.state=1 and a.isDel=0");
        hql.append(" and a.fid=b.articleId and b.catalogId =c.catalogId ");
        hql.append(" and c.ftype=1 and c.isAll=0 and (c.userIds is null or c.userIds not like :userIds)");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and c.catalogId=:catalogId");
        }

        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and a.fname like :searchName");
        }
        Query query = session.createQuery(hql.toString());
        query.setString("userIds", "%" + userId + "%");
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        Object o = query.uniqueResult();
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }

    /**
     * 根据权限过滤设备录入档案信息
     * 
     * @param userId
     * @param catalogId
     * @param filterType
     * @param searchName
     * @param startRow
     * @param maxRow
     * @param sort
     * @return List<ArticleBase>
     */
    public List<ArticleBase> filterArticleByUserPower(String userId, String catalogId, String filterType, String searchName, int startRow,
            int maxRow, Sort sort) {
        // Like getArticleByUserPower plus the recommend/top filter, but sort is required and the
        // catalog filter is on b.catalogId. When a catalog is chosen or the sort is averagescore,
        // a.fid is appended as a secondary key in the same direction, e.g. "order by averagescore
        // desc,a.fid desc". Equal scores then page in a fixed order.
        StringBuffer hql = new StringBuffer();
        hql.append("select distinct a from ArticleBase a ,ArticleCatalog b,KnowledgeCatalogRights c where a.state=1 and a.isDel=0");
        hql.append(" and a.fid=b.articleId and b.catalogId=c.catalogId and c.ftype=1");
        hql.append(" and c.isAll=0 and (c.userIds is null or c.userIds not like :userIds)");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and b.catalogId=:catalogId");
        }
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and a.fname like :searchName");
        }
        if (StringUtils.equalsIgnoreCase(filterType, "recommend")) {
            hql.append(" and a.isRecommend=1");
        } else if (StringUtils.equalsIgnoreCase(filterType, "top")) {
            hql.append(" and a.isTop=1");
        }
        hql.append(" order by ").append(orderProperty(sort.getSortName())).append(" ");
        hql.append(orderDirection(sort.getSortType()));
        if (StringUtils.isNotEmpty(catalogId) || StringUtils.equalsIgnoreCase(sort.getSortName(), "averagescore")) {
            hql.append(",a.fid ").append(orderDirection(sort.getSortType()));
        }
        Query query = session.createQuery(hql.toString());
        query.setString("userIds", "%" + userId + "%");
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        query.setFirstResult(startRow);
        query.setMaxResults(maxRow);
        return query.list();

    }

    /**
     * 根据权限过滤设备录入档案信息
     * 
     * @param userId
     * @param catalogId
     * @param filterType
     * @param searchName
     * @return
     * @return int
     */
    public int filterArticleCountByUserPower(String userId, String catalogId, String filterType, String searchName) {
        // Count partner of filterArticleByUserPower; the filterType values "recommend" and "top"
        // behave the same way here.
        StringBuffer hql = new StringBuffer();
        hql.append("select count(distinct a.fid) from ArticleBase a ,ArticleCatalog b,KnowledgeCatalogRights c where a.state=1 and a.isDel=0");
        hql.append(" and a.fid=b.articleId and b.catalogId=c.catalogId and c.ftype=1");
        hql.append(" and c.isAll=0 and (c.userIds is null or c.userIds not like :userIds)");
        if (StringUtils.isNotEmpty(catalogId)) {
            hql.append(" and b.catalogId=:catalogId");
        }
        if (StringUtils.isNotEmpty(searchName)) {
            hql.append(" and a.fname like :searchName");
        }
        if (StringUtils.equalsIgnoreCase(filterType, "recommend")) {
            hql.append(" and a.isRecommend=1");
        } else if (StringUtils.equalsIgnoreCase(filterType, "top")) {
            hql.append(" and a.isTop=1");
        }
        Query query = session.createQuery(hql.toString());
        query.setString("userIds", "%" + userId + "%");
        if (StringUtils.isNotEmpty(catalogId)) {
            query.setString("catalogId", catalogId);
        }
        if (StringUtils.isNotEmpty(searchName)) {
            query.setString("searchName", "%" + searchName + "%");
        }
        Object o = query.uniqueResult();
        if (o != null) {
            return Integer.parseInt(o.toString());
        }
        return 0;
    }

    /**
     * 根据档案ID获取该档案所有相关的目录信息，去除重复的目录信息
     * 
     * @param articleId
     * @return
     * @return List<KnowledgeCatalogBase>
     */
    public List<KnowledgeCatalogBase> getCatalogByArticle(String articleId) {
        // Returns the non-deleted catalogs linked to one article. distinct keeps one entry when an
        // article has several links to the same catalog.
        String hql = "select distinct a from KnowledgeCatalogBase a,ArticleCatalog b where a.isDel=0 and a.fid=b.catalogId and b.articleId=:articleId ";
        Query query = session.createQuery(hql);
        query.setString("articleId", articleId);
        return query.list();
    }

    /**
     * 根据分类ID删除从属于该分类的所有权限
     * 
     * @param catalogId
     *            分类ID
     */
    public void deleteKnowledgeRights(String catalogId) {
        // Bulk HQL delete of every rights row of the catalog, of all types. It runs as SQL at once
        // and does not update rights objects already loaded in the session.
        String hql = "delete from KnowledgeCatalogRights where catalogId=?";
        Query query = session.createQuery(hql);
        query.setString(0, catalogId);
        query.executeUpdate();
    }

    /**
     * 根据档案Id、分类Id将两者之间的关系删除
     * 
     * @param catalogId
     * @param articleId
     */
    public void deleteArticleCatalog(String catalogId, String articleId) {
        // Removes the link rows between one catalog and one article; the article and the catalog
        // themselves stay.
        String hql = "delete from ArticleCatalog where catalogId=:catalogId and articleId=:articleId";
        Query query = session.createQuery(hql);
        query.setString("catalogId", catalogId);
        query.setString("articleId", articleId);
        query.executeUpdate();
    }

    /**
     * 根据档案id删除档案分类关联表的所有信息
     * 
     * @param articleId
     */
    public void deleteArticleCatalog(String articleId) {
        // Removes every catalog link of the article, leaving it attached to no catalog.
        String hql = "delete from ArticleCatalog where articleId=:articleId";
        Query query = session.createQuery(hql);
        query.setString("articleId", articleId);
        query.executeUpdate();
    }

    /**
     * 根据条件删除分类权限表中的权限信息
     * 
     * @param catalogId
     * @param rightType
     */
    public void deleteKnowledgeRights(String catalogId, int rightType) {
        // Deletes only the rights of one ftype for the catalog, so rows of other types survive.
        // Replacing type-2 rights, for example, leaves type-1 rights intact.
        String hql = "delete from KnowledgeCatalogRights where catalogId=:catalogId and ftype=:rightType";
        Query query = session.createQuery(hql);
        query.setString("catalogId", catalogId);
        query.setInteger("rightType", rightType);
        query.executeUpdate();
    }

    /**
     * 根据条件删除订阅信息
     * 
     * @param subscriptionUserId
     * @param userId
     */
    public void deleteArticleSubscription(String subscriptionUserId, String userId) {
        // Removes the subscription pair. Named parameters make the argument order irrelevant to
        // the binding, and zero matching rows simply makes executeUpdate return 0.
        String hql = "delete from ArticleSubscriptor where subscriptorUserId=:subscriptorUserId and userId=:userId";
        Query query = session.createQuery(hql);
        query.setString("subscriptorUserId", subscriptionUserId);
        query.setString("userId", userId);
        query.executeUpdate();
    }

    /**
     * 根据条件获取用户对档案的阅读信息
     * 
     * @param userId
     * @param subscriptorUserId
     * @param articleId
     * @return
     * @return ArticleUserRead
     */
    public ArticleUserRead getArticleUserRead(String userId, String subscriptorUserId, String articleId) {
        // Returns the read record for one user, followed author and article: the first match, or
        // null.
        String hql = "from ArticleUserRead where subscriptorUserId=:subscriptorUserId and userId=:userId and articleId=:articleId";
        Query query = session.createQuery(hql);
        query.setString("subscriptorUserId", subscriptorUserId);
        query.setString("userId", userId);
        query.setString("articleId", articleId);
        List list = query.list();
        if (list != null && list.size() > 0) {
            return (ArticleUserRead) list.get(0);
        }
        return null;
    }

    /**
     * 根据档案的ID获取档案相关的目录信息
     * 
     * @param articleId
     * @return
     * @return List<KnowledgeCatalogBase>
     */
    public List<KnowledgeCatalogBase> getCatalogByArticleId(String articleId) {
        // Unlike getCatalogByArticle, there is no isDel filter and no distinct. Flagged catalogs
        // are included, and a repeated link yields a repeated catalog.
        StringBuffer hql = new StringBuffer();
        hql.append("select a from KnowledgeCatalogBase a,ArticleCatalog b where a.fid =b.catalogId and b.articleId=:articleId ");
        Query query = session.createQuery(hql.toString());
        query.setString("articleId", articleId);
        return query.list();
    }

    /**
     * 根据分类ID获取分类权限
     * 
     * @param catalogId
     * @param rightsType
     * @return
     * @return KnowledgeCatalogRights
     */
    public KnowledgeCatalogRights getKnowledgeCatalogRights(String catalogId, int rightsType) {
        // Returns the first rights row of the given ftype for the catalog, or null. The list
        // overload above returns all types at once.
        StringBuffer hql = new StringBuffer("from KnowledgeCatalogRights where catalogId=:catalogId");
        hql.append(" and ftype=:ftype");
        Query query = session.createQuery(hql.toString());
        query.setString("catalogId", catalogId);
        query.setInteger("ftype", rightsType);
        List list = query.list();
        if (list != null && list.size() > 0) {
            return (KnowledgeCatalogRights) list.get(0);
        }
        return null;
    }

    /**
     * 检验用户是否具有添加和编辑权限
     * 
     * @param articleId
     * @param userId
     * @param type
     * @return
     * @return KnowledgeCatalogRights
     */
    public KnowledgeCatalogRights searchCatalogRights(String articleId, String userId, int type) {
        // Looks through every catalog the article is linked to and returns the first rights row of
        // the requested ftype that has isAll 1 or names the user by substring. Null means no such
        // row. One matching catalog is enough, even if the article's other catalogs have no such
        // right.
        StringBuffer hql = new StringBuffer();
        hql.append(" select a from KnowledgeCatalogRights a,ArticleCatalog b ");
        hql.append(" where a.catalogId=b.catalogId and ");
        hql.append(" b.articleId=:articleId and a.ftype=:ftype");
        hql.append(" and (a.userIds like :userIds");
        hql.append(" or a.isAll=1)");
        Query query = session.createQuery(hql.toString());
        query.setString("articleId", articleId);
        query.setInteger("ftype", type);
        query.setString("userIds", "%" + userId + "%");
        List list = query.list();
        if (list != null && list.size() > 0) {
            return (KnowledgeCatalogRights) list.get(0);
        }
        return null;
    }

    /**
     * 根据档案ID获取分类档案关联表的信息
     * 
     * @param articleId
     * @return
     * @return ArticleCatalog
     */
    public ArticleCatalog getArticleCatalog(String articleId) {
        String hql = "from ArticleCatalog where articleId=:articleId";
        Query query = session.createQuery(hql);
        query.setString("articleId", articleId);
        List list = query.list();
        if (list != null && list.size() > 0) {
            return (ArticleCatalog) list.get(0);
        }
        return null;
    }

    /**
     * 判断知识库树的根目录数据名称是否重名
     * 
     * @param catalogId
     * @param catalogName
     * @param parentId
     * @return
     */
    public boolean isRepeatRootCatalog(String catalogId, String catalogName, String parentId) {
        // The query is built in one of two ways. With no catalogId, it looks for a non-deleted
        // catalog named catalogName under parentId. With a catalogId and no parentId, it
        // self-joins to find a non-deleted sibling that shares the catalog's parentId and name but
        // has a different fid. Naming c5 "Docs" when sibling c7 is already "Docs" returns true.
        StringBuffer hql = new StringBuffer();
        if (catalogId == null) {
            hql.append("select a from KnowledgeCatalogBase a where a.fname=:catalogName and a.parentId=:parentId and a.isDel=0");
        } else if (parentId == null) {
            hql.append("select a from KnowledgeCatalogBase a,KnowledgeCatalogBase b where a.fid<>:catalogId and a.fname=:catalogName  ");
            hql.append(" and a.isDel=0 and a.parentId =b.parentId and b.fid=:catalogId");
        }
        Query query = session.createQuery(hql.toString());
        if (catalogId != null) {
            query.setString("catalogId", catalogId);
        }
        if (parentId != null) {
            query.setString("parentId", parentId);
        }
        query.setString("catalogName", catalogName);
        List list = query.list();
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断我的点评收藏目录树目录数据名称是否重名
     * 
     * @param articleFavoriteBase
     * @return
     * @return boolean
     */

    public boolean isRepeatPrivateCatalog(ArticleFavoriteBase articleFavoriteBase) {
        // Builds the filter from whichever fields are non-null: parentId, fid (excluding the
        // folder itself), fname and userId. A folder with a fid skips its own row through fid<>,
        // while one with a null fid is compared against every same-named sibling. If all four
        // fields are null, the query matches every folder, so any existing row returns true.
        StringBuffer hql = new StringBuffer();
        hql.append("from ArticleFavoriteBase where 1=1");
        if (articleFavoriteBase.getParentId() != null) {
            hql.append(" and parentId=:parentId");
        }

        if (articleFavoriteBase.getFid() != null) {
            hql.append(" and fid<>:fid");
        }
        if (articleFavoriteBase.getFname() != null) {
            hql.append(" and fname=:fname");
        }
        if (articleFavoriteBase.getUserId() != null) {
            hql.append(" and userId=:userId");
        }
        Query query = session.createQuery(hql.toString());
        if (articleFavoriteBase.getParentId() != null) {
            query.setParameter("parentId", articleFavoriteBase.getParentId());
        }
        if (articleFavoriteBase.getFid() != null) {
            query.setParameter("fid", articleFavoriteBase.getFid());
        }
        if (articleFavoriteBase.getFname() != null) {
            query.setParameter("fname", articleFavoriteBase.getFname());
        }
        if (articleFavoriteBase.getUserId() != null) {
            query.setParameter("userId", articleFavoriteBase.getUserId());
        }
        List list = query.list();
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取录入相关的附件信息列表;
     * 
     * @param relateId
     * @return
     */
    public List<AccessoryBase> getAccessoryBaseList(String relateId) {
        // A blank id returns a fresh empty list without querying. Unlike getAccessoryByArticle,
        // attachments with isDel set are left out.
        if (StringUtils.isBlank(relateId)) {
            return new ArrayList<AccessoryBase>();
        }
        StringBuffer hql = new StringBuffer();
        hql.append("from AccessoryBase where isDel=0 and relateId=:relateId");
        Query query = session.createQuery(hql.toString());
        query.setString("relateId", relateId);
        return query.list();
    }

    /**
     * 获取录入相关分类信息列表
     * 
     * @param articleId
     * @return
     */
    public List<ArticleCatalog> getArticleCatalogList(String articleId) {
        // Returns every catalog link of the article; a blank id yields an empty list without a
        // query.
        if (StringUtils.isBlank(articleId)) {
            return new ArrayList<ArticleCatalog>();
        }
        StringBuffer hql = new StringBuffer();
        hql.append("from ArticleCatalog where  articleId=:articleId");
        Query query = session.createQuery(hql.toString());
        query.setString("articleId", articleId);
        return query.list();
    }

    /**
     * 获取档案收藏信息列表
     * 
     * @param articleId
     * @return
     */
    public List<ArticleCollector> getArticleCollectorList(String articleId) {
        // Returns all collector rows of the article, or an empty list for a blank id.
        if (StringUtils.isBlank(articleId)) {
            return new ArrayList<ArticleCollector>();
        }
        StringBuffer hql = new StringBuffer();
        hql.append("from ArticleCollector where articleId=:articleId");
        Query query = session.createQuery(hql.toString());
        query.setString("articleId", articleId);
        return query.list();
    }

    /**
     * 获取档案评论息列表
     * 
     * @param articleId
     * @return
     */
    public List<ArticleScore> getArticleScoreList(String articleId) {
        // Returns all ratings of the article in database order, unlike the paged overload, which
        // sorts by commentDate.
        if (StringUtils.isBlank(articleId)) {
            return new ArrayList<ArticleScore>();
        }
        StringBuffer hql = new StringBuffer();
        hql.append("from ArticleScore where  articleId=:articleId");
        Query query = session.createQuery(hql.toString());
        query.setString("articleId", articleId);
        return query.list();
    }

    /**
     * 校验排序属性名，只允许由字母、数字、下划线和点组成的属性路径
     * 
     * @param property
     * @return String
     */
    private static String orderProperty(String property) {
        // Guards text that is spliced into ORDER BY. It rejects null, empty, a leading or trailing
        // dot, and empty path segments: "a..b", ".fid" and "fid." all throw QueryException, a
        // HibernateException subtype, before any query is built.
        if (property == null || property.length() == 0 || property.startsWith(".") || property.endsWith(".")
                || property.indexOf("..") >= 0) {
            throw new QueryException("invalid sort property: " + property);
        }
        // Each character must be a letter, digit, underscore or dot, and Character.isLetterOrDigit
        // also accepts non-ASCII letters. "a.deployDate" passes unchanged, while "deployDate desc"
        // fails on the space and "fid;drop" on the semicolon.
        for (int i = 0; i < property.length(); i++) {
            char c = property.charAt(i);
            if (c != '.' && c != '_' && !Character.isLetterOrDigit(c)) {
                throw new QueryException("invalid sort property: " + property);
            }
        }
        return property;
    }

    /**
     * 校验排序方向，只允许asc、desc或空
     * 
     * @param direction
     * @return String
     */
    private static String orderDirection(String direction) {
        // Null throws. Otherwise the trimmed value must be empty, or "asc" or "desc" in any case,
        // and the original untrimmed string is returned. " DESC " comes back as " DESC ", and ""
        // adds nothing, so the default ascending order applies. "descending" throws.
        if (direction != null) {
            String d = direction.trim();
            if (d.length() == 0 || "asc".equalsIgnoreCase(d) || "desc".equalsIgnoreCase(d)) {
                return direction;
            }
        }
        throw new QueryException("invalid sort direction: " + direction);
    }

}
