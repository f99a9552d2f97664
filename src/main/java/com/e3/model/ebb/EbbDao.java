/*
 * Reads and writes EbbBase records and the EbbReciever rows that tie each record to a user id, all
 * through the Hibernate session inherited from ProxyDao. The query methods build HQL by appending
 * optional clauses for issuer or recipient, issuing unit, ftype, title and issue-date range. They
 * then bind the matching named parameters through setFilterParameters. Sort names and directions
 * go through orderProperty and orderDirection before being concatenated into the HQL. Paged lists
 * return 20 rows from startRow, and each count method repeats the clauses of its list method so
 * totals and pages agree. No method here begins or commits a transaction.
 */
package com.e3.model.ebb;

import com.e3.db.ProxyDao;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.EbbBase;
import com.e3.orm.e3.EbbReciever;
import com.e3.orm.e3.HrUnit;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.metadata.ClassMetadata;

public class EbbDao extends ProxyDao {
	/**
	 * Every method in the class runs its work through the session handed to the ProxyDao
	 * superclass here.
	 */
	public EbbDao(Session session) {
		super(session);
	}

	/**
	 * 保存或更新一个对象
	 * 
	 * @param ebbBase
	 */
	public void saveOrUpdateEbbBase(EbbBase ebbBase) {
		// Inserts the record when it has no persistent identity yet, otherwise schedules an
		// update; the SQL runs when the session flushes.
		session.saveOrUpdate(ebbBase);
	}

	/**
	 * 更新一个对象
	 * 
	 * @param ebbBase
	 */
	public void updateEbbBase(EbbBase ebbBase) {
		// Reattaches the instance to the session and schedules an update, so the row for its id
		// must already exist.
		session.update(ebbBase);
	}

	/**
	 * 保存或更新对象
	 * 
	 * @param ebbReciever
	 */
	public void saveOrUpdateEbbReciever(EbbReciever ebbReciever) {
		session.saveOrUpdate(ebbReciever);
	}

	/**
	 * 更新一个对象
	 * 
	 * @param ebbReciever
	 */
	public void updateEbbReciever(EbbReciever ebbReciever) {
		session.update(ebbReciever);
	}

	/**
	 * 根据编号获得简报信息对象
	 * 
	 * @param fid
	 * @return
	 */
	public EbbBase getEbbBaseById(String fid) {
		// Hibernate's get returns null when no row has this id, so callers must handle a null
		// result.
		Object obj = session.get(EbbBase.class, fid);
		if (obj != null)
			return (EbbBase) obj;
		else
			return null;

	}

	/**
	 * 根据编号删除一个简报对象
	 * 
	 * @param fid
	 */
	public void deleteEbbBaseById(String fid) {
		// A bulk HQL delete bypasses cascades and the objects already loaded in the session, so
		// related EbbReciever rows stay unless deleteEbbRecieverByEbbId is also called.
		String hql = "delete from EbbBase where fid = ?";
		Query query = session.createQuery(hql);
		query.setString(0, fid);
		query.executeUpdate();
	}

	/**
	 * 根据简报id删除接收对象表中的记录
	 * 
	 * @param ebbId
	 */
	public void deleteEbbRecieverByEbbId(String ebbId) {
		// Removes every recipient row of the given record in one statement; zero matching rows is
		// not an error.
		String hql = "delete from EbbReciever where ebbId = ?";
		Query query = session.createQuery(hql);
		query.setString(0, ebbId);
		query.executeUpdate();
	}

	/**
	 * 保存对象
	 * 
	 * @param obj
	 */
	public void saveObject(Object obj) {
		// Inserts any mapped entity, not only the two types this class is named for.
		session.save(obj);
	}

	/**
	 * 绑定标题和日期过滤条件的参数（:ftitle、:startDate、:endDate）
	 * 
	 * @param query
	 * @param ftitle
	 * @param startDate
	 * @param endDate
	 */
	private String orderProperty(Class<?> entityClass, String sortName) {
		// Returns sortName unchanged only when it equals the entity's identifier property or one
		// of its mapped property names. For example "issueDate" on EbbBase passes, while an
		// unknown name or null reaches the exception below. Because the result is concatenated
		// into HQL rather than bound, this check limits ORDER BY to real properties.
		ClassMetadata metadata = session.getSessionFactory().getClassMetadata(
				entityClass);
		if (metadata != null && sortName != null) {
			if (sortName.equals(metadata.getIdentifierPropertyName())) {
				return sortName;
			}
			for (String name : metadata.getPropertyNames()) {
				if (sortName.equals(name)) {
					return sortName;
				}
			}
		}
		throw new IllegalArgumentException("Unknown sort property: " + sortName);
	}

	private String orderDirection(String sortType) {
		// A blank or null direction adds nothing after the property, so the database default
		// (ascending in SQL) applies.
		if (StringUtils.isBlank(sortType)) {
			return "";
		}
		String direction = sortType.trim();
		// Returns the trimmed text in its original case, so " DESC " yields "DESC"; anything other
		// than asc or desc throws.
		if ("asc".equalsIgnoreCase(direction) || "desc".equalsIgnoreCase(direction)) {
			return direction;
		}
		throw new IllegalArgumentException("Unknown sort direction: " + sortType);
	}

	private void setFilterParameters(Query query, String ftitle,
			String startDate, String endDate) {
		// Binds a parameter only when its value is non-empty, the same test the query builders use
		// when appending the clause. Hibernate fails if a named parameter in the HQL is left
		// unbound or if one absent from the HQL is bound, so both sides must change together.
		if (StringUtils.isNotEmpty(ftitle)) {
			// Wrapping the title in % makes the LIKE a substring match: "abc" becomes "%abc%".
			query.setString("ftitle", "%" + ftitle + "%");
		}
		if (StringUtils.isNotEmpty(startDate)) {
			// A day value D is bound as "D 00:00:00" here and as "D 23:59:59" below, so a range
			// covers both end days in full.
			query.setString("startDate", startDate + " 00:00:00");
		}
		if (StringUtils.isNotEmpty(endDate)) {
			query.setString("endDate", endDate + " 23:59:59");
		}
	}

	/**
	 * 根据发件人获取草稿或暂存的简报（每页20条）
	 * 
	 * @param userId
	 * @param startRow
	 *            开始的记录
	 * @param sortName
	 *            排序字段
	 * @param sortType
	 *            升降排序
	 * @param ftitle
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List getEbbDraftList(String userId, int startRow, String sortName,
			String sortType, String ftitle, String startDate, String endDate)
			throws Exception {
		// Selects undeleted ftype 0 or 1 records issued by userId, bound to positional parameter 0
		// below.
		StringBuffer hql = new StringBuffer(
				"from EbbBase where issueUserId=? and (ftype=0 or ftype=1) and isDel=0");
		if (StringUtils.isNotEmpty(ftitle)) {
			hql.append(" and fname like :ftitle");
		}
		// With both dates the range is closed; with only one, a single open-ended bound is added;
		// with neither, no date clause is added.
		if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
			hql.append(" and issueDate>=:startDate");
			hql.append(" and issueDate<=:endDate");
		} else {
			if (StringUtils.isNotEmpty(startDate)) {
				hql.append(" and issueDate>=:startDate");
			} else if (StringUtils.isNotEmpty(endDate)) {
				hql.append(" and issueDate<=:endDate");
			}
		}
		// Unlike the list methods below, the ORDER BY is always written here, so sortName must
		// name an EbbBase property; null or blank throws IllegalArgumentException.
		hql.append(" order by ").append(orderProperty(EbbBase.class, sortName))
				.append(" ").append(orderDirection(sortType));
		@SuppressWarnings("unused")
		PreparedStatement pst = null;
		@SuppressWarnings("unused")
		ResultSet set = null;
		List ebbList = new ArrayList();
		Query query = session.createQuery(hql.toString());
		query.setString(0, userId);
		setFilterParameters(query, ftitle, startDate, endDate);
		// Pages are fixed at 20 rows: startRow 40 returns the 41st through 60th matches.
		query.setFirstResult(startRow);
		query.setMaxResults(20);
		ebbList = query.list();

		return ebbList;
	}

	/**
	 * 根据发件人获取草稿或暂存的简报
	 * 
	 * @param userId
	 * @param ftitle
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List getEbbDraftList(String userId, String ftitle, String startDate,
			String endDate) throws Exception {
		// Applies the same filters as the paged overload but neither sorts nor pages, returning
		// every match.
		StringBuffer hql = new StringBuffer(
				"from EbbBase where issueUserId=? and (ftype=0 or ftype=1) and isDel=0");
		if (StringUtils.isNotEmpty(ftitle)) {
			hql.append(" and fname like :ftitle");
		}
		if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
			hql.append(" and issueDate>=:startDate");
			hql.append(" and issueDate<=:endDate");
		} else {
			if (StringUtils.isNotEmpty(startDate)) {
				hql.append(" and issueDate>=:startDate");
			} else if (StringUtils.isNotEmpty(endDate)) {
				hql.append(" and issueDate<=:endDate");
			}
		}
		List ebbList = new ArrayList();
		try {
			Query query = session.createQuery(hql.toString());
			query.setString(0, userId);
			setFilterParameters(query, ftitle, startDate, endDate);
			List resultList = query.list();
			String[] propertyNames = { "fid", "fname", "content", "ftype",
					"issueUnit", "issueUnitName", "hasAccessory", "isDel",
					"issueUserId", "issueDate" };
			// Each entry gives the type code of the property at the same index in propertyNames,
			// so the two arrays must stay equal in length and order.
			int[] propertyTypes = { 1, 1, 1, 2, 1, 1, 5, 5, 1, 4 };
			BeanWrapper EbbBeanWrapper = BeanWrapperUtil.buildBeanWrapper(
					propertyNames, propertyTypes);
			HrCache hrCache = HrCache.getInstance();
			// Each EbbBase is copied into a fresh bean from the wrapper, adding the unit name
			// looked up in HrCache, and the list holds the beans' entities rather than the EbbBase
			// objects.
			for (int i = 0; i < resultList.size(); i++) {
				EbbBase ebbBase = (EbbBase) resultList.get(i);
				HrUnit issueUnit = hrCache.getUnit(ebbBase.getIssueUnit());
				Bean bean = EbbBeanWrapper.getBean("ebbBase");
				bean.setString("fid", ebbBase.getFid());
				bean.setString("fname", ebbBase.getFname());
				bean.setString("content", ebbBase.getContent());
				bean.setInteger("ftype", ebbBase.getFtype());
				bean.setString("issueUnit", ebbBase.getIssueUnit());
				bean.setBoolean("hasAccessory", ebbBase.getHasAccessory());
				bean.setBoolean("isDel", ebbBase.getIsDel());
				bean.setString("issueUserId", ebbBase.getIssueUserId());
				bean.setDate("issueDate", ebbBase.getIssueDate());
				// When HrCache has no unit for the record's issueUnit, the name is set to "无".
				bean.setString("issueUnitName", (issueUnit == null) ? "无"
						: issueUnit.getFname());
				ebbList.add(bean.getEntity());
			}

			return ebbList;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 获取草稿或暂存的简报的条数
	 * 
	 * @param userId
	 * @param ftitle
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	@SuppressWarnings("unused")
	public int getEbbDraftListCount(String userId, String ftitle,
			String startDate, String endDate) {
		// Uses the same clauses as getEbbDraftList so the count matches the total the paged list
		// can return.
		StringBuffer hql = new StringBuffer(
				"select count(*) from EbbBase where issueUserId=? and (ftype=0 or ftype=1) and isDel=0");
		if (StringUtils.isNotEmpty(ftitle)) {
			hql.append(" and fname like :ftitle");
		}
		if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
			hql.append(" and issueDate>=:startDate");
			hql.append(" and issueDate<=:endDate");
		} else {
			if (StringUtils.isNotEmpty(startDate)) {
				hql.append(" and issueDate>=:startDate");
			} else if (StringUtils.isNotEmpty(endDate)) {
				hql.append(" and issueDate<=:endDate");
			}
		}
		Query query = session.createQuery(hql.toString());
		query.setString(0, userId);
		setFilterParameters(query, ftitle, startDate, endDate);
		// The count comes back as a Number and is parsed through its string form into an int.
		return new Integer(query.uniqueResult().toString());

	}

	/**
	 * 获取简报列表（startRow不为空时每页20条）
	 * 
	 * @param userId
	 * @param startRow
	 *            开始的记录
	 * @param sortName
	 *            排序字段
	 * @param sortType
	 *            升降排序
	 * @param ftitle
	 * @param issueUnitId
	 * @param startDate
	 * @param endDate
	 * @param ftype
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List searchEbbBase(String userId, Integer startRow, String sortName,
			String sortType, String ftitle, String issueUnitId,
			String startDate, String endDate, Integer ftype) throws Exception {
		StringBuffer hql = new StringBuffer();
		if (StringUtils.isNotEmpty(userId)) {
			// The join to EbbReciever can match one record more than once, and distinct keeps each
			// EbbBase only once in the result.
			hql.append("select distinct a from EbbBase a,EbbReciever b where a.isDel=0");
			hql.append(" and a.fid=b.ebbId and b.userId=:userId");
		} else {
			hql.append("from EbbBase a where a.isDel=0");
		}
		if (ftype != null) {
			// ftype is appended as a literal rather than bound; intValue() keeps the text numeric.
			hql.append(" and a.ftype=").append(ftype.intValue());
		}
		if (StringUtils.isNotEmpty(issueUnitId)) {
			hql.append(" and a.issueUnit=:issueUnit");
		}
		if (StringUtils.isNotEmpty(ftitle)) {
			hql.append(" and a.fname like :ftitle");
		}
		if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
			hql.append(" and a.issueDate>=:startDate");
			hql.append(" and a.issueDate<=:endDate");
		} else {
			if (StringUtils.isNotEmpty(startDate)) {
				hql.append(" and a.issueDate>=:startDate");
			} else if (StringUtils.isNotEmpty(endDate)) {
				hql.append(" and a.issueDate<=:endDate");
			}
		}
		// With no sortName, no ORDER BY is written and the order is left to the database.
		if (StringUtils.isNotEmpty(sortName)) {
			hql.append(" order by a.").append(
					orderProperty(EbbBase.class, sortName)).append(" ").append(
					orderDirection(sortType));
		}
		Query query = session.createQuery(hql.toString());
		if (StringUtils.isNotEmpty(userId)) {
			query.setString("userId", userId);
		}
		if (StringUtils.isNotEmpty(issueUnitId)) {
			query.setString("issueUnit", issueUnitId);
		}
		setFilterParameters(query, ftitle, startDate, endDate);
		// A null startRow returns every match; otherwise one page of 20 rows from that offset.
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(20);
		}
		List resultList = query.list();
		return resultList;
	}
	
	/**
	 * 获取未读启示列表
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<EbbBase> findHasnotReadEbbs(String userId) throws Exception{
		StringBuffer hql = new StringBuffer();
		
		// Returns undeleted ftype 2 records whose recipient row for userId has hasRead false,
		// newest issueDate first.
		hql.append("select distinct a from EbbBase a,EbbReciever b where a.isDel=0 and a.ftype=2 and a.fid=b.ebbId ");
		hql.append(" and b.userId=:userId and b.hasRead=false order by a.issueDate desc");
		
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		return query.list();
	}
	
	/**
	 * 查找指定用户下的所有启示
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<EbbBase> findEbbs(String userId) throws Exception{
		// Same join as findHasnotReadEbbs without the hasRead test, so read and unread records are
		// both returned.
		String hql = new String("select distinct a from EbbBase a,EbbReciever b where a.isDel=0 and a.ftype=2 and a.fid=b.ebbId and b.userId=:userId order by a.issueDate desc");
		Query query = session.createQuery(hql);
		query.setString("userId", userId);
		return query.list();
	}
	
	/**
	 * 查找指定用户下的启示，最多返回maxcount条
	 * @param userId
	 * @param maxcount
	 * @return
	 * @throws Exception
	 */
	public List<EbbBase> findEbbs(String userId, int maxcount) throws Exception{
		String hql = new String("select distinct a from EbbBase a,EbbReciever b where a.isDel=0 and a.ftype=2 and a.fid=b.ebbId and b.userId=:userId order by a.issueDate desc");
		Query query = session.createQuery(hql);
		query.setString("userId", userId);
		// Caps the list at the maxcount newest records.
		query.setMaxResults(maxcount);
		return query.list();
	}

	public EbbReciever getEbbReciever(String userId, String ebbId) {
		String hql = "from EbbReciever where userId=:userId and ebbId=:ebbId";
		Query query = session.createQuery(hql);
		query.setString("userId", userId);
		query.setString("ebbId", ebbId);
		List list = query.list();
		// Returns the first recipient row for the pair, or null when none exists; any further
		// matches are ignored.
		if (list != null && list.size() > 0) {
			return (EbbReciever) list.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 获取简报的条数
	 * 
	 * @param userId
	 * @param ftitle
	 * @param issueUnitId
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	@SuppressWarnings("unused")
	public int getEbbBaseCountByUserId(String userId, String ftitle,
			String issueUnitId, String startDate, String endDate) {
		StringBuffer hql = new StringBuffer();
		// userId "admin", in any letter case, counts like an empty userId: every undeleted ftype 2
		// record, with no recipient join.
		if (!StringUtils.equalsIgnoreCase(userId, "admin")) {
			if (StringUtils.isNotEmpty(userId)) {
				hql
						.append("select count(distinct a.fid) from EbbBase a,EbbReciever b where a.isDel=0 and a.ftype=2");
				hql.append(" and a.fid=b.ebbId and b.userId=:userId");
			} else {
				hql.append("select count(a.fid) from EbbBase a where a.isDel=0 and a.ftype=2");
			}
		} else {
			hql.append("select count(a.fid) from EbbBase a where a.isDel=0 and a.ftype=2");
		}
		if (StringUtils.isNotEmpty(issueUnitId)) {
			hql.append(" and a.issueUnit=:issueUnit");
		}
		if (StringUtils.isNotEmpty(ftitle)) {
			hql.append(" and a.fname like :ftitle");
		}
		if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
			hql.append(" and a.issueDate>=:startDate");
			hql.append(" and a.issueDate<=:endDate");
		} else {
			if (StringUtils.isNotEmpty(startDate)) {
				hql.append(" and a.issueDate>=:startDate");
			} else if (StringUtils.isNotEmpty(endDate)) {
				hql.append(" and a.issueDate<=:endDate");
			}
		}
		Query query = session.createQuery(hql.toString());
		// Binds userId under exactly the condition that added the join clause, since an unused or
		// missing named parameter makes Hibernate fail.
		if (!StringUtils.equalsIgnoreCase(userId, "admin")
				&& StringUtils.isNotEmpty(userId)) {
			query.setString("userId", userId);
		}
		if (StringUtils.isNotEmpty(issueUnitId)) {
			query.setString("issueUnit", issueUnitId);
		}
		setFilterParameters(query, ftitle, startDate, endDate);
		Object obj = query.uniqueResult();
		// A null result is returned as 0.
		if (obj != null) {
			return new Integer(obj.toString());
		} else {
			return 0;
		}

	}

	/**
	 * 查询用户未读简报
	 * 
	 * @param userId
	 * @param fid
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List getNotReadEbbBase(String userId, String fid, String startDate,
			String endDate) throws Exception {
		StringBuffer hql = new StringBuffer();
		// Lists undeleted ftype 2 records other than fid, received by userId unless userId is
		// "admin", newest first; the query does not test hasRead.
		if (!StringUtils.equalsIgnoreCase(userId, "admin")) {
			hql
					.append("select distinct a from EbbBase a,EbbReciever b where a.isDel=0 and a.ftype=2 and a.fid <> :fid");
			hql.append(" and a.fid=b.ebbId and  b.userId=:userId");
		} else {
			hql
					.append("select a from EbbBase a where a.isDel=0 and a.ftype=2 and a.fid <> :fid");
		}
		// Adds at most one date clause: when startDate is given, endDate is not used. Both dates
		// are bound as passed, without the time suffixes setFilterParameters adds.
		if (StringUtils.isNotEmpty(startDate)) {
			hql.append(" and a.issueDate>=:startDate");
		} else if (StringUtils.isNotEmpty(endDate)) {
			hql.append(" and a.issueDate<=:endDate");
		}
		hql.append(" order by a.issueDate desc");
		Query query = session.createQuery(hql.toString());
		query.setString("fid", fid);
		if (!StringUtils.equalsIgnoreCase(userId, "admin")) {
			query.setString("userId", userId);
		}
		if (StringUtils.isNotEmpty(startDate)) {
			query.setString("startDate", startDate);
		} else if (StringUtils.isNotEmpty(endDate)) {
			query.setString("endDate", endDate);
		}
		List ebbList = query.list();
		return ebbList;
	}

	@SuppressWarnings("unchecked")
	public List getEbbBaseListByUserIdToCoor(String userId, Integer startRow,
			String sortName, String sortType, String ftitle, String issueUnit,
			String startDate, String endDate) throws Exception {
		StringBuffer hql = new StringBuffer();
		// ftype 0 and 1 are excluded. Apart from "admin" or an empty userId, the list holds only
		// records received by userId.
		if (!StringUtils.equalsIgnoreCase(userId, "admin")) {
			if (StringUtils.isNotEmpty(userId)) {
				// Keeps every ftype except 0 and 1, and joins recipients so the list holds only
				// records whose recipient rows include userId.
				hql.append(" select distinct a from EbbBase a,EbbReciever b where a.isDel=0 and a.ftype!=1 and a.ftype!=0");
				hql.append(" and a.fid=b.ebbId and b.userId=:userId");
			} else {
				hql.append("from EbbBase a where a.isDel=0 and a.ftype!=1 and a.ftype!=0");
			}
		} else {
			hql
					.append("from EbbBase a where a.isDel=0 and a.ftype!=1 and a.ftype!=0");
		}
		if (StringUtils.isNotEmpty(issueUnit)) {
			hql.append(" and a.issueUnit=:issueUnit");
		}
		if (StringUtils.isNotEmpty(ftitle)) {
			hql.append(" and a.fname like :ftitle");
		}
		if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
			hql.append(" and a.issueDate>=:startDate");
			hql.append(" and a.issueDate<=:endDate");
		} else {
			if (StringUtils.isNotEmpty(startDate)) {
				hql.append(" and a.issueDate>=:startDate");
			} else if (StringUtils.isNotEmpty(endDate)) {
				hql.append(" and a.issueDate<=:endDate");
			}
		}
		// As in searchEbbBase, the sort is optional and is checked against EbbBase properties
		// before concatenation.
		if (StringUtils.isNotEmpty(sortName)) {
			hql.append(" order by a.").append(
					orderProperty(EbbBase.class, sortName)).append(" ").append(
					orderDirection(sortType));
		}
		Query query = session.createQuery(hql.toString());
		if (!StringUtils.equalsIgnoreCase(userId, "admin")
				&& StringUtils.isNotEmpty(userId)) {
			query.setString("userId", userId);
		}
		if (StringUtils.isNotEmpty(issueUnit)) {
			query.setString("issueUnit", issueUnit);
		}
		setFilterParameters(query, ftitle, startDate, endDate);
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(20);
		}
		List resultList = query.list();
		return resultList;
	}

	/**
	 * 获取简报列表（startRow不为空时每页20条）
	 * 
	 * @param userId
	 * @param startRow
	 *            开始的记录
	 * @param sortName
	 *            排序字段
	 * @param sortType
	 *            升降排序
	 * @param ftitle
	 * @param issueUnit
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List getEbbBaseListByUserId(String userId, Integer startRow,
			String sortName, String sortType, String ftitle, String issueUnit,
			String startDate, String endDate) throws Exception {
		// Filters by issuer (issueUserId) rather than by recipient, with ftype 0 and 1 excluded;
		// an empty userId drops that filter.
		StringBuffer hql = new StringBuffer(
				"from EbbBase where isDel=0 and ftype!=1 and ftype!=0");
		if (StringUtils.isNotEmpty(userId)) {
			hql.append(" and issueUserId=:userId");
		}
		if (StringUtils.isNotEmpty(issueUnit)) {
			hql.append(" and issueUnit=:issueUnit");
		}
		if (StringUtils.isNotEmpty(ftitle)) {
			hql.append(" and fname like :ftitle");
		}
		if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
			hql.append(" and issueDate>=:startDate");
			hql.append(" and issueDate<=:endDate");
		} else {
			if (StringUtils.isNotEmpty(startDate)) {
				hql.append(" and issueDate>=:startDate");
			} else if (StringUtils.isNotEmpty(endDate)) {
				hql.append(" and issueDate<=:endDate");
			}
		}
		if (StringUtils.isNotEmpty(sortName)) {
			hql.append(" order by ").append(
					orderProperty(EbbBase.class, sortName)).append(" ")
					.append(orderDirection(sortType));
		}
		Query query = session.createQuery(hql.toString());
		if (StringUtils.isNotEmpty(userId)) {
			query.setString("userId", userId);
		}
		if (StringUtils.isNotEmpty(issueUnit)) {
			query.setString("issueUnit", issueUnit);
		}
		setFilterParameters(query, ftitle, startDate, endDate);
		if (startRow != null) {
			query.setFirstResult(startRow);
			query.setMaxResults(20);
		}
		List resultList = query.list();
		return resultList;
	}

	/**
	 * 获取简报条数
	 * 
	 * @param userId
	 * @param ftitle
	 * @param issueUnit
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	public int getEbbBaseListCountByUserId(String userId, String ftitle,
			String issueUnit, String startDate, String endDate)
			throws Exception {
		// Repeats the clauses of getEbbBaseListByUserId so the count matches the rows that method
		// can page through.
		StringBuffer hql = new StringBuffer(
				"select count(*) from EbbBase where isDel=0 and ftype!=1 and ftype!=0");
		if (StringUtils.isNotEmpty(userId)) {
			hql.append(" and issueUserId=:userId");
		}
		if (StringUtils.isNotEmpty(issueUnit)) {
			hql.append(" and issueUnit=:issueUnit");
		}
		if (StringUtils.isNotEmpty(ftitle)) {
			hql.append(" and fname like :ftitle");
		}
		if (StringUtils.isNotEmpty(startDate) && StringUtils.isNotEmpty(endDate)) {
			hql.append(" and issueDate>=:startDate");
			hql.append(" and issueDate<=:endDate");
		} else {
			if (StringUtils.isNotEmpty(startDate)) {
				hql.append(" and issueDate>=:startDate");
			} else if (StringUtils.isNotEmpty(endDate)) {
				hql.append(" and issueDate<=:endDate");
			}
		}
		Query query = session.createQuery(hql.toString());
		if (StringUtils.isNotEmpty(userId)) {
			query.setString("userId", userId);
		}
		if (StringUtils.isNotEmpty(issueUnit)) {
			query.setString("issueUnit", issueUnit);
		}
		setFilterParameters(query, ftitle, startDate, endDate);
		Object obj = query.uniqueResult();
		if (obj != null) {
			return new Integer(obj.toString());
		} else {
			return 0;
		}

	}

	/**
	 * 返回附件对象
	 * 
	 * @param fid
	 * @return
	 */
	public List getEbbAccessorys(String fid) {
		// Returns undeleted AccessoryBase rows whose relateId equals the given fid.
		String hql = "from AccessoryBase where isDel=0 and relateId=?";
		Query query = session.createQuery(hql);
		query.setString(0, fid);
		List ebbAccessorys = query.list();
		return ebbAccessorys;
	}

	/**
	 * 根据简报编号返回接收者列表（每页20条）
	 * 
	 * @param ebbId
	 * @param startRow
	 * @param sort
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<EbbReciever> getEbbReciever(String ebbId, int startRow,
			Sort sort) {
		StringBuffer hql = new StringBuffer(
				"select distinct a from EbbReciever a,HrUser b where a.ebbId=:ebbId and a.userId=b.fid");
		hql.append(" order by ");
		// The sort name "userName" maps to HrUser's pinyin; any other name is checked against
		// EbbReciever properties, so sort must not be null.
		if (StringUtils.equals(sort.getSortName(), "userName")) {
			hql.append("b.pinyin");
		} else {
			hql.append("a.").append(
					orderProperty(EbbReciever.class, sort.getSortName()));
		}
		// Each page holds 20 recipients from startRow, as in the other paged lists.
		hql.append(" ").append(orderDirection(sort.getSortType()));
		Query query = session.createQuery(hql.toString());
		query.setString("ebbId", ebbId);
		query.setFirstResult(startRow);
		query.setMaxResults(20);
		return query.list();
	}

	/**
	 * 返回接收者数量
	 * 
	 * @param ebbId
	 * @param hasRead
	 * @return
	 */
	public int getEbbRecieverCount(String ebbId, boolean hasRead) {
		// Counts recipient rows of the record whose hasRead equals the flag, so calling with true
		// and then false splits readers from non-readers.
		StringBuffer hql = new StringBuffer(
				"select count(fid) from EbbReciever where ebbId=:ebbId and hasRead=:hasRead");
		Query query = session.createQuery(hql.toString());
		query.setString("ebbId", ebbId);
		query.setBoolean("hasRead", hasRead);
		Object o = query.uniqueResult();
		if (o != null)
			return Integer.parseInt(o.toString());
		else
			return 0;
	}

	/**
	 * 根据简报编号返回接收者列表
	 * 
	 * @param ebbId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<EbbReciever> getEbbReciever(String ebbId) {
		// Returns every recipient row of the record, unsorted and unpaged.
		StringBuffer hql = new StringBuffer(
				"from EbbReciever where ebbId=:ebbId");
		Query query = session.createQuery(hql.toString());
		query.setString("ebbId", ebbId);
		return query.list();
	}
}
