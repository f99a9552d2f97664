/*
 * Hibernate queries for HrPosition records and for users linked to positions through HrUnitUser
 * assignments. The code and name lookups take an optional filterId that excludes one position, so
 * a duplicate check can skip the record being edited. Deletion is a soft delete that sets isdel to
 * 1. getUserUnit passes raw column tuples to BeanWrapperUtil along with the caller's wrapper.
 */
package com.e3.model.hr;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.HrPosition;
import com.e3.orm.e3.HrUser;
import com.e3.pubsub.BeanWrapper;
import com.e3.utils.BeanWrapperUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class HrPositionDao extends ProxyDao {

	public HrPositionDao(Session session) {
		super(session);
	}

	@SuppressWarnings("unchecked")
	public List<HrPosition> getAllPosition(String sortName, String sortType)
			throws HibernateException {		
		// sortName and sortType are inserted into the ORDER BY text as given, so they must be a
		// valid HrPosition property and a sort direction; only non-deleted positions are returned.
		String hql = "from HrPosition where isdel =0 order by  "+sortName+" "+sortType+"";
		return session.createQuery(hql).list();
	}

	public HrPosition getPositionById(String fid) throws HibernateException {
		// No isDel filter, so a soft-deleted position is still found by id.
		String hql = "from HrPosition where fid =:fid";
		Query query = session.createQuery(hql);
		query.setString("fid", fid);
		@SuppressWarnings("unchecked")
		List list = query.list();
		if ((list != null) && (list.size() > 0)) {
			return (HrPosition) list.get(0);
		}
		return null;
	}

	public HrPosition getPositionByCode(String code,String filterId) throws HibernateException {
		String hql = "from HrPosition where fcode = :fcode and isDel=0";
		// With a non-blank filterId, that position is left out: when editing P with code X, a
		// match means another live position already uses X.
		if(StringUtils.isNotBlank(filterId)){
			hql+=" and fid<>:filterId";
		}
		Query query = session.createQuery(hql);
		query.setString("fcode", code);
		if(StringUtils.isNotBlank(filterId)){
			query.setString("filterId", filterId);
		}
		@SuppressWarnings("unchecked")
		List list = query.list();
		if ((list != null) && (list.size() > 0)) {
			return (HrPosition) list.get(0);
		}
		return null;
	}

	public HrPosition getPositionByName(String fname,String filterId) throws HibernateException {
		String hql = "from HrPosition where fname = :fname and isDel=0";
		// Same exclusion rule as getPositionByCode, applied to the name.
		if(StringUtils.isNotBlank(filterId)){
			hql+=" and fid<>:filterId";
		}
		Query query = session.createQuery(hql);
		query.setString("fname", fname);
		if(StringUtils.isNotBlank(filterId)){
			query.setString("filterId", filterId);
		}
		@SuppressWarnings("unchecked")
		List list = query.list();
		if ((list != null) && (list.size() > 0)) {
			return (HrPosition) list.get(0);
		}
		return null;
	}

	public void deleteRolers(String positionIds) throws Exception {
		// positionIds is placed raw inside the IN list, so it must already be valid HQL list text;
		// rows are flagged as deleted, not removed.
		String hql = "update HrPosition set isdel =1 where fid in (" + positionIds + ")";
		session.createQuery(hql).executeUpdate();
	}

	public List getUserUnit(String userId, BeanWrapper wrapper) throws Exception {
		// Each row holds the assignment fid, unit name, position name, start date and end date for
		// non-deleted units; the inner joins drop assignments with no position.
		String hql = "select a.fid,b.fname,c.fname,a.startDate,a.endDate from HrUnitUser as a,HrUnit as b,HrPosition as c where a.unitId =b.fid and a.positionId = c.fid and a.userId =:userId and b.isDel =0";
		Query query = session.createQuery(hql);
		query.setString("userId", userId);

		List result = query.list();
		// The raw rows are replaced by what BeanWrapperUtil returns for the "unituser" key.
		result = BeanWrapperUtil.parseHqlResult(result, wrapper, "unituser");
		return result;
	}

	@SuppressWarnings("unchecked")
	public List<HrUser> getUserByPosition(String positionId){
		// Distinct users holding at least one active assignment to the position.
		String hql = "select distinct a from HrUser a,HrUnitUser b where a.fid=b.userId and b.positionId=:positionId and b.isUsed=1)";
		Query query = session.createQuery(hql);
		query.setString("positionId", positionId);
		return query.list();
	}
	
	@SuppressWarnings("unchecked")
	public List<HrUser> getAllUserByPosition(String positionId){
		// Same as getUserByPosition but counts inactive assignments too.
		String hql = "select distinct a from HrUser a,HrUnitUser b where a.fid=b.userId and b.positionId=:positionId)";
		Query query = session.createQuery(hql);
		query.setString("positionId", positionId);
		return query.list();
	}
	
	@SuppressWarnings("unchecked")
	public List<HrUser> getAllUser(){
		// Distinct users with an active assignment to any non-deleted position.
		String hql = "select distinct a from HrUser a,HrUnitUser b,HrPosition c where a.fid=b.userId and b.positionId =c.fid and c.isDel=0 and b.isUsed=1";
		Query query = session.createQuery(hql);
		return query.list();
	}
}
