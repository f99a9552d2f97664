/*
 * Runs Hibernate HQL reads and writes for an internal address list: substring searches over HrUser
 * and HrUnit, address groups and their members, and the highest findex among groups or among one
 * group's members. Every method uses the Hibernate session held by the class, which the
 * constructor passes to ProxyDao. Values are bound as positional parameters rather than spliced
 * into the HQL text.
 */
package com.e3.model.inneraddresslist;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.InnerAddressListGroupUser;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class InnerAddressListDao extends ProxyDao{

	public InnerAddressListDao(Session session){
		super(session);
	}
	
	/**
	 * 查询员工(通过姓名或电话)
	 * @param searchName
	 * @return
	 */
	public List searchEmployeeByUserNameOrPhone(String searchName){
		String hql = "from HrUser where fname like ? or officePhone like ? or mobilePhone like ? or familyPhone like ?";
		Query query = session.createQuery(hql);
		// The input is wrapped in % wildcards, so "138" matches any name or phone containing 138,
		// and one pattern is bound to all four columns; a null input becomes the literal text
		// "%null%".
		String pattern = "%"+searchName+"%";
		query.setString(0, pattern);
		query.setString(1, pattern);
		query.setString(2, pattern);
		query.setString(3, pattern);
		return query.list();
	}
	
	/**
	 * 查询单位名
	 * @param searchName
	 * @return
	 */
	public List searchEmployeeByUnitName(String searchName){
		String hql = "from HrUnit where fname like ?";
		Query query = session.createQuery(hql);
		query.setString(0, "%"+searchName+"%");
		return query.list();
	}
	
	/**
	 * 获取群索引最大值
	 * @return
	 */
	public int getGroupMaxIndex(){
		String hql = "select max(findex) from InnerAddressListGroupBase";
		Query query = session.createQuery(hql);
		// max yields null when no rows exist, so an empty table returns 0 instead of failing;
		// otherwise the value is parsed from its text form.
		Object obj = query.uniqueResult();
		if(obj!=null)
			return new Integer(obj.toString());
		else
			return 0;
	}
	
	/**
	 * 获取群成员索引最大值
	 * @return
	 */
	public int getGroupUserMaxIndex(String groupId){
		String hql = "select max(findex) from InnerAddressListGroupUser where groupId = ?";
		Query query = session.createQuery(hql);
		query.setString(0, groupId);
		// Same rule as getGroupMaxIndex, limited to one group, so a group with no members gives 0.
		Object obj = query.uniqueResult();
		if(obj!=null)
			return new Integer(obj.toString());
		else
			return 0;
	}
	
	/**
	 * 保存或更新
	 * @param obj
	 */
	public void saveOrUpdateObj(Object obj){
		session.saveOrUpdate(obj);
	}
	
	/**
	 * 获取群列表
	 * @param userId
	 * @return
	 */
	public List getAddressGroupList(String userId){
		// Descending findex puts the group with the largest index first.
		String hql = "from InnerAddressListGroupBase where userId=? order by findex desc";
		Query query = session.createQuery(hql);
		query.setString(0, userId);
		return query.list();
	}
	
	public InnerAddressListGroupUser getGroupUser(String groupId, String userId) {
		String hql = "from InnerAddressListGroupUser where groupId=? and userId=?";
		Query query = session.createQuery(hql);
		query.setString(0, groupId);
		query.setString(1, userId);
		List groupUserList = query.list();
		// Only the first matching row is returned; null means the user has no membership row in
		// that group.
		if (groupUserList == null || groupUserList.size() <= 0) {
			return null;
		}
		return (InnerAddressListGroupUser)groupUserList.get(0);
	}
	
	public List<InnerAddressListGroupUser> getGroupAllUser(String groupId) {
		String hql = "from InnerAddressListGroupUser where  groupId=?";
		Query query = session.createQuery(hql);
		query.setString(0, groupId);
		return query.list();
	}
	
	public void deleteGroupUser(String groupId, String userId) {
		// A bulk HQL delete runs against the database without loading entities, so instances of
		// these rows already held in the session are not removed from it.
		String hql = "delete InnerAddressListGroupUser where groupId = ? and userId = ?";
		Query query = session.createQuery(hql);
		query.setString(0, groupId);
		query.setString(1, userId);
		query.executeUpdate();
	}
	
	public void deleteGroupAllUser(String groupId) {
		String hql = "delete InnerAddressListGroupUser where groupId = ?";
		Query query = session.createQuery(hql);
		query.setString(0, groupId);
		query.executeUpdate();
	}
	
	public void deleteObj(Object obj) {
		// Unlike the bulk deletes above, this removes one entity instance through the session
		// itself.
		session.delete(obj);
	}

}
