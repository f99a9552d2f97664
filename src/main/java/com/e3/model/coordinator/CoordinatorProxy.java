/*
 * Lets the coordination screens create, change, delete and read items, steps, answers and file
 * references, with every public call opening and closing its own Hibernate session. Every write
 * wraps its work in an anonymous Write and hands it to write(), which runs it on a CoordinatorDao
 * over a transactional session. Reads open a plain session instead, call the DAO and close the
 * session in finally. Lookups by id go through E3CommonDao. The class holds no state between
 * calls, so the order of calls does not matter.
 */
package com.e3.model.coordinator;

import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.CoordinatorAccessory;
import com.e3.orm.e3.CoordinatorAnswer;
import com.e3.orm.e3.CoordinatorBase;
import com.e3.orm.e3.CoordinatorStep;
import com.e3.pubsub.Sort;
import com.e3.utils.SysUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

/**
 * 协作事项: works through CoordinatorDao, each call in a session of its own. Writes commit, or roll
 * back and rethrow.
 */
public class CoordinatorProxy {

	/**
	 * Callback for one unit of write work. run declares no checked exceptions, so work passed in
	 * can only fail with unchecked ones, which write() still catches.
	 */
	private interface Write {
		void run(CoordinatorDao dao);
	}

	/**
	 * Steps run in a fixed order: open a transactional session, run the work on a DAO bound to
	 * that session, commit. A failure at any step reaches the catch, so nothing is half committed
	 * by this method.
	 */
	private void write(Write work) throws Exception {
		try {
			Session session = E3HibernateUtil.getTransactSession();
			work.run(new CoordinatorDao(session));
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			// Rollback comes before the rethrow, so the caller sees the original exception only
			// after the transaction is undone.
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			// Runs on success and on failure alike, so no call leaves a session open behind it.
			E3HibernateUtil.closeSession();
		}
	}

	// ///////////////////////////// items /////////////////////////////

	public void addCoordinatorBase(final CoordinatorBase coordinatorBase) throws Exception {
		write(new Write() {
			public void run(CoordinatorDao dao) {
				dao.saveObject(coordinatorBase);
			}
		});
	}

	public void updateCoordinatorBase(final CoordinatorBase coordinatorBase) throws Exception {
		write(new Write() {
			public void run(CoordinatorDao dao) {
				dao.updateObject(coordinatorBase);
			}
		});
	}

	/**
	 * Marks the item deleted (isdel); reopening it clears the mark.
	 */
	public void deleteCoordinatorBase(final String fid) throws Exception {
		write(new Write() {
			public void run(CoordinatorDao dao) {
				dao.setCoordinatorBaseDeleted(fid);
			}
		});
	}

	public CoordinatorBase getCoordinatorBaseById(String fid) throws Exception {
		// Uses E3CommonDao directly rather than a session opened here.
		return new E3CommonDao<CoordinatorBase>().getObjectById(CoordinatorBase.class, fid);
	}

	public List<CoordinatorBase> getCoordinatorBaseList(String userId, String fname, String isFinished,
			String startDate, String endDate, String isdel, int startRow, int maxRow, Sort sort) throws Exception {
		try {
			// List and count reads use a session without a transaction, because they only read.
			Session session = E3HibernateUtil.getSession();
			CoordinatorDao dao = new CoordinatorDao(session);
			return dao.getCoordinatorBaseList(userId, fname, isFinished, startDate, endDate, isdel, startRow, maxRow,
					sort);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Takes the same filters as getCoordinatorBaseList but no paging or sort. A caller can pair
	 * the two to get one page and the total that the pager needs.
	 */
	public int getCoordinatorListSearchResultNumber(String userId, String fname, String isFinished, String startDate,
			String endDate, String isdel) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			CoordinatorDao dao = new CoordinatorDao(session);
			return dao.getCoordinatorListSearchResultNumber(userId, fname, isFinished, startDate, endDate, isdel);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	// ///////////////////////////// steps /////////////////////////////

	/**
	 * Saves the step as the last one of its item.
	 */
	public void addCoordinatorStep(final CoordinatorStep coordinatorStep) throws Exception {
		write(new Write() {
			public void run(CoordinatorDao dao) {
				// The next index is read in the same transaction as the save. If the save fails,
				// the rollback also discards the index that was just computed.
				coordinatorStep.setFindex(dao.getNextStepIndex(coordinatorStep.getCoordinationid()));
				dao.saveObject(coordinatorStep);
			}
		});
	}

	public void updateCoordinatorStep(final CoordinatorStep coordinatorStep) throws Exception {
		write(new Write() {
			public void run(CoordinatorDao dao) {
				dao.updateObject(coordinatorStep);
			}
		});
	}

	/**
	 * Deletes the step with its answers and file references.
	 */
	public void deleteCoordinatorStep(final String coordinationid, final String fid) throws Exception {
		write(new Write() {
			public void run(CoordinatorDao dao) {
				dao.deleteCoordinatorStep(coordinationid, fid);
			}
		});
	}

	public CoordinatorStep getCoordinatorStepById(String fid) throws Exception {
		return new E3CommonDao<CoordinatorStep>().getObjectById(CoordinatorStep.class, fid);
	}

	public List<CoordinatorStep> getCoordinatorStepList(String coordinationid) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			CoordinatorDao dao = new CoordinatorDao(session);
			return dao.getCoordinatorStepList(coordinationid);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Numbers the steps of the item in the order of stepids (step ids separated by commas).
	 */
	public void saveCoordinatorStepOrder(final String coordinationid, final String stepids) throws Exception {
		write(new Write() {
			public void run(CoordinatorDao dao) {
				// defaultString turns a null stepids into "", which splits into no ids, so nothing
				// is updated. split also drops empty tokens. For example, "a, b,,c" gives a, b and
				// c with indexes 0, 1 and 2.
				String[] ids = StringUtils.split(StringUtils.defaultString(stepids), ",");
				for (int i = 0; i < ids.length; i++) {
					// The new index is each id's position in the list, counted from 0. All updates
					// share one transaction, so a failure leaves the old order in place.
					dao.updateStepIndex(coordinationid, ids[i].trim(), i);
				}
			}
		});
	}

	// ///////////////////////////// answers /////////////////////////////

	public void addCoordinatorAnswer(final CoordinatorAnswer coordinatorAnswer) throws Exception {
		write(new Write() {
			public void run(CoordinatorDao dao) {
				dao.saveObject(coordinatorAnswer);
			}
		});
	}

	/**
	 * Deletes the answer and the answers given to it.
	 */
	public void deleteCoordinatorAnswer(final String fid) throws Exception {
		write(new Write() {
			public void run(CoordinatorDao dao) {
				dao.deleteCoordinatorAnswer(fid);
			}
		});
	}

	public CoordinatorAnswer getCoordinatorAnswerById(String fid) throws Exception {
		return new E3CommonDao<CoordinatorAnswer>().getObjectById(CoordinatorAnswer.class, fid);
	}

	public List<CoordinatorAnswer> getCoordinatorAnswerList(String coordinationid, String stepid) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			CoordinatorDao dao = new CoordinatorDao(session);
			return dao.getCoordinatorAnswerList(coordinationid, stepid);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * The newest answers of the item, maxRow from startRow.
	 */
	public List<CoordinatorAnswer> getCoordinatorAnswer(String coordinationid, int startRow, int maxRow)
			throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			CoordinatorDao dao = new CoordinatorDao(session);
			return dao.getCoordinatorAnswer(coordinationid, startRow, maxRow);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	// ///////////////////////////// file references /////////////////////////////

	public void addCoordinatorAccessory(final CoordinatorAccessory coordinatorAccessory) throws Exception {
		write(new Write() {
			public void run(CoordinatorDao dao) {
				dao.saveObject(coordinatorAccessory);
			}
		});
	}

	/**
	 * Unlike the other deletes, this one takes the entity itself and not an id, and hands it to
	 * deleteObject unchanged.
	 */
	public void deleteCoordinatorAccessory(final CoordinatorAccessory coordinatorAccessory) throws Exception {
		write(new Write() {
			public void run(CoordinatorDao dao) {
				dao.deleteObject(coordinatorAccessory);
			}
		});
	}

	public CoordinatorAccessory getCoordinatorAccessoryById(String fid) throws Exception {
		return new E3CommonDao<CoordinatorAccessory>().getObjectById(CoordinatorAccessory.class, fid);
	}

	public List<CoordinatorAccessory> getCoordinatorAccessoryList(String coordinationid, String stepid)
			throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			CoordinatorDao dao = new CoordinatorDao(session);
			return dao.getCoordinatorAccessoryList(coordinationid, stepid);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * The step's reference of this file, or null.
	 */
	public CoordinatorAccessory getCoordinatorAccessoryFile(String coordinationid, String stepid, String filetype,
			String fileid) throws Exception {
		// Narrows by item, step, file type and file id. A caller can use it to look up an existing
		// reference before adding a new one.
		try {
			Session session = E3HibernateUtil.getSession();
			CoordinatorDao dao = new CoordinatorDao(session);
			return dao.getCoordinatorAccessoryFile(coordinationid, stepid, filetype, fileid);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	// ///////////////////////////// text helpers /////////////////////////////

	public static String processSpecialWordsInContent(String content) {
		// Static and free of sessions. Both helpers only pass their argument to SysUtil and return
		// its result.
		return SysUtil.processSpecialWordsInContent(content);
	}

	public static String getCurrentUserName(String userId) {
		return SysUtil.getCurrentUserName(userId);
	}
}
