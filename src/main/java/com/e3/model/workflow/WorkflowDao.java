/*
 * Reads and writes workflow records (instances, nodes, per-user owner rows, their additions, node
 * logs, voucher callbacks, authorizations, notices, forms and reports) through the Hibernate
 * session kept by ProxyDao. Each method builds one HQL statement, binds its values and either
 * returns the matching entities, a count or the first match, or runs a bulk update or delete. The
 * search methods assemble HQL in a StringBuffer, collect named values in a map and finish through
 * createSearchQuery, and appendOrderBy checks and appends the caller's sort. Most list searches
 * have a count twin whose filters must be kept identical for paging to add up. No method here
 * begins, commits or flushes a transaction.
 */
package com.e3.model.workflow;

import com.e3.Constants;
import com.e3.db.ProxyDao;
import com.e3.orm.e3.FormBase;
import com.e3.orm.e3.ReportAuthor;
import com.e3.orm.e3.ReportBase;
import com.e3.orm.e3.ReportField;
import com.e3.orm.e3.VoucherCallback;
import com.e3.orm.e3.WfAnswer;
import com.e3.orm.e3.WfAnswerNotify;
import com.e3.orm.e3.WfAuthorize;
import com.e3.orm.e3.WfInstance;
import com.e3.orm.e3.WfInstanceAddition;
import com.e3.orm.e3.WfInstanceNode;
import com.e3.orm.e3.WfInstanceNodeLog;
import com.e3.orm.e3.WfInstanceOwner;
import com.e3.orm.e3.WfInstanceOwnerAddition;
import com.e3.orm.e3.WfInstanceOwnerFeedback;
import com.e3.orm.e3.WfModule;
import com.e3.orm.e3.WfType;
import com.e3.pubsub.Sort;
import com.e3.utils.CommonUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * All queries share the inherited session field, so the reads and bulk writes issued by one
 * instance see each other's changes only as far as that session and its transaction allow.
 */
public class WorkflowDao extends ProxyDao {
	
	/**
	 * The given session is handed to ProxyDao and becomes the session every method below uses.
	 */
	public WorkflowDao(Session session) {
		super(session);
	}
	
	/**
	 * The three save methods pass the entity straight to the session, so insert or update timing
	 * follows the session's flush rules and nothing is written here at call time.
	 */
	public void saveObject(Object obj) {
		session.save(obj);
	}
	
	public void updateObject(Object obj) {
		session.update(obj);
	}
	
	public void saveOrUpdateObject(Object obj) {
		session.saveOrUpdate(obj);
	}
	
	/**
	 * Runs as a bulk HQL update, so a WfInstance already loaded in this session keeps its old
	 * fstatus in memory until it is refreshed or reloaded.
	 */
	public void updateWfInstanceStatus(String wfInstanceId, int status) throws HibernateException {
		String hql = "update WfInstance a set a.fstatus=:fstatus where a.fid=:fid";
		Query query = session.createQuery(hql);
		query.setInteger("fstatus", status);
		query.setString("fid", wfInstanceId);
		query.executeUpdate();
	}
	
	/**
	 * Matches on nodeId, so every WfInstanceNode row sharing that id gets the new status, not just
	 * one.
	 */
	public void updateWfinstanceNodeStatus(String nodeId, int status) {
		String hql = "update WfInstanceNode a set a.nodeStatus=:nodeStatus where a.nodeId=:nodeId";
		Query query = session.createQuery(hql);
		query.setInteger("nodeStatus", status);
		query.setString("nodeId", nodeId);
		query.executeUpdate();
	}
	
	/**
	 * Flags every notice tied to any owner row of the workflow; the subquery goes through
	 * WfInstanceOwner, so this must run before the owners of that workflow are deleted or it
	 * updates nothing.
	 */
	public void updateWfAnswerNotifyStatus(String wfId, boolean status)
			throws HibernateException {
		String hql = "update WfAnswerNotify a set a.isRead=:status where a.ownerId in (select b.fid from WfInstanceOwner b where b.wfId=:wfId)";
		org.hibernate.Query query = session.createQuery(hql);
		query.setBoolean("status", status);
		query.setString("wfId", wfId);
		query.executeUpdate();
	}
	
	/**
	 * Looks the owner up by its own fid, not by a user id, and returns the first row found or null
	 * when none matches.
	 */
	public WfInstanceOwner getWfInstanceOwnerByUser(String ownerId) {
		String hql = "from WfInstanceOwner where fid=:ownerId";
		Query query = session.createQuery(hql);
		query.setString("ownerId", ownerId);
		List list = query.list();
		// The list-then-first pattern used by the single-result lookups in this class never throws
		// for several matches; it returns whichever row the database yields first.
		if (list != null && list.size() > 0) {
			return (WfInstanceOwner)list.get(0);
		}
		return null;
	}
	
	/**
	 * Returns the callback recorded for the workflow, or null; searchEndWorkflow and
	 * searchEndCertificate rely on the presence of such rows to split instances.
	 */
	public VoucherCallback getVoucherCallbackByWfid(String wfId) {
		String hql = "from VoucherCallback where wfId=:wfId";
		Query query = session.createQuery(hql);
		query.setString("wfId", wfId);
		List list = query.list();
		if (list != null && list.size() > 0) {
			return (VoucherCallback)list.get(0);
		}
		return null;
	}

	/**
	 * Removes only the WfInstance row; its additions, owners, owner additions and nodes have their
	 * own delete methods and are not touched here.
	 */
	public void deleteWfInstanceById(String fid) throws HibernateException {
		String hql = "delete from WfInstance a where a.fid=:fid";
		Query query = session.createQuery(hql);
		query.setString("fid", fid);
		query.executeUpdate();
	}

	public void deleteWfInstanceAdditionByWfId(String wfId)
			throws HibernateException {
		String hql = "delete from WfInstanceAddition where wfId=:wfId";
		Query query = session.createQuery(hql);
		query.setString("wfId", wfId);
		query.executeUpdate();
	}

	public void deleteWfInstanceOwnerByWfid(String wfId)
			throws HibernateException {
		String hql = "delete from WfInstanceOwner where wfId=:wfId";
		Query query = session.createQuery(hql);
		query.setString("wfId", wfId);
		query.executeUpdate();
	}
	
	public void deleteWfInstanceOwnerByNodeId(String nodeId, int nodeStatus)
			throws HibernateException {
		// Deletes only owners of the node in the given state whose addition row has isNotify 0 or
		// null, so owners flagged for notification survive; note the null case is included here
		// but not in getWfInstanceOwnerByNodeIdNoNotify.
		String hql = "delete from WfInstanceOwner where nodeId=:nodeId and nodeStatus=:nodeStatus and fid in (select ownerId from WfInstanceOwnerAddition where isNotify=0 or isNotify is null)";
		Query query = session.createQuery(hql);
		query.setString("nodeId", nodeId);
		query.setInteger("nodeStatus", nodeStatus);
		query.executeUpdate();
	}
	
	public void deleteWfInstanceOwnerAdditionByWfId(String wfId)
			throws HibernateException {
		// The subquery finds additions through WfInstanceOwner, so call this before
		// deleteWfInstanceOwnerByWfid; in the reverse order the owners are gone, the subquery is
		// empty and the additions stay.
		String hql = "delete from WfInstanceOwnerAddition where ownerId in (select fid from WfInstanceOwner where wfId=:wfId)";
		Query query = session.createQuery(hql);
		query.setString("wfId", wfId);
		query.executeUpdate();
	}
	
	/**
	 * Takes owner ids as one quoted, comma-separated string, turns it into an array and marks each
	 * listed owner with nodeStatus 1 and isfinished 1; the nodeId in the name plays no part.
	 */
	public void endWfInstanceOwnerByNodeId(String ownerIds) {
		// The two checks add a missing leading or trailing quote so that the strip in the split
		// below always removes exactly one quote at each end.
		if (!StringUtils.startsWithIgnoreCase(ownerIds, "'")) {
			ownerIds = "'" + ownerIds;
		}
		if (!StringUtils.endsWithIgnoreCase(ownerIds, "'")) {
			ownerIds += "'";
		}
		// A blank input becomes a single quote after the first two checks, which both passes
		// endsWith and would make substring(1, 0) throw; widening it to two quotes yields an empty
		// inner string instead.
		if (StringUtils.equals(ownerIds, "'")) {
			ownerIds = "''";
		}
		// Example: "'a', 'b'" strips to "a', 'b", and splitting on quote-comma-quote with any
		// spaces gives ["a","b"]; limit -1 keeps trailing empty entries, so the empty case gives
		// one empty id.
		String[] ids = ownerIds.substring(1, ownerIds.length() - 1).split("'\\s*,\\s*'", -1);
		StringBuffer hql = new StringBuffer();
		hql.append("update WfInstanceOwner set nodeStatus=")
		.append(1);
		hql.append(",isfinished=").append(1).append("  where ");
		hql.append("fid in (:ownerIds)");
		Query query = session.createQuery(hql.toString());
		// The id array is bound as a parameter list, so each id is passed as its own bound value
		// in the IN clause rather than spliced into the text.
		query.setParameterList("ownerIds", ids);
		query.executeUpdate();
	}

	public void deleteWfInstanceNode(String wfId) {
		String hql = "delete from WfInstanceNode where instanceId=:wfId";
		Query query = session.createQuery(hql);
		query.setString("wfId", wfId);
		query.executeUpdate();
	}

	public List<WfInstanceOwner> getWfInstanceOwnerByNodeId(String nodeId)
			throws HibernateException {
		String hql = "from WfInstanceOwner where nodeId=:nodeId";
		Query query = session.createQuery(hql);
		query.setString("nodeId", nodeId);
		return query.list();
	}
	
	/**
	 * Unlike deleteWfInstanceOwnerByNodeId, this requires isNotify to be exactly 0, so owners
	 * whose addition has a null isNotify are not returned.
	 */
	public List<WfInstanceOwner> getWfInstanceOwnerByNodeIdNoNotify(String nodeId)
	throws HibernateException {
		String hql = "from WfInstanceOwner wf where nodeId=:nodeId and fid in(select addi.ownerId from WfInstanceOwnerAddition addi where addi.ownerId=wf.fid and addi.isNotify=0)";
		Query query = session.createQuery(hql);
		query.setString("nodeId", nodeId);
		return query.list();
	}
	
	/**
	 * Returns 0 when the query yields null; the result is cast to Integer, so the count must come
	 * back as that type.
	 */
	public int getWfInstanceOwnerCountByNodeId(String nodeId) throws HibernateException {
		String hql = "select count(fid) from WfInstanceOwner where nodeId=:nodeId";
		Query query = session.createQuery(hql);
		query.setString("nodeId", nodeId);
		Object obj = query.uniqueResult();
		if (obj != null) {
			return ((Integer) obj).intValue();
		}
		return 0;
	}

	public List<WfInstanceOwner> getWfInstanceOwnerByWfId(String wfId)
			throws HibernateException {
		String hql = "from WfInstanceOwner where wfId=:wfId";
		Query query = session.createQuery(hql);
		query.setString("wfId", wfId);
		return query.list();
	}

	/**
	 * Returns only owners in nodeStatus 1, oldest answer first; the boolean argument does not
	 * change the query.
	 */
	public List<WfInstanceOwner> getWfInstanceOwnerByWfId(String wfId, boolean isend)
			throws HibernateException {
		String hql = "from WfInstanceOwner where wfId=:wfId and nodeStatus=:nodeStatus order by answerDate";
		Query query = session.createQuery(hql);
		query.setString("wfId", wfId);
		query.setInteger("nodeStatus", 1);
		return query.list();
	}
	
	// 查询 已阅、备阅、会签 的处理人，按处理时间排序
	public List<WfInstanceOwner> getAllWfInstanceOwners(String wfId, String nodeId,
			String isNotify, String nodeStatus) {
		// Joins each owner to its addition and drops pairs where the addition's authorize value
		// equals the owner's own userId, while keeping rows with no authorize value; distinct
		// removes repeats from the join.
		StringBuffer hql = new StringBuffer(
				"select distinct a from WfInstanceOwner a, WfInstanceOwnerAddition b where ");
		hql.append(" a.fid=b.ownerId and (b.authorize is  null or b.authorize<>a.userId) ");
		// isNotify is three-way: blank adds no filter, "true" keeps notified rows, and any other
		// text keeps rows whose flag is false or null.
		if (StringUtils.isNotBlank(isNotify)) {
			if (StringUtils.equals(isNotify, "true")) {
				hql.append(" and b.isNotify=").append(true);
			} else {
				hql.append(" and (b.isNotify=").append(false)
						.append(" or b.isNotify is null) ");
			}
		}
		if (StringUtils.isNotBlank(nodeStatus)) {
			hql.append(" and a.nodeStatus=:nodeStatus");
		}
		if (StringUtils.isNotBlank(wfId)) {
			hql.append(" and a.wfId=:wfId");
		}
		if (StringUtils.isNotBlank(nodeId)) {
			hql.append(" and a.nodeId=:nodeId");
		}
		hql.append(" order by a.answerDate");
		Query query = session.createQuery(hql.toString());
		// nodeStatus arrives as text and is trimmed and parsed here, so a non-numeric value throws
		// NumberFormatException before the query runs; each value is bound only when its clause
		// was appended above.
		if (StringUtils.isNotBlank(nodeStatus)) {
			query.setInteger("nodeStatus", Integer.parseInt(nodeStatus.trim()));
		}
		if (StringUtils.isNotBlank(wfId)) {
			query.setString("wfId", wfId);
		}
		if (StringUtils.isNotBlank(nodeId)) {
			query.setString("nodeId", nodeId);
		}
		return query.list();
	}

	/**
	 * Returns owners whose nodeStatus is 1 or 0 in the order they were received, leaving out every
	 * other state.
	 */
	public List<WfInstanceOwner> getApprWfInstanceOwnerByWfId(String wfId)
			throws HibernateException {
		StringBuffer sbff = new StringBuffer();
		sbff.append("from WfInstanceOwner where wfId=:wfId and (nodeStatus=")
				.append(1);
		sbff.append(" or nodeStatus=").append(0)
				.append(") order by recieveDate");
		Query query = session.createQuery(sbff.toString());
		query.setString("wfId", wfId);
		return query.list();
	}

	/**
	 * Returns every owner of the workflow still in nodeStatus 0; an empty list means none is in
	 * that state.
	 */
	public List<WfInstanceOwner> getStartIntanceOwnerByWfId(String wfId)
			throws HibernateException {
		String hql = "from WfInstanceOwner where wfId=:wfId and nodeStatus=:nodeStatus";
		Query query = session.createQuery(hql);
		query.setString("wfId", wfId);
		query.setInteger("nodeStatus", 0);
		return query.list();
	}

	/**
	 * Finds the first owner of the workflow whose addition row has isRestart 1, or null when none
	 * is flagged.
	 */
	public WfInstanceOwner getAfreshSendIntanceOwnerByWfId(String wfId)
			throws HibernateException {
		StringBuffer hql = new StringBuffer("");
		hql.append("select a from WfInstanceOwner a,WfInstanceOwnerAddition b");
		hql.append(" where a.fid=b.ownerId and wfId=:wfId and isRestart=")
				.append(1);
		Query query = session.createQuery(hql.toString());
		query.setString("wfId", wfId);
		List list = query.list();
		if (list != null && list.size() > 0) {
			return (WfInstanceOwner) list.get(0);
		}
		return null;
	}

	/**
	 * True when at least one WfInstanceNode of the workflow with this nodeId has nodeStatus 4,
	 * false otherwise; no owner rows are read despite the name.
	 */
	public boolean isOwnerFinish(String wfId, String nodeId) {
		StringBuffer hql = new StringBuffer(
				"from WfInstanceNode where instanceId=:wfId and nodeId=:nodeId and nodeStatus=")
				.append(4);
		Query query = session.createQuery(hql.toString());
		query.setString("wfId", wfId);
		query.setString("nodeId", nodeId);
		List list = query.list();
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}

	public WfInstanceAddition getWfInstanceAdditionByWfId(String wfId)
			throws HibernateException {
		String hql = "from WfInstanceAddition where wfId=:wfId";
		Query query = session.createQuery(hql);
		query.setString("wfId", wfId);
		List list = query.list();
		if (list != null && list.size() > 0) {
			return (WfInstanceAddition) list.get(0);
		}
		return null;
	}

	public WfInstanceNode getWfInstanceNodeByNodeId(String nodeId)
			throws HibernateException {
		String hql = "from WfInstanceNode where nodeId=:nodeId";
		Query query = session.createQuery(hql);
		query.setString("nodeId", nodeId);
		List list = query.list();
		if (list != null && list.size() > 0) {
			return (WfInstanceNode) list.get(0);
		}
		return null;
	}

	/**
	 * This overload ignores nodeId and returns the first node of the instance found in the
	 * requested state, or null.
	 */
	public WfInstanceNode getWfInstanceNodeByNodeId(String wfid, int state)
			throws HibernateException {
		String hql = "from WfInstanceNode where instanceId=:wfid and nodeStatus=:state";
		Query query = session.createQuery(hql);
		query.setString("wfid", wfid);
		query.setInteger("state", state);
		List list = query.list();
		if (list != null && list.size() > 0) {
			return (WfInstanceNode) list.get(0);
		}
		return null;
	}

	/**
	 * Lists distinct workflow types that have at least one active module (isUsed 1, isDel 0) open
	 * to the user either by isAll or by a userIds text containing the id, sorted by typeIndex.
	 */
	public List<WfType> getWftypeByUser(String userId) {
		StringBuffer hql = new StringBuffer(
				"select distinct a from WfType a,WfModule b");
		hql.append(" where a.fid=b.typeId and (b.userIds like :userId");
		hql.append(" or b.isAll=1) and b.isUsed=1 ");
		hql.append(" and b.isDel=0 order by a.typeIndex asc");
		Query query = session.createQuery(hql.toString());
		// LIKE with the id wrapped in percent signs matches any userIds value containing the id as
		// a substring, so an id that is a prefix of another also matches lists holding the longer
		// id.
		query.setString("userId", "%" + userId + "%");
		return query.list();
	}

	public List<WfType> getWftype() {
		StringBuffer hql = new StringBuffer(
				"from WfType where fstatus=1 and isdel=0 order by typeIndex");
		Query query = session.createQuery(hql.toString());
		return query.list();
	}

	/**
	 * Same access rule as getWftypeByUser but returns the modules of one type, limited to fstatus
	 * 1 or 5.
	 */
	public List<WfModule> getWfModuleByType(String typeId, String userId) {
		StringBuffer hql = new StringBuffer(
				"from WfModule where (fstatus=1 or fstatus=5) and ");
		hql.append(" (userIds like :userId");
		hql.append(" or isAll=1) and isUsed=1");
		hql.append(" and isDel=0 and typeId=:typeId");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", "%" + userId + "%");
		query.setString("typeId", typeId);
		return query.list();
	}

	/**
	 * Returns active modules in fstatus 1 or 5 that the user may start, matched by userIds, isAll
	 * or any listed unit, role or position id, all ORed inside one bracket.
	 */
	public List<WfModule> getWfModule(String userId, List<String> unitIds, List<String> rolerIds, List<String> positionIds) {
		StringBuffer hql = new StringBuffer(
				"select distinct a from WfModule a where (fstatus=1 or fstatus=5) and isUsed=1 and isDel=0 ");
		Map<String, String> params = new HashMap<String, String>();
		hql.append(" and (userIds like :userId");
		params.put("userId", "%" + userId + "%");
		hql.append(" or isAll=1 ");
		// Each id gets its own numbered placeholder; for unitIds ["u1","u2"] the text gains " or
		// unitIds like :unitId0 or unitIds like :unitId1" with values "%u1%" and "%u2%". A null
		// list adds nothing, and an empty one behaves the same.
		if (unitIds != null) {
			int i = 0;
			for(String unitId : unitIds) {
				hql.append(" or unitIds like :unitId").append(i);
				params.put("unitId" + i, "%" + unitId + "%");
				i++;
			}
		}
		if (rolerIds != null) {
			int i = 0;
			for(String rolerId : rolerIds) {
				hql.append(" or rolerIds like :rolerId").append(i);
				params.put("rolerId" + i, "%" + rolerId + "%");
				i++;
			}
		}
		if (positionIds != null) {
			int i = 0;
			for(String positionId : positionIds) {
				hql.append(" or positionIds like :positionId").append(i);
				params.put("positionId" + i, "%" + positionId + "%");
				i++;
			}
		}
		// Closes the bracket opened with the userIds test, so the OR chain cannot leak into the
		// fixed status filters before it.
		hql.append(") ");
		
		Query query = createSearchQuery(hql, params);
		return query.list();
	}

	public WfType getWfType(String typeId) {
		StringBuffer hql = new StringBuffer("from WfType where fid=:typeId");
		Query query = session.createQuery(hql.toString());
		query.setString("typeId", typeId);
		List list = query.list();
		if (list != null && list.size() > 0) {
			return (WfType) list.get(0);
		}
		return null;
	}

	/**
	 * Walks instance to module to type, returning the type of the workflow or null when any link
	 * is missing.
	 */
	public WfType getWfTypeByWfId(String wfId) {
		StringBuffer hql = new StringBuffer(
				"select distinct a from WfType a,WfModule b,WfInstance c");
		hql.append(" where a.fid=b.typeId and b.fid=c.moduleId and c.fid=:wfId");
		Query query = session.createQuery(hql.toString());
		query.setString("wfId", wfId);
		List list = query.list();
		if (list != null && list.size() > 0) {
			return (WfType) list.get(0);
		}
		return null;
	}

	/**
	 * Lists the user's owner rows in nodeStatus 0 on instances with fstatus 1, excluding rows
	 * whose addition has isNotify 1; searchTaskWorkflowCount must keep the same filters.
	 */
	public List<WfInstanceOwner> searchTaskWorkflow(String userId, Sort sort,
			int startRow, int maxRow) {
		StringBuffer hql = new StringBuffer("");
		hql.append(" select distinct a from WfInstanceOwner a,WfInstance b,");
		hql.append(" WfInstanceOwnerAddition c where a.fid=c.ownerId");
		hql.append(" and a.wfId=b.fid ");
		hql.append(" and a.nodeStatus=").append(0);
		hql.append(" and b.fstatus=:fstatus");
		hql.append(" and (c.isNotify=").append(0)
				.append(" or c.isNotify is null)");
		hql.append(" and a.userId=:userId");
		appendOrderBy(hql, " order by a.", sort);
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setInteger("fstatus", 1);
		// Passing -1 for either paging value returns the full list; any other pair pages by row
		// offset and size.
		if (startRow != -1 && maxRow != -1) {
			query.setFirstResult(startRow);
			query.setMaxResults(maxRow);
		}
		return query.list();
	}

	/**
	 * Lists owner rows the user has finished (nodeStatus 1) on instances with fstatus 1 or above,
	 * with optional answer-date, title and sender filters; searchFinishWorkflowCount mirrors these
	 * filters.
	 */
	public List<WfInstanceOwner> searchFinishWorkflow(String userId,
			String sendUser, String fname, String startDate, String endDate, Sort sort,
			int startRow, int maxRow) {
		StringBuffer hql = new StringBuffer("");
		Map<String, String> params = new HashMap<String, String>();
		hql.append(" select distinct a from WfInstanceOwner a,WfInstance b,");
		hql.append(" WfInstanceOwnerAddition c where a.fid=c.ownerId");
		if (StringUtils.isNotBlank(startDate)) {
			hql.append(" and a.answerDate>=:startDate");
			// A plain day string D becomes the bound text "D 00:00:00" for the start and "D
			// 23:59:59" for the end, so both boundary days are covered in full.
			params.put("startDate", startDate + " 00:00:00");
		}
		if (StringUtils.isNotBlank(endDate)) {
			hql.append(" and a.answerDate<=:endDate");
			params.put("endDate", endDate + " 23:59:59");
		}
		
		if (StringUtils.isNotBlank(fname)) {
			hql.append(" and b.fname like :fname");
			params.put("fname", "%" + fname + "%");
		}
		
		if (StringUtils.isNotBlank(sendUser)) {
			hql.append(" and b.createrId=:sendUser");
			params.put("sendUser", sendUser);
		}
		hql.append(" and a.wfId=b.fid and a.fid=c.ownerId");
		hql.append(" and a.nodeStatus=").append(1);
		hql.append(" and b.fstatus>=:fstatus");
		hql.append(" and (c.isNotify=").append(0)
				.append(" or c.isNotify is null)");
		hql.append(" and a.userId=:userId");

		appendOrderBy(hql, " order by a.", sort);
		// createSearchQuery binds only the optional values in the map; userId and fstatus are
		// written as placeholders outside the map and must be bound afterwards, as the next two
		// lines do.
		Query query = createSearchQuery(hql, params);
		query.setString("userId", userId);
		query.setInteger("fstatus", 1);
		if (startRow != -1 && maxRow != -1) {
			query.setFirstResult(startRow);
			query.setMaxResults(maxRow);
		}
		return query.list();
	}

	/**
	 * Same as searchTaskWorkflow plus a join to the module that drops workflows whose module has
	 * fstatus 5, which getWfModule would still offer.
	 */
	public List<WfInstanceOwner> searchMobTaskWorkflow(String userId, Sort sort,
			int startRow, int maxRow) {
		StringBuffer hql = new StringBuffer("");
		hql.append(" select distinct a from WfInstanceOwner a,WfInstance b,");
		hql.append(" WfInstanceOwnerAddition c,WfModule d where a.fid=c.ownerId");
		hql.append(" and a.wfId=b.fid and a.fid=c.ownerId");
		hql.append(" and b.moduleId=d.fid and d.fstatus!=5");
		hql.append(" and a.nodeStatus=").append(0);
		hql.append(" and b.fstatus=:fstatus");
		hql.append(" and (c.isNotify=").append(0)
				.append(" or c.isNotify is null)");
		hql.append(" and a.userId=:userId");
		appendOrderBy(hql, " order by a.", sort);
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setInteger("fstatus", 1);
		if (startRow != -1 && maxRow != -1) {
			query.setFirstResult(startRow);
			query.setMaxResults(maxRow);
		}
		return query.list();
	}

	/**
	 * count(distinct a) counts owner rows, not joined rows, so one owner with several addition
	 * rows is counted once.
	 */
	public int searchTaskWorkflowCount(String userId) {
		StringBuffer hql = new StringBuffer("");
		hql.append(" select count(distinct a) from WfInstanceOwner a,WfInstance b,");
		hql.append(" WfInstanceOwnerAddition c");
		hql.append(" where a.wfId=b.fid and a.fid=c.ownerId");
		hql.append(" and a.nodeStatus=").append(0);
		hql.append(" and b.fstatus=:fstatus");
		hql.append(" and (c.isNotify=").append(0)
				.append(" or c.isNotify is null)");
		hql.append(" and a.userId=:userId");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setInteger("fstatus", 1);
		// Casts the count straight to Integer with no null check, unlike the counts that go
		// through toString and parseInt.
		int total = ((Integer) query.uniqueResult()).intValue();
		return total;
	}

	public int searchFinishWorkflowCount(String userId,String sendUser,
			String fname, String startDate, String endDate) {
		StringBuffer hql = new StringBuffer("");
		Map<String, String> params = new HashMap<String, String>();
		hql.append(" select count(distinct a) from WfInstanceOwner a,WfInstance b,");
		hql.append(" WfInstanceOwnerAddition c");
		hql.append(" where a.wfId=b.fid and a.fid=c.ownerId");
		if (StringUtils.isNotBlank(startDate)) {
			hql.append(" and a.answerDate>=:startDate");
			params.put("startDate", startDate + " 00:00:00");
		}
		if (StringUtils.isNotBlank(endDate)) {
			hql.append(" and a.answerDate<=:endDate");
			params.put("endDate", endDate + " 23:59:59");
		}
		
		if (StringUtils.isNotBlank(fname)) {
			hql.append(" and b.fname like :fname");
			params.put("fname", "%" + fname + "%");
		}
		
		if (StringUtils.isNotBlank(sendUser)) {
			hql.append(" and b.createrId=:sendUser");
			params.put("sendUser", sendUser);
		}
		hql.append(" and a.nodeStatus=").append(1);
		hql.append(" and b.fstatus>=:fstatus");
		hql.append(" and (c.isNotify=").append(0)
				.append(" or c.isNotify is null)");
		hql.append(" and a.userId=:userId");
		Query query = createSearchQuery(hql, params);
		query.setString("userId", userId);
		query.setInteger("fstatus", 1);
		int total = ((Integer) query.uniqueResult()).intValue();
		return total;
	}

	/**
	 * Lists unfinished owner rows of the user flagged for notification (isNotify 1), skipping
	 * nodeStatus -1; paging is always applied here, so -1 cannot be used to fetch everything.
	 */
	public List<WfInstanceOwner> searchNotifyWorkflow(String userId, Sort sort,
			int startRow, int maxRow) {
		StringBuffer hql = new StringBuffer(
				"select distinct a from WfInstanceOwner a,WfInstanceOwnerAddition b");
		hql.append(" where a.fid=b.ownerId");
		hql.append(" and a.isfinished=").append(0).append(
				" and a.userId=:userId");
		hql.append(" and a.nodeStatus<>-1 and b.isNotify=")
				.append(1);
		appendOrderBy(hql, " order by a.", sort);
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		return query.list();
	}

	/**
	 * Counts distinct owner fids under the same filters as searchNotifyWorkflow.
	 */
	public int searchNotifyWorkflowCount(String userId) {
		StringBuffer hql = new StringBuffer(
				"select count(distinct a.fid) from WfInstanceOwner a,WfInstanceOwnerAddition b");
		hql.append(" where a.fid=b.ownerId");
		hql.append(" and a.isfinished=").append(0).append(
				" and a.userId=:userId");
		hql.append(" and a.nodeStatus<>-1 and b.isNotify=")
				.append(1);
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		int total = ((Integer) query.uniqueResult()).intValue();
		return total;
	}

	/**
	 * Returns instances the user created that have fstatus 1, paged and sorted by the caller.
	 */
	public List<WfInstance> searchNoEndWorkflow(String userId, Sort sort,
			int startRow, int maxRow) throws Exception {
		StringBuffer hql = new StringBuffer("from WfInstance where");
		hql.append(" createrId=:userId and fstatus=:fstatus");
		appendOrderBy(hql, " order by ", sort);
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setInteger("fstatus", 1);
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		return query.list();
	}

	/**
	 * Parsing the text form of the count accepts whichever numeric type Hibernate returns; null
	 * gives 0.
	 */
	public int searchNoEndWorkflowCount(String userId) throws Exception {
		StringBuffer hql = new StringBuffer(
				"select count(fid) from WfInstance where");
		hql.append(" createrId=:userId and fstatus=:fstatus");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setInteger("fstatus", 1);
		Object object = query.uniqueResult();
		if (object != null) {
			return Integer.parseInt(object.toString());
		}
		return 0;
	}
	
	// 凭证报销
		public List<WfInstance> searchEndWorkflow(String userId, String sendUser,
				String recieverUser, String fname, String startDate,
				String endDate, String fcode, Sort sort, int startRow, int maxRow)
				throws Exception {
			// Voucher reimbursement search: instances with fstatus above 0 and not 4 or 6, whose
			// content contains the voucher-amount text, that have no VoucherCallback row at all,
			// filtered by visibility and optional title, date and receiver values.
			StringBuffer hql = new StringBuffer("");
			Map<String, String> params = new HashMap<String, String>();
			hql.append("SELECT distinct a FROM WfInstance a,WfInstanceOwner b");
			hql.append(" where a.fid=b.wfId");
			hql.append(" and a.fid not in (select wfId from VoucherCallback )");
			hql.append(" and a.fstatus>").append(0);
			// For any user other than admin (case ignored), the instance must be created by the
			// user or by the chosen sender, combined with the user being an owner of it not in
			// nodeStatus -1.
			if (!StringUtils.equalsIgnoreCase("admin", userId)) {
				if (StringUtils.isBlank(sendUser)) { // 我启动的
					hql.append(" and ( a.createrId=:userId or");
				} else {
					if (userId.equals(sendUser)) {
						hql.append(" and ( a.createrId=:userId or ");
					} else {
						hql.append(" and ( a.createrId=:sendUser and ");
						params.put("sendUser", sendUser);
					}
				}
				hql.append(" (b.nodeStatus<>").append(-1);
				hql.append(" and b.userId=:userId))");
				params.put("userId", userId);
			} else {
				// For admin only the optional sender narrows the result; there is no participation
				// test.
				if (StringUtils.equalsIgnoreCase("admin", userId)
						&& StringUtils.isNotBlank(sendUser)) {
					hql.append(" and a.createrId=:sendUser");
					params.put("sendUser", sendUser);
				}
			}
			// The receiver filter applies to the same joined owner row, so it also narrows which
			// participation counts in the non-admin test.
			if (StringUtils.isNotBlank(recieverUser)) {
				hql.append(" and b.userId=:recieverUser");
				params.put("recieverUser", recieverUser);
			}
			hql.append(" and a.fstatus not in").append("(4,6)");
			hql.append(" and a.content like '%凭证金额%'");
			if (StringUtils.isNotBlank(fname)) {
				hql.append(" and a.fname like :fname");
				params.put("fname", "%" + fname + "%");
			}
			if (StringUtils.isNotBlank(startDate)) {
				hql.append(" and a.createDate>=:startDate");
				params.put("startDate", startDate + " 00:00:00");
			}
			if (StringUtils.isNotBlank(endDate)) {
				hql.append(" and a.createDate<=:endDate");
				params.put("endDate", endDate + " 23:59:59");
			}
			// Any non-blank fcode discards the whole query and its values and replaces them with
			// one that matches no rows, so this search returns an empty page whenever fcode is
			// given.
			if (StringUtils.isNotBlank(fcode)) {
				hql.setLength(0);
				params.clear();
				hql.append("FROM WfInstance where 1=2");
			}
			appendOrderBy(hql, " order by ", sort);
			Query query = createSearchQuery(hql, params);
			query.setFirstResult(startRow);
			query.setMaxResults(maxRow);
			List<WfInstance> rs = query.list();
			return rs;
		}
		
		/**
		 * Count twin of searchEndWorkflow with the same filters, including the empty result
		 * whenever fcode is given; the sort argument is not used.
		 */
		public int searchEndWorkflowTotal(String userId, String sendUser,
				String recieverUser, String fname, String startDate,
				String endDate, String fcode, Sort sort) throws Exception {
			StringBuffer hql = new StringBuffer("");
			Map<String, String> params = new HashMap<String, String>();
			hql.append("SELECT count(distinct a) FROM WfInstance a");
			hql.append(",WfInstanceOwner b where a.fid=b.wfId");
			hql.append(" and a.fid not in (select wfId from VoucherCallback )");
			hql.append(" and a.fstatus>").append(0);
			if (!StringUtils.equalsIgnoreCase("admin", userId)) {
				if (StringUtils.isBlank(sendUser)) { // 我启动的
					hql.append(" and ( a.createrId=:userId or");
				} else {
					if (userId.equals(sendUser)) {
						hql.append(" and ( a.createrId=:userId or ");
					} else {
						hql.append(" and ( a.createrId=:sendUser and ");
						params.put("sendUser", sendUser);
					}
				}
				hql.append(" (b.nodeStatus<>").append(-1);
				hql.append(" and b.userId=:userId))");
				params.put("userId", userId);
			} else {
				if (StringUtils.equalsIgnoreCase("admin", userId)
						&& StringUtils.isNotBlank(sendUser)) {
					hql.append(" and a.createrId=:sendUser");
					params.put("sendUser", sendUser);
				}
			}
			if (StringUtils.isNotBlank(recieverUser)) {
				hql.append(" and b.userId=:recieverUser");
				params.put("recieverUser", recieverUser);
			}
			hql.append(" and a.fstatus not in").append("(4,6)");
			hql.append(" and a.content like '%凭证金额%'");
			if (StringUtils.isNotBlank(fname)) {
				hql.append(" and a.fname like :fname");
				params.put("fname", "%" + fname + "%");
			}
			if (StringUtils.isNotBlank(startDate)) {
				hql.append(" and a.createDate>=:startDate");
				params.put("startDate", startDate + " 00:00:00");
			}
			if (StringUtils.isNotBlank(endDate)) {
				hql.append(" and a.createDate<=:endDate");
				params.put("endDate", endDate + " 23:59:59");
			}
			if (StringUtils.isNotBlank(fcode)) {
				hql.setLength(0);
				params.clear();
				hql.append("SELECT count(a.fid) FROM WfInstance a where 1=2");
			}
			Query query = createSearchQuery(hql, params);
			int t = ((Integer)query.uniqueResult()).intValue();
			return t;
		}
		
		/**
		 * Lists reimbursement instances that do have a VoucherCallback whose voucherCode is not
		 * '-1', with the same visibility and optional filters as searchEndWorkflow.
		 */
		public List<WfInstance> searchEndCertificate(String userId, String sendUser,
				String recieverUser, String fname, String startDate,
				String endDate, String fcode, Sort sort, int startRow, int maxRow) {
			StringBuffer hql = new StringBuffer("");
			Map<String, String> params = new HashMap<String, String>();
			hql.append("SELECT distinct a FROM WfInstance a,").append("WfInstanceOwner b");
			hql.append(" where a.fid=b.wfId");
			hql.append(" and a.fid in (select wfId from VoucherCallback where voucherCode!='-1')");
			hql.append(" and a.fstatus>").append(0);
			if (!StringUtils.equalsIgnoreCase("admin", userId)) {
				if (StringUtils.isBlank(sendUser)) { // 我启动的
					hql.append(" and ( a.createrId=:userId or");
				} else {
					if (userId.equals(sendUser)) {
						hql.append(" and ( a.createrId=:userId or ");
					} else {
						hql.append(" and ( a.createrId=:sendUser and ");
						params.put("sendUser", sendUser);
					}
				}
				hql.append(" (b.nodeStatus<>").append(-1);
				hql.append(" and b.userId=:userId))");
				params.put("userId", userId);
			} else {
				if (StringUtils.equalsIgnoreCase("admin", userId)
						&& StringUtils.isNotBlank(sendUser)) {
					hql.append(" and a.createrId=:sendUser");
					params.put("sendUser", sendUser);
				}
			}
			
			if (StringUtils.isNotBlank(recieverUser)) {
				hql.append(" and b.userId=:recieverUser");
				params.put("recieverUser", recieverUser);
			}
			hql.append(" and a.fstatus not in").append("(4,6)");
			hql.append(" and a.content like '%凭证金额%'");
			if (StringUtils.isNotBlank(fname)) {
				hql.append(" and a.fname like :fname");
				params.put("fname", "%" + fname + "%");
			}
			if (StringUtils.isNotBlank(startDate)) {
				hql.append(" and a.createDate>=:startDate");
				params.put("startDate", startDate + " 00:00:00");
			}
			if (StringUtils.isNotBlank(endDate)) {
				hql.append(" and a.createDate<=:endDate");
				params.put("endDate", endDate + " 23:59:59");
			}
			// With fcode given, the query is rebuilt to match callbacks whose voucherCode contains
			// fcode; sender, receiver, title, date and the status and content filters are dropped,
			// and non-admin users still see only instances they created or took part in.
			if (StringUtils.isNotBlank(fcode)) {
				hql.setLength(0);
				params.clear();
				hql.append("SELECT distinct a FROM WfInstance a,WfInstanceOwner b");
				hql.append(" where a.fid=b.wfId");
				hql.append(" and a.fid in (select wfId from VoucherCallback where voucherCode!='-1'")
					.append(" and voucherCode like :fcode)");
				params.put("fcode", "%" + fcode + "%");
				if (!StringUtils.equalsIgnoreCase("admin", userId)) {
					hql.append(" and (a.createrId=:userId");
					hql.append(" or (b.nodeStatus<>").append(-1);
					hql.append(" and b.userId=:userId))");
					params.put("userId", userId);
				}
			}
			appendOrderBy(hql, " order by ", sort);
			Query query = createSearchQuery(hql, params);
			query.setFirstResult(startRow);
			query.setMaxResults(maxRow);
			List<WfInstance> rs = query.list();
			return rs;
		}
		
		/**
		 * Count twin of searchEndCertificate; when fcode is given it counts distinct instance fids
		 * under the same rebuilt filter, and the sort argument is not used.
		 */
		public int searchEndCertificateTotal(String userId, String sendUser,
				String recieverUser, String fname, String startDate,
				String endDate, String fcode, Sort sort) throws Exception {
			StringBuffer hql = new StringBuffer("");
			Map<String, String> params = new HashMap<String, String>();
			hql.append("SELECT count(distinct a) FROM WfInstance a,");
			hql.append("WfInstanceOwner b where a.fid=b.wfId");
			hql.append(" and a.fid in (select wfId from VoucherCallback where voucherCode!='-1')");
			hql.append(" and a.fstatus>").append(0);
			if (!StringUtils.equalsIgnoreCase("admin", userId)) {
				if (StringUtils.isBlank(sendUser)) { // 我启动的
					hql.append(" and ( a.createrId=:userId or");
				} else {
					if (userId.equals(sendUser)) {
						hql.append(" and ( a.createrId=:userId or ");
					} else {
						hql.append(" and ( a.createrId=:sendUser and ");
						params.put("sendUser", sendUser);
					}
				}
				hql.append(" (b.nodeStatus<>").append(-1);
				hql.append(" and b.userId=:userId))");
				params.put("userId", userId);
			} else {
				if (StringUtils.equalsIgnoreCase("admin", userId)
						&& StringUtils.isNotBlank(sendUser)) {
					hql.append(" and a.createrId=:sendUser");
					params.put("sendUser", sendUser);
				}
			}
			if (StringUtils.isNotBlank(recieverUser)) {
				hql.append(" and b.userId=:recieverUser");
				params.put("recieverUser", recieverUser);
			}
			hql.append(" and a.fstatus not in").append("(4,6)");
			hql.append(" and a.content like '%凭证金额%'");
			if (StringUtils.isNotBlank(fname)) {
				hql.append(" and a.fname like :fname");
				params.put("fname", "%" + fname + "%");
			}
			if (StringUtils.isNotBlank(startDate)) {
				hql.append(" and a.createDate>=:startDate");
				params.put("startDate", startDate + " 00:00:00");
			}
			if (StringUtils.isNotBlank(endDate)) {
				hql.append(" and a.createDate<=:endDate");
				params.put("endDate", endDate + " 23:59:59");
			}
			if (StringUtils.isNotBlank(fcode)) {
				hql.setLength(0);
				params.clear();
				hql.append("SELECT count(distinct a.fid) FROM WfInstance a,WfInstanceOwner b");
				hql.append(" where a.fid=b.wfId");
				hql.append(" and a.fid in (select wfId from VoucherCallback where voucherCode!='-1'")
					.append(" and voucherCode like :fcode)");
				params.put("fcode", "%" + fcode + "%");
				if (!StringUtils.equalsIgnoreCase("admin", userId)) {
					hql.append(" and (a.createrId=:userId");
					hql.append(" or (b.nodeStatus<>").append(-1);
					hql.append(" and b.userId=:userId))");
					params.put("userId", userId);
				}
			}
			Query query = createSearchQuery(hql, params);
			int t = ((Integer)query.uniqueResult()).intValue();
			return t;
		}

	/**
	 * Returns instances created by the user with fstatus 6 that have a form id, paged and sorted.
	 */
	public List<WfInstance> searchNeetRestartWorkflow(String userId, Sort sort,
			int startRow, int maxRow) throws Exception {
		StringBuffer hql = new StringBuffer("from WfInstance where formid!='' and ");
		hql.append(" createrId=:userId and fstatus=").append(
				6);
		appendOrderBy(hql, " order by ", sort);
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		return query.list();
	}

	// 待重新发起的流程总数
	public int searchNeetRestartWorkflowCount(String userId) throws Exception {
		// Counts the same rows as searchNeetRestartWorkflow, returning 0 when the count is null.
		StringBuffer hql = new StringBuffer(
				"select count(fid) from WfInstance where formid!='' and ");
		hql.append(" createrId=:userId and fstatus=").append(
				6);
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		Object object = query.uniqueResult();
		if (object != null) {
			return Integer.parseInt(object.toString());
		}
		return 0;
	}

	// 草稿箱
	public List<WfInstance> searchDraftWorkflow(String userId, Sort sort,
			int startRow, int maxRow) throws Exception {
		// The draft box holds instances the user created that still have fstatus 0.
		StringBuffer hql = new StringBuffer("from WfInstance where");
		hql.append(" createrId=:userId and fstatus=").append(
				0);
		appendOrderBy(hql, " order by ", sort);
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		return query.list();
	}

	// 草稿箱 总数
	public int searchDraftWorkflowCount(String userId) throws Exception {
		StringBuffer hql = new StringBuffer(
				"select count(fid) from WfInstance where");
		hql.append(" createrId=:userId and fstatus=").append(
				0);
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		Object object = query.uniqueResult();
		if (object != null) {
			return Integer.parseInt(object.toString());
		}
		return 0;
	}

	// 查询当前人的wfInstanceOwner
	public WfInstanceOwner searchWfInstanceOwner(String userId, String wfId) {
		// Returns one owner row of the user on the workflow, or null; when the user owns several,
		// which one comes back depends on database order.
		StringBuffer hql = new StringBuffer("from WfInstanceOwner where");
		hql.append(" userId=:userId and wfId=:wfId");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setString("wfId", wfId);
		List list = query.list();
		if (list != null && list.size() > 0) {
			return (WfInstanceOwner) list.get(0);
		}
		return null;
	}

	// 查询wfInstanceOwnerAddition
	public WfInstanceOwnerAddition getWfInstanceOwnerAddition(String ownerId) {
		StringBuffer hql = new StringBuffer("from WfInstanceOwnerAddition where");
		hql.append(" ownerId=:ownerId");
		Query query = session.createQuery(hql.toString());
		query.setString("ownerId", ownerId);
		List list = query.list();
		if (list != null && list.size() > 0) {
			return (WfInstanceOwnerAddition) list.get(0);
		}
		return null;
	}
	
	// 获取节点的所有WfInstanceOwner
	public List<WfInstanceOwner> getWfInstanceOwners(String isNotify, String nodeId) {
		// Owners of one node, with the same three-way isNotify filter as getAllWfInstanceOwners
		// but no authorize exclusion or ordering; nodeId is always required.
		StringBuffer hql = new StringBuffer(
		"select distinct a from WfInstanceOwner a, WfInstanceOwnerAddition b  where ");
		hql.append(" a.fid=b.ownerId ");
		if (StringUtils.isNotBlank(isNotify)) {
			if (StringUtils.equals(isNotify, "true")) {
				hql.append(" and b.isNotify=").append(true);
			} else {
				hql.append(" and (b.isNotify=").append(false)
						.append(" or b.isNotify is null) ");
			}
		}
		hql.append(" and a.nodeId=:nodeId");
		Query query = session.createQuery(hql.toString());
		query.setString("nodeId", nodeId);
		return query.list();
	}
	
	/**
	 * Report feed: finished-state instances (fstatus 5) whose module's page equals the form id,
	 * optionally narrowed by creator, creator unit and creation day range.
	 */
	public List<WfInstance> searchWorkflowToReport(String formId, String sendUser,
			String sendUnit, String startDate, String endDate) {
		StringBuffer hql = new StringBuffer("");
		Map<String, String> params = new HashMap<String, String>();
		hql.append("select distinct a from WfInstance a,WfModule b,WfInstanceAddition c");
		hql.append(" where a.moduleId=b.fid and a.fid=c.wfId");
		hql.append(" and b.page=:formId");
		params.put("formId", formId);
		hql.append(" and a.fstatus=").append(5);
		if (StringUtils.isNotBlank(sendUser)) {
			hql.append(" and a.createrId=:sendUser");
			params.put("sendUser", sendUser);
		}
		if (StringUtils.isNotBlank(sendUnit)) {
			hql.append(" and c.createrUnitId=:sendUnit");
			params.put("sendUnit", sendUnit);
		}
		if (StringUtils.isNotBlank(startDate)) {
			hql.append(" and a.createDate>=:startDate");
			params.put("startDate", startDate + " 00:00:00");
		}
		if (StringUtils.isNotBlank(endDate)) {
			hql.append(" and a.createDate<=:endDate");
			params.put("endDate", endDate + " 23:59:59");
		}
		Query query = createSearchQuery(hql, params);
		return query.list();
	}
	
	// 报表取流程
	public List<WfInstance> searchWorkflowToSearchSet(String formId, String sendUser,
			String[] sendUnits, String startDate, String endDate) {
		// Like searchWorkflowToReport but matches the instance's own formId and accepts several
		// creator units.
		StringBuffer hql = new StringBuffer("");
		Map<String, String> params = new HashMap<String, String>();
		hql.append("select distinct a from WfInstance a,WfInstanceAddition b ");
		hql.append(" where a.fid=b.wfId and a.formId=:formId");
		params.put("formId", formId);
		hql.append(" and a.fstatus=").append(5);
		if (StringUtils.isNotBlank(sendUser)) {
			hql.append(" and a.createrId=:sendUser");
			params.put("sendUser", sendUser);
		}
		if (sendUnits != null && sendUnits.length > 0) {
			// Starting the bracket with the always-false 1<>1 lets every unit join with " or"; two
			// units give "(1<>1 or b.createrUnitId=:sendUnit0 or b.createrUnitId=:sendUnit1)". A
			// null or empty array adds no unit filter at all.
			hql.append(" and (1<>1 ");
            for (int i = 0; i < sendUnits.length; i++) {
            	hql.append(" or b.createrUnitId=:sendUnit").append(i);
            	params.put("sendUnit" + i, sendUnits[i]);
            }
            hql.append(")");
		}
		if (StringUtils.isNotBlank(startDate)) {
			hql.append(" and a.createDate>=:startDate");
			params.put("startDate", startDate + " 00:00:00");
		}
		if (StringUtils.isNotBlank(endDate)) {
			hql.append(" and a.createDate<=:endDate");
			params.put("endDate", endDate + " 23:59:59");
		}
		Query query = createSearchQuery(hql, params);
		return query.list();
	}

	/**
	 * 我的流程查询
	 */
	public List<WfInstance> searchWorkflow(String userId, String sendUser,
			String recieverUser, String fname, String startDate,
			String endDate, int startRow, int maxRow, Sort sort, int state) {
		// Joins each instance to its owners and filters by creation days, title, status and a
		// visibility rule that depends on whether the caller is admin; distinct returns each
		// instance once however many owners match.
		StringBuffer hql = new StringBuffer("");
		Map<String, String> params = new HashMap<String, String>();
		hql.append("select distinct a from WfInstance a,WfInstanceOwner b");
		hql.append(" where b.wfId=a.fid");
		if (StringUtils.isNotBlank(startDate)) {
			hql.append(" and a.createDate>=:startDate");
			params.put("startDate", startDate + " 00:00:00");
		}
		if (StringUtils.isNotBlank(endDate)) {
			hql.append(" and a.createDate<=:endDate");
			params.put("endDate", endDate + " 23:59:59");
		}
		
		if (StringUtils.isNotBlank(fname)) {
			hql.append(" and a.fname like :fname");
			params.put("fname", "%" + fname + "%");
		}
		// State 0 means any fstatus above 0; any other value must equal fstatus exactly, so a
		// negative state only finds instances with that exact negative status.
		if (state == 0) { // 查询所有
			hql.append(" and a.fstatus>").append(0);
		} else { // 按指定状态查询
			hql.append(" and a.fstatus=").append(state);
		}
		
		// Non-admin visibility: with no sender the user must have created the instance or be a
		// non-removed owner of it; a sender equal to the user means created by the user only;
		// another sender means created by them with the user as a non-removed owner.
		if (!StringUtils.equalsIgnoreCase("admin", userId)) {
            if (StringUtils.isNotBlank(sendUser)) {
                if (StringUtils.equals(sendUser, userId)) {
                	hql.append(" and a.createrId=:sendUser");
                } else {
                	hql.append(" and (a.createrId=:sendUser");
                	hql.append(" and (b.nodeStatus<>").append(-1).append(" ");
                	hql.append(" and b.userId=:userId))");
                	params.put("userId", userId);
                }
                params.put("sendUser", sendUser);
            } else { // 我启动的
            	hql.append(" and (a.createrId=:userId");
            	hql.append(" or (b.nodeStatus<>").append(-1).append(" ");
            	hql.append(" and b.userId=:userId))");
            	params.put("userId", userId);
            }
            // A receiver equal to the user requires that user on the joined owner row; another
            // receiver additionally requires the instance to be created by the user, and both put
            // the same userId into the map.
            if (StringUtils.isNotBlank(recieverUser)) {
            	if (StringUtils.equals(recieverUser, userId)) { // 我参与的
            		hql.append(" and (b.nodeStatus<>").append(-1).append(" ");
                	hql.append(" and b.userId=:recieverUser)");
            	} else {
            		hql.append(" and (b.nodeStatus<>").append(-1).append(" ");
                	hql.append(" and b.userId=:recieverUser)");
                	hql.append(" and a.createrId=:userId");
                	params.put("userId", userId);
            	}
            	params.put("recieverUser", recieverUser);
			}
		} else { // 系统管理员查询
			// Admin sees every instance that has an owner not in nodeStatus -1, narrowed by the
			// optional sender and receiver; the two closing brackets balance the ones opened in
			// either branch.
			hql.append(" and (");
			if (StringUtils.isNotBlank(sendUser)) {
            	hql.append(" a.createrId=:sendUser");
            	hql.append(" and (b.nodeStatus<>").append(-1);
            	params.put("sendUser", sendUser);
            } else {
            	hql.append("(b.nodeStatus<>").append(-1);
            }
            if(StringUtils.isNotBlank(recieverUser)) {
            	hql.append(" and b.userId=:recieverUser");
            	params.put("recieverUser", recieverUser);
            }
            hql.append("))");
		}
		
		appendOrderBy(hql, "  order by ", sort);
		Query query = createSearchQuery(hql, params);
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		return query.list();
	}

	/**
	 * 我的流程总条数
	 */
	public int searchWorkflowCount(String userId, String sendUser,
			String recieverUser, String fname, String startDate,
			String endDate, int state) {
		// Count twin of searchWorkflow; its filters must stay identical to that method so the
		// total matches the pages. Null from the count gives 0.
		StringBuffer hql = new StringBuffer("");
		Map<String, String> params = new HashMap<String, String>();
		hql.append("select count(distinct a) from WfInstance a,WfInstanceOwner b");
		hql.append(" where b.wfId=a.fid");
		if (StringUtils.isNotBlank(startDate)) {
			hql.append(" and a.createDate>=:startDate");
			params.put("startDate", startDate + " 00:00:00");
		}
		if (StringUtils.isNotBlank(endDate)) {
			hql.append(" and a.createDate<=:endDate");
			params.put("endDate", endDate + " 23:59:59");
		}
		
		if (StringUtils.isNotBlank(fname)) {
			hql.append(" and a.fname like :fname");
			params.put("fname", "%" + fname + "%");
		}
		if (state == 0) {
			hql.append(" and a.fstatus>").append(0);
		}
		if (state != 0) {
			hql.append(" and a.fstatus=").append(state);
		}
		if (!StringUtils.equalsIgnoreCase("admin", userId)) { // 非系统管理员查询
            if (StringUtils.isNotBlank(sendUser)) {
            	if (StringUtils.equals(sendUser, userId)) { // 我启动的
            		hql.append(" and a.createrId=:sendUser");
            	} else {
            		hql.append(" and (a.createrId=:sendUser");
            		hql.append(" and (b.nodeStatus<>").append(-1).append(" ");
                	hql.append(" and b.userId=:userId))");
                	params.put("userId", userId);
            	}
            	params.put("sendUser", sendUser);
            } else {
            	hql.append(" and (a.createrId=:userId");
            	hql.append(" or (b.nodeStatus<>").append(-1).append(" ");
            	hql.append(" and b.userId=:userId))");
            	params.put("userId", userId);
            }
            if (StringUtils.isNotBlank(recieverUser)) {
            	if (StringUtils.equals(recieverUser, userId)) { // 我参与的
            		hql.append(" and (b.nodeStatus<>").append(-1).append(" ");
                	hql.append(" and b.userId=:recieverUser)");
            	} else {
            		hql.append(" and (b.nodeStatus<>").append(-1).append(" ");
                	hql.append(" and b.userId=:recieverUser)");
                	hql.append(" and a.createrId=:userId");
                	params.put("userId", userId);
            	}
            	params.put("recieverUser", recieverUser);
			}
		} else { // 系统管理员查询
			hql.append(" and (");
			if (StringUtils.isNotBlank(sendUser)) {
            	hql.append(" a.createrId=:sendUser");
            	hql.append(" and (b.nodeStatus<>").append(-1);
            	params.put("sendUser", sendUser);
            } else {
            	hql.append("(b.nodeStatus<>").append(-1);
            }
            if(StringUtils.isNotBlank(recieverUser)) {
            	hql.append(" and b.userId=:recieverUser");
            	params.put("recieverUser", recieverUser);
            }
            hql.append("))");
		}
		Query query = createSearchQuery(hql, params);
		Object obj = query.uniqueResult();
		if (obj != null) {
			return Integer.parseInt(obj.toString());
		}
		return 0;
	}

	/**
	 * 查询全部流程
	 */
	public List<WfInstance> searchWorkflowAll(String userId, String sendUser,
			String recieverUser, String fname, String startDate,
			String endDate, int startRow, int maxRow, Sort sort, int state) {
		// Unlike searchWorkflow, this applies the admin-style filter to every caller, so userId
		// does not limit the result.
		StringBuffer hql = new StringBuffer("");
		Map<String, String> params = new HashMap<String, String>();
		hql.append("select distinct a from WfInstance a,WfInstanceOwner b");
		hql.append(" where b.wfId=a.fid");
		if (StringUtils.isNotBlank(startDate)) {
			hql.append(" and a.createDate>=:startDate");
			params.put("startDate", startDate + " 00:00:00");
		}
		if (StringUtils.isNotBlank(endDate)) {
			hql.append(" and a.createDate<=:endDate");
			params.put("endDate", endDate + " 23:59:59");
		}
		
		if (StringUtils.isNotBlank(fname)) {
			hql.append(" and a.fname like :fname");
			params.put("fname", "%" + fname + "%");
		}
		if (state == 0) { // 查询所有
			hql.append(" and a.fstatus>").append(0);
		} else { // 按指定状态查询
			hql.append(" and a.fstatus=").append(state);
		}
		// The bracket always opens with either the sender test or the owner-state test, then the
		// optional receiver test, then closes twice.
		hql.append(" and (");
        if (StringUtils.isNotBlank(sendUser)) {
        	hql.append(" a.createrId=:sendUser");
        	hql.append(" and (b.nodeStatus<>").append(-1);
        	params.put("sendUser", sendUser);
        } else {
        	hql.append("(b.nodeStatus<>").append(-1);
        }
        if(StringUtils.isNotBlank(recieverUser)) {
        	hql.append(" and b.userId=:recieverUser");
        	params.put("recieverUser", recieverUser);
        }
        hql.append("))");
		appendOrderBy(hql, "  order by ", sort);
		Query query = createSearchQuery(hql, params);
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		return query.list();
	}

	/**
	 * 查询全部流程总条数
	 */
	public int searchWorkflowCountAll(String userId, String sendUser,
			String recieverUser, String fname, String startDate,
			String endDate, int state) {
		// Count twin of searchWorkflowAll under the same filters; userId is not used.
		StringBuffer hql = new StringBuffer("");
		Map<String, String> params = new HashMap<String, String>();
		hql.append("select count(distinct a) from WfInstance a,WfInstanceOwner b");
		hql.append(" where b.wfId=a.fid");
		if (StringUtils.isNotBlank(startDate)) {
			hql.append(" and a.createDate>=:startDate");
			params.put("startDate", startDate + " 00:00:00");
		}
		if (StringUtils.isNotBlank(endDate)) {
			hql.append(" and a.createDate<=:endDate");
			params.put("endDate", endDate + " 23:59:59");
		}
		
		if (StringUtils.isNotBlank(fname)) {
			hql.append(" and a.fname like :fname");
			params.put("fname", "%" + fname + "%");
		}
		if (state == 0) {
			hql.append(" and a.fstatus>").append(0);
		}
		if (state != 0) {
			hql.append(" and a.fstatus=").append(state);
		}
		hql.append(" and (");
        if (StringUtils.isNotBlank(sendUser)) {
        	hql.append(" a.createrId=:sendUser");
        	hql.append(" and (b.nodeStatus<>").append(-1);
        	params.put("sendUser", sendUser);
        } else {
        	hql.append("(b.nodeStatus<>").append(-1);
        }
        if(StringUtils.isNotBlank(recieverUser)) {
        	hql.append(" and b.userId=:recieverUser");
        	params.put("recieverUser", recieverUser);
        }
        hql.append("))");
		Query query = createSearchQuery(hql, params);
		Object obj = query.uniqueResult();
		if (obj != null) {
			return Integer.parseInt(obj.toString());
		}
		return 0;
	}


	/**
	 * Forms not marked deleted, paged and sorted; getFormBaseCount counts the same rows.
	 */
	public List<FormBase> getFormBase(int startRow, int maxRow, Sort sort)
			throws Exception {
		StringBuffer hql = new StringBuffer("from FormBase where isdel=0");
		appendOrderBy(hql, " order by ", sort);
		Query query = session.createQuery(hql.toString());
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		return query.list();
	}

	public int getFormBaseCount() throws Exception {
		String hql = "select count(fid) from FormBase where isdel=0";
		Query query = session.createQuery(hql);
		Object obj = query.uniqueResult();
		if (obj != null) {
			return Integer.parseInt(obj.toString());
		}
		return 0;
	}

	/**
	 * All reports, paged and sorted with no filter; getReportBaseCount counts the same rows.
	 */
	public List<ReportBase> getReportBase(int startRow, int maxRow, Sort sort)
			throws Exception {
		StringBuffer hql = new StringBuffer("from ReportBase");
		appendOrderBy(hql, " order by ", sort);
		Query query = session.createQuery(hql.toString());
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		return query.list();
	}

	public int getReportBaseCount() throws Exception {
		String hql = "select count(fid) from ReportBase";
		Query query = session.createQuery(hql);
		Object obj = query.uniqueResult();
		if (obj != null) {
			return Integer.parseInt(obj.toString());
		}
		return 0;
	}

	/**
	 * Returns the first authority row for the report, or null when none exists.
	 */
	public ReportAuthor getReportAuthor(String reportId) {
		String hql = "from ReportAuthor where reportId=:reportId";
		Query query = session.createQuery(hql);
		query.setString("reportId", reportId);
		List list = query.list();
		if (list != null && list.size() > 0) {
			return (ReportAuthor) list.get(0);
		}
		return null;
	}

	public List<ReportField> getReportField(String reportId) {
		String hql = "from ReportField where reportId=:reportId";
		Query query = session.createQuery(hql);
		query.setString("reportId", reportId);
		return query.list();
	}
	
	/**
	 * 删除统计项目
	 */
	public void deleteReportField(String reportId) {
		// Report cleanup is split into fields, authority and base; none cascades to the others, so
		// removing a report fully means calling all three.
		String hql = "delete from ReportField where reportId=:reportId";
		Query query = session.createQuery(hql);
		query.setString("reportId", reportId);
		query.executeUpdate();
	}
	
	/**
	 * 删除统计权限
	 */
	public void deleteReportAuthor(String reportId) {
		String hql = "delete from ReportAuthor where reportId=:reportId";
		Query query = session.createQuery(hql);
		query.setString("reportId", reportId);
		query.executeUpdate();
	}
	
	/**
	 * 删除统计模块
	 */
	public void deleteReportBase(String reportId) {
		String hql = "delete from ReportBase where fid=:reportId";
		Query query = session.createQuery(hql);
		query.setString("reportId", reportId);
		query.executeUpdate();
	}
	
	/**
	 * 查询当前人可以查看的报表
	 */
	public List<ReportBase> searchReportBase(String userId){
		// Lists reports whose authority row is open to all or whose userIds text contains the user
		// id as a substring; distinct drops repeats when a report has several authority rows.
		StringBuffer hql = new StringBuffer("");
		hql.append("select distinct a from ReportBase a,ReportAuthor b");
		hql.append(" where a.fid=b.reportId and ");
		hql.append("(b.isAll=1 or b.userIds like :userId)");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", "%" + userId + "%");
		return query.list();
	}
	
	/**
	 * 对流程处理进行评论查询
	 */
	public List<WfInstanceOwnerFeedback> searchOwnerFeedback(String ownerId) {
		// Comments on one owner's handling, newest first.
		String hql = "from WfInstanceOwnerFeedback where ownerId=:ownerId order by createDate desc";
		Query query = session.createQuery(hql);
		query.setString("ownerId", ownerId);
		return query.list();
	}
	
	/**
	 * 获取审批方式
	 */
	public List<WfAnswer> getWfAnswer() {
		String hql = "from WfAnswer";
		Query query = session.createQuery(hql);
		return query.list();
	}
	
	/**
	 * 获取某个人当前有效的委托书
	 */
	public WfAuthorize getWfAuthorize(String userId) {
		// Returns the first unended authorization issued by the user whose start is before and end
		// is after the current time text; a boundary equal to that text excludes the row.
		String currDate = CommonUtils.format(new Date(), Constants.simpleDateFormate[1]);
		StringBuffer hql = new StringBuffer("from WfAuthorize where isEnd=0");
		// The current time is written into the HQL as a quoted literal in the format
		// Constants.simpleDateFormate[1], so the comparison follows that format rather than a
		// bound date value.
		hql.append(" and (startDate<'").append(currDate).append("'");
		hql.append(" and endDate>'").append(currDate).append("')");
		hql.append(" and userId=:userId");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		List list = query.list();
		if (list != null && list.size() > 0) {
			return (WfAuthorize) list.get(0);
		}
		return null;
	}
	
	// 获取被委托人对某个待处理的处理人当前有效的委托书
	public WfAuthorize getWfAuthorize(String userId, String ownerId) {
		// Finds an unended, currently valid authorization granted to userId by the user who holds
		// the given owner row, and only while that owner row is in nodeStatus 0; null otherwise.
		String currDate = CommonUtils.format(new Date(),
				Constants.simpleDateFormate[1]);
		StringBuffer hql = new StringBuffer("");
		hql.append("select distinct a from WfAuthorize a,WfInstanceOwner b");
		hql.append("  where a.isEnd=0");
		hql.append(" and (a.startDate<'").append(currDate).append("'");
		hql.append(" and a.endDate>'").append(currDate).append("')");
		hql.append(" and a.authorizedUserId=:userId");
		hql.append(" and a.userId=b.userId");
		hql.append(" and b.fid=:ownerId and b.nodeStatus=:nodeStatus");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setString("ownerId", ownerId);
		query.setInteger("nodeStatus", 0);
		List list = query.list();
		if (list != null && list.size() > 0) {
			return (WfAuthorize) list.get(0);
		}
		return null;
	}
	
	/**
	 * 统计当前节点中，已处理且同意状态为 isAgree 的人的个数
	 */
	public int searchAnswerOwnerCount(String nodeId, boolean isAgree) {
		// Counts owners of the node in nodeStatus 1 whose isAgree matches; the result is cast to
		// Integer without a null check.
		String hql = "select count(fid) from WfInstanceOwner where nodeStatus=:status and nodeId=:nodeId and isAgree=:isAgree";
		Query query = session.createQuery(hql);
		query.setInteger("status", 1);
		query.setString("nodeId", nodeId);
		query.setBoolean("isAgree", isAgree);
		return ((Integer) query.uniqueResult()).intValue();
	}
	
	/**
	 * 重置节点所有处理人的状态、接收时间和处理期限
	 */
	public void runWfInstanceOwner(String nodeId, Date answerLimit) {
		// Puts every owner of the node back to nodeStatus 0, stamps the receive date with the
		// current time and sets the answer deadline, whatever state each owner was in.
		String hql = "update WfInstanceOwner set nodeStatus=:nodeStatus,recieveDate=:recieveDate,limitDate=:limitDate where nodeId=:nodeId";
		Query query = session.createQuery(hql);
		query.setInteger("nodeStatus", 0);
		query.setTimestamp("recieveDate", new Date());
		query.setString("nodeId", nodeId);
		query.setTimestamp("limitDate", answerLimit);
		query.executeUpdate();
	}
	
	/**
	 * Unread notices of the user, paged and sorted; getWfAnswerNotifyCount counts the same rows.
	 */
	public List<WfAnswerNotify> getWfAnswerNotify(String userId, Sort sort,
			int startRow, int maxRow) {
		StringBuffer hql = new StringBuffer();
		hql.append("from WfAnswerNotify where userId=:userId and isRead=0 ");
		appendOrderBy(hql, " order by ", sort);
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		List<WfAnswerNotify> rs = query.list();
		return rs;
	}

	public int getWfAnswerNotifyCount(String userId) {
		StringBuffer hql = new StringBuffer(
				"select count(fid) from WfAnswerNotify where userId=:userId and isRead=0");
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		Object object = query.uniqueResult();
		if (object != null) {
			return Integer.parseInt(object.toString());
		}
		return 0;
	}
	
	/**
	 * 获取所有的关注集合
	 * @param wfId
	 * @return
	 */
	public List<WfInstanceOwner> getAllAttention(String wfId) {
		// Owners of the workflow whose addition has isAttention 1; no distinct is used, so an
		// owner with several such additions appears more than once.
		String hql = "select a from WfInstanceOwner a,WfInstanceOwnerAddition b where a.fid=b.ownerId and a.wfId=:wfId and b.isAttention=1";
		Query query = session.createQuery(hql);
		query.setString("wfId", wfId);
		return query.list();
	}
	
	/**
	 * 查找某个人最近处理的流程处理人对象
	 */
	public WfInstanceOwner getInstanceOwnerOfUser(String wfId, String userId) {
		// Newest answered owner row of the user on the workflow, skipping nodeStatus -1, or null
		// when there is none.
		String hql = "from WfInstanceOwner where wfid=:wfId and userId=:userId and nodeStatus<> -1 order by answerDate desc";
		Query query = session.createQuery(hql);
		query.setString("wfId", wfId);
		query.setString("userId", userId);
		List<WfInstanceOwner> rs = query.list();
		if (rs != null && rs.size() > 0) {
			return rs.get(0);
		}
		return null;
	}
	
	/**
	 * 根据流程id查询所有的流程日志
	 * 
	 * @param wfId
	 * @return
	 */
	public List<WfInstanceNodeLog> getAllWfInstanceNodeLog(String wfId) {
		// All node logs of a workflow, oldest answer first.
		String hql = "from WfInstanceNodeLog where wfid=:wfId order by answerDate";
		Query query = session.createQuery(hql);
		query.setString("wfId", wfId);
		return query.list();
	}
	
	/**
	 * 根据节点id、操作人、操作类型 找到最早的一条操作日志
	 */
	public WfInstanceNodeLog getReplayRecord(String nodeId, String userId,
			String nodeAction) {
		StringBuffer sb = new StringBuffer();
		Map<String, String> params = new HashMap<String, String>();
		// The always-true 1=1 lets each optional filter start with " and"; with all three blank
		// the query returns the earliest log in the whole table.
		sb.append("from WfInstanceNodeLog where 1=1 ");
		if (StringUtils.isNotBlank(nodeAction)) {
			sb.append(" and nodeAction=:nodeAction");
			params.put("nodeAction", nodeAction);
		}
		if (StringUtils.isNotBlank(nodeId)) {
			sb.append(" and nodeId=:nodeId");
			params.put("nodeId", nodeId);
		}
		if (StringUtils.isNotBlank(userId)) {
			sb.append(" and userId=:userId");
			params.put("userId", userId);
		}
		sb.append(" order by answerDate");
		Query query = createSearchQuery(sb, params);
		List<WfInstanceNodeLog> rs = query.list();
		if (rs != null && rs.size() > 0) {
			return rs.get(0);
		}
		return null;
	}

	/**
	 * Binds every map entry as a string to the placeholder of the same name; each placeholder
	 * written into the text needs an entry here or a later explicit bind, and every entry must
	 * name a placeholder in the text.
	 */
	private Query createSearchQuery(StringBuffer hql, Map<String, String> params) {
		Query query = session.createQuery(hql.toString());
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.setString(param.getKey(), param.getValue());
		}
		return query;
	}

	/**
	 * Appends prefix, sort name and direction; sort must be non-null. Example: prefix " order by
	 * a.", name "answerDate" and type "desc" give " order by a.answerDate desc".
	 */
	private void appendOrderBy(StringBuffer hql, String prefix, Sort sort) {
		String sortName = String.valueOf(sort.getSortName());
		String sortType = String.valueOf(sort.getSortType());
		// The name must start with a letter or underscore and contain only letters, digits,
		// underscores and dots, so a value with spaces or brackets throws IllegalArgumentException
		// before any HQL is built.
		if (!sortName.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			throw new IllegalArgumentException("Invalid sort name: " + sortName);
		}
		// The type may be asc, desc or empty, in any case and with surrounding spaces; an empty
		// type leaves the database's default direction, and anything else throws.
		if (!sortType.matches("(?i)\\s*(asc|desc)?\\s*")) {
			throw new IllegalArgumentException("Invalid sort type: " + sortType);
		}
		hql.append(prefix).append(sortName).append(" ").append(sortType);
	}
}
