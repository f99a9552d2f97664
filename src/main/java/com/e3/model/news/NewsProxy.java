/*
 * Reads published news: one item by fid through the generic E3CommonDao, and a filtered list of
 * items plus the matching count through NewsDao. The list and count methods take the same filters,
 * so a caller can pair them to page through results, though each call runs in a session of its
 * own.
 */
package com.e3.model.news;

import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.NewBase;

import java.util.List;

import org.hibernate.Session;

/**
 * 新闻。Each method takes its own session from E3HibernateUtil, delegates to NewsDao and closes
 * the session in finally.
 */
public class NewsProxy {

	/**
	 * 根据fid得到新闻，没有时为null
	 */
	public NewBase getNewBaseById(String fid) throws Exception {
		// This method goes through E3CommonDao and opens no session here, unlike the two NewsDao
		// methods below.
		return new E3CommonDao<NewBase>().getObjectById(NewBase.class, fid);
	}

	/**
	 * 已发布新闻列表，每页20条
	 */
	public List<NewBase> getNewList(String userId, int startRow, String sortName, String sortType, String fname,
			String ftype, String startDate, String endDate, String issueUser, String issueUnit) throws Exception {
		Session session = E3HibernateUtil.getSession();
		NewsDao dao = new NewsDao(session);
		try {
			// startRow and the sort and filter strings are handed to NewsDao unchanged.
			return dao.getNewList(userId, startRow, sortName, sortType, fname, ftype, startDate, endDate, issueUser,
					issueUnit);
		} finally {
			// Closing in finally releases the session even when the query throws, and the
			// exception still reaches the caller.
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 已发布新闻数
	 */
	public int getNewListCount(String userId, String fname, String ftype, String startDate, String endDate, String issueUser,
			String issueUnit) throws Exception {
		Session session = E3HibernateUtil.getSession();
		NewsDao dao = new NewsDao(session);
		try {
			return dao.getNewListCount(userId, fname, ftype, startDate, endDate, issueUser, issueUnit);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
