package com.e3.model.coordinator;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.CoordinatorAccessory;
import com.e3.orm.e3.CoordinatorAnswer;
import com.e3.orm.e3.CoordinatorBase;
import com.e3.orm.e3.CoordinatorStep;
import com.e3.pubsub.Sort;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 协作事项: the items (CoordinatorBase), their steps (CoordinatorStep, ordered by findex), and the
 * answers (CoordinatorAnswer) and referenced files (CoordinatorAccessory) of a step.
 */
public class CoordinatorDao extends ProxyDao {

	public CoordinatorDao(Session session) {
		super(session);
	}

	public void saveObject(Object obj) {
		session.save(obj);
	}

	public void updateObject(Object obj) {
		session.update(obj);
	}

	public void deleteObject(Object obj) {
		session.delete(obj);
	}

	/**
	 * The items the user created or takes part in (userids), filtered by each other argument that
	 * is given: fname by part, isFinished and isdel ("1"/"true" or "0"/"false"), createdate from
	 * startDate and up to endDate (yyyy-MM-dd); ordered by sort (createdate desc when it names no
	 * plain property); maxRow rows from startRow.
	 */
	@SuppressWarnings("unchecked")
	public List<CoordinatorBase> getCoordinatorBaseList(String userId, String fname, String isFinished,
			String startDate, String endDate, String isdel, int startRow, int maxRow, Sort sort) {
		String sortName = "createdate";
		String sortType = "desc";
		if (sort != null && StringUtils.isAlphanumeric(sort.getSortName()) && StringUtils.isNotEmpty(sort.getSortName())) {
			sortName = sort.getSortName();
			sortType = StringUtils.equalsIgnoreCase(sort.getSortType(), "asc") ? "asc" : "desc";
		}
		Query query = coordinatorQuery("from CoordinatorBase", userId, fname, isFinished, startDate, endDate, isdel,
				" order by " + sortName + " " + sortType);
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		return query.list();
	}

	public int getCoordinatorListSearchResultNumber(String userId, String fname, String isFinished,
			String startDate, String endDate, String isdel) {
		Query query = coordinatorQuery("select count(*) from CoordinatorBase", userId, fname, isFinished, startDate,
				endDate, isdel, "");
		Object obj = query.uniqueResult();
		return obj == null ? 0 : ((Number) obj).intValue();
	}

	private Query coordinatorQuery(String select, String userId, String fname, String isFinished, String startDate,
			String endDate, String isdel, String orderBy) {
		StringBuffer hql = new StringBuffer(select).append(" where 1=1");
		if (StringUtils.isNotBlank(userId)) {
			hql.append(" and (creater=:userId or userids like :userIds)");
		}
		if (StringUtils.isNotBlank(fname)) {
			hql.append(" and fname like :fname");
		}
		if (StringUtils.isNotBlank(isFinished)) {
			hql.append(" and isfinish=:isfinish");
		}
		if (StringUtils.isNotBlank(isdel)) {
			hql.append(" and isdel=:isdel");
		}
		if (StringUtils.isNotBlank(startDate)) {
			hql.append(" and createdate>=:startDate");
		}
		if (StringUtils.isNotBlank(endDate)) {
			hql.append(" and createdate<=:endDate");
		}
		hql.append(orderBy);
		Query query = session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(userId)) {
			query.setString("userId", userId);
			query.setString("userIds", "%" + userId + "%");
		}
		if (StringUtils.isNotBlank(fname)) {
			query.setString("fname", "%" + fname + "%");
		}
		if (StringUtils.isNotBlank(isFinished)) {
			query.setBoolean("isfinish", isTrue(isFinished));
		}
		if (StringUtils.isNotBlank(isdel)) {
			query.setBoolean("isdel", isTrue(isdel));
		}
		if (StringUtils.isNotBlank(startDate)) {
			query.setString("startDate", startDate + " 00:00:00");
		}
		if (StringUtils.isNotBlank(endDate)) {
			query.setString("endDate", endDate + " 23:59:59");
		}
		return query;
	}

	private boolean isTrue(String flag) {
		return "1".equals(flag) || "true".equalsIgnoreCase(flag);
	}

	public void setCoordinatorBaseDeleted(String fid) {
		Query query = session.createQuery("update CoordinatorBase set isdel=:isdel where fid=:fid");
		query.setBoolean("isdel", true);
		query.setString("fid", fid);
		query.executeUpdate();
	}

	@SuppressWarnings("unchecked")
	public List<CoordinatorStep> getCoordinatorStepList(String coordinationid) {
		Query query = session.createQuery("from CoordinatorStep where coordinationid=:coordinationid order by findex");
		query.setString("coordinationid", coordinationid);
		return query.list();
	}

	/**
	 * The findex after the last step of the item (0 for its first step).
	 */
	public int getNextStepIndex(String coordinationid) {
		Query query = session.createQuery("select max(findex) from CoordinatorStep where coordinationid=:coordinationid");
		query.setString("coordinationid", coordinationid);
		Object obj = query.uniqueResult();
		return obj == null ? 0 : ((Number) obj).intValue() + 1;
	}

	public void updateStepIndex(String coordinationid, String stepId, int findex) {
		Query query = session.createQuery(
				"update CoordinatorStep set findex=:findex where fid=:fid and coordinationid=:coordinationid");
		query.setInteger("findex", findex);
		query.setString("fid", stepId);
		query.setString("coordinationid", coordinationid);
		query.executeUpdate();
	}

	/**
	 * Deletes the step of the item with its answers and file references.
	 */
	public void deleteCoordinatorStep(String coordinationid, String stepId) {
		String[] hqls = { "delete from CoordinatorAnswer where coordinationid=:coordinationid and stepid=:stepid",
				"delete from CoordinatorAccessory where coordinationid=:coordinationid and stepid=:stepid",
				"delete from CoordinatorStep where coordinationid=:coordinationid and fid=:stepid" };
		for (String hql : hqls) {
			Query query = session.createQuery(hql);
			query.setString("coordinationid", coordinationid);
			query.setString("stepid", stepId);
			query.executeUpdate();
		}
	}

	/**
	 * Deletes the answer and the answers given to it.
	 */
	public void deleteCoordinatorAnswer(String fid) {
		Query query = session.createQuery("delete from CoordinatorAnswer where fid=:fid or answerparentid=:fid");
		query.setString("fid", fid);
		query.executeUpdate();
	}

	/**
	 * The answers of a step (of the whole item when stepid is blank), oldest first.
	 */
	@SuppressWarnings("unchecked")
	public List<CoordinatorAnswer> getCoordinatorAnswerList(String coordinationid, String stepid) {
		return stepQuery("from CoordinatorAnswer", coordinationid, stepid, " order by answerdate").list();
	}

	/**
	 * The newest answers of the item, maxRow from startRow.
	 */
	@SuppressWarnings("unchecked")
	public List<CoordinatorAnswer> getCoordinatorAnswer(String coordinationid, int startRow, int maxRow) {
		Query query = stepQuery("from CoordinatorAnswer", coordinationid, null, " order by answerdate desc");
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		return query.list();
	}

	/**
	 * The file references of a step (of the whole item when stepid is blank), oldest first.
	 */
	@SuppressWarnings("unchecked")
	public List<CoordinatorAccessory> getCoordinatorAccessoryList(String coordinationid, String stepid) {
		return stepQuery("from CoordinatorAccessory", coordinationid, stepid, " order by referdate").list();
	}

	/**
	 * The reference of this file (fileid, filetype) in the step, or null.
	 */
	public CoordinatorAccessory getCoordinatorAccessoryFile(String coordinationid, String stepid, String filetype,
			String fileid) {
		Query query = stepQuery("from CoordinatorAccessory", coordinationid, stepid,
				" and filetype=:filetype and fileid=:fileid");
		query.setString("filetype", filetype);
		query.setString("fileid", fileid);
		List<?> list = query.list();
		return list.isEmpty() ? null : (CoordinatorAccessory) list.get(0);
	}

	private Query stepQuery(String from, String coordinationid, String stepid, String tail) {
		StringBuffer hql = new StringBuffer(from).append(" where coordinationid=:coordinationid");
		if (StringUtils.isNotBlank(stepid)) {
			hql.append(" and stepid=:stepid");
		}
		hql.append(tail);
		Query query = session.createQuery(hql.toString());
		query.setString("coordinationid", coordinationid);
		if (StringUtils.isNotBlank(stepid)) {
			query.setString("stepid", stepid);
		}
		return query;
	}
}
