/*
 * Wraps each link-man persistence operation in its own Hibernate session from E3HibernateUtil and
 * hands the actual work to a LinkManDao built on that session. Write operations take a
 * transactional session, commit after the DAO call, and on any exception roll back and rethrow it
 * unchanged. Read operations take a plain session and only close it. Every method closes the
 * session in finally, so no session outlives a call and callers never manage transactions
 * themselves.
 */
package com.e3.model.customers;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.LinkMan;
import com.e3.orm.e3.LinkmanTransfer;

import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class LinkManProxy {
	/**
	 * Commit, rollback and close take no session argument, so they act on the session
	 * E3HibernateUtil handed out just above. The DAO call must therefore sit between
	 * getTransactSession and commitTransaction.
	 */
	public void add(LinkMan linkMan) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		LinkManDao linkManDao = new LinkManDao(session);
		try {
			linkManDao.add(linkMan);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}

	}

	/**
	 * The conds map and the startRow/rowCount paging values pass through untouched, and
	 * LinkManDao.getLinkMans decides what they mean.
	 */
	public List<LinkMan> getLinkMans(Map<String, Object> conds, Integer startRow, Integer rowCount) throws Exception {
		Session session = E3HibernateUtil.getSession();
		LinkManDao linkManDao = new LinkManDao(session);
		try {
			return linkManDao.getLinkMans(conds, startRow, rowCount);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public int getLinkMansCount(Map<String, Object> conds) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			LinkManDao linkManDao = new LinkManDao(session);
			return linkManDao.getLinkMansCount(conds);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public LinkMan getLinkManByFid(String linkman_id) throws Exception {
		LinkMan linkMan;
		Session session = E3HibernateUtil.getSession();
		try {
			LinkManDao linkManDao = new LinkManDao(session);
			linkMan = linkManDao.getLinkManByFid(linkman_id);
			return linkMan;
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public void editLinkMan(LinkMan linkMan) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		LinkManDao linkManDao = new LinkManDao(session);
		try {
			linkManDao.updateLinkMan(linkMan);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Soft delete: the record is loaded, flagged with isDel 1 and saved back in one transaction
	 * rather than removed. If the lookup yields null, setIsDel throws, and the catch below rolls
	 * the transaction back before rethrowing.
	 */
	public void deletelinkMan(String linkman_id) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		LinkManDao linkManDao = new LinkManDao(session);
		try {
			LinkMan linkMan = linkManDao.getLinkManByFid(linkman_id);
			linkMan.setIsDel(1);
			linkManDao.updateLinkMan(linkMan);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Unlike deletelinkMan, the whole removal for a customer is left to a single DAO call and
	 * committed as one transaction.
	 */
	public void deletelinkManByCustomerId(String customer_id) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		LinkManDao linkManDao = new LinkManDao(session);
		try {
			linkManDao.deletelinkManByCustomerId(customer_id);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public void addLinkManTransfer(LinkmanTransfer linkmanTransfer) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		LinkManDao linkManDao = new LinkManDao(session);
		try {
			linkManDao.addLinkManTransfer(linkmanTransfer);
			E3HibernateUtil.commitTransaction();

		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public List<LinkmanTransfer> getTransferLinkMan(String fid) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			LinkManDao linkManDao = new LinkManDao(session);
			return linkManDao.getTransferLinkMan(fid);

		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Both arguments go straight to the DAO within one transaction. If the DAO throws, rollback
	 * runs before the rethrow, so none of its changes are committed.
	 */
	public void updatelinkManCustomernameByCustomerId(String fname, String customer_id) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		LinkManDao linkManDao = new LinkManDao(session);
		try {
			linkManDao.updatelinkManCustomernameByCustomerId(fname, customer_id);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

}
