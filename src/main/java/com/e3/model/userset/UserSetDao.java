package com.e3.model.userset;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.HrUserCRM;
import com.e3.orm.e3.HrUserExt;
import com.e3.orm.e3.LayoutBase;
import com.e3.orm.e3.T6Param;
import com.e3.orm.e3.WfAuthorize;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 用户设置: the per-user rows (HrUserExt, HrUserCRM, LayoutBase), the T6 accounts (T6Param) and the
 * workflow delegations (WfAuthorize).
 */
public class UserSetDao extends ProxyDao {

	public UserSetDao(Session session) {
		super(session);
	}

	public HrUserExt getHrUserExtByUserId(String userId) {
		return (HrUserExt) first(byUserId("HrUserExt", userId));
	}

	public void saveOrUpdateHrUserExt(HrUserExt hrUserExt) {
		session.saveOrUpdate(hrUserExt);
	}

	public HrUserCRM getHrUserCRMByUserId(String userId) {
		return (HrUserCRM) first(byUserId("HrUserCRM", userId));
	}

	public LayoutBase getLayoutBaseByUserId(String userId) {
		return (LayoutBase) first(byUserId("LayoutBase", userId));
	}

	@SuppressWarnings("unchecked")
	public List<T6Param> getT6Param() {
		return session.createQuery("from T6Param").list();
	}

	/**
	 * The delegation with the latest start among those of the delegating user (userId) and the
	 * delegate (authorizedUserId), each filter left out when blank, whose isEnd is isEnd != 0 and
	 * whose end is still ahead; when started is true its start must also be past. Null when none.
	 */
	public WfAuthorize getLatestWfAuthorize(String userId, String authorizedUserId, int isEnd, boolean started) {
		StringBuffer hql = new StringBuffer("from WfAuthorize where isEnd=:isEnd and endDate>:now");
		if (started) {
			hql.append(" and startDate<:now");
		}
		if (StringUtils.isNotBlank(userId)) {
			hql.append(" and userId=:userId");
		}
		if (StringUtils.isNotBlank(authorizedUserId)) {
			hql.append(" and authorizedUserId=:authorizedUserId");
		}
		hql.append(" order by startDate desc");
		Query query = session.createQuery(hql.toString());
		query.setBoolean("isEnd", isEnd != 0);
		query.setTimestamp("now", new Date());
		if (StringUtils.isNotBlank(userId)) {
			query.setString("userId", userId);
		}
		if (StringUtils.isNotBlank(authorizedUserId)) {
			query.setString("authorizedUserId", authorizedUserId);
		}
		return (WfAuthorize) first(query);
	}

	private Query byUserId(String entity, String userId) {
		Query query = session.createQuery("from " + entity + " where userId=:userId");
		query.setString("userId", userId);
		return query;
	}

	private Object first(Query query) {
		query.setMaxResults(1);
		List<?> list = query.list();
		return list.isEmpty() ? null : list.get(0);
	}
}
