/*
 * Reads and writes a user's personal address book through the inherited Hibernate session. It
 * covers entries (PersonAddressListBase), groups (PersonAddressListGroupBase) and the link rows
 * (PersonAddressListGroupUser) that place an entry in a group by addressId and groupId. User
 * values are bound as named parameters; only the sort field is inlined, after orderBy checks it.
 * The paged list has a count method with the same filters, and link rows are removed by their own
 * delete methods.
 */
package com.e3.model.personaddresslist;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.PersonAddressListBase;
import com.e3.pubsub.Sort;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class PersonAddressListDao extends ProxyDao{

	public PersonAddressListDao(Session session) {
		super(session);
	}
	
	/**
	 * Accepts only an identifier-like property path, otherwise throws IllegalArgumentException;
	 * only "desc" gives descending order.
	 */
	private String orderBy(String sortName,String sortType){
		if(StringUtils.isEmpty(sortName)||!sortName.matches("[A-Za-z_][A-Za-z0-9_.]*")){
			throw new IllegalArgumentException("Invalid sort field: "+sortName);
		}
		return " order by "+sortName+("desc".equalsIgnoreCase(StringUtils.trim(sortType))?" desc":" asc");
	}
	
	/**
	 * With a groupId, entries are joined to link rows so only that group's members return. sort
	 * must be non-null. Rows start at offset startRow, at most maxRow of them.
	 */
	public List getAllAddressList(String userId,String groupId,String searchName,Sort sort,int startRow,int maxRow) {
		
		StringBuffer hql = new StringBuffer();
		if(StringUtils.isNotEmpty(groupId)){
			hql.append("select a from PersonAddressListBase a,PersonAddressListGroupUser b where a.userId=:userId");
			hql.append(" and a.fid=b.addressId and b.groupId=:groupId");
		}else{
			hql.append("select a from PersonAddressListBase a where a.userId=:userId");
		}
		
		// The single searchName parameter is used twice, matching name or mobile phone. It is
		// bound wrapped in %, so "13" finds any entry containing 13.
		if(StringUtils.isNotEmpty(searchName)){
			hql.append(" and (a.fname like :searchName");
			hql.append(" or a.mobilePhone like :searchName)");
		}
		
		hql.append(orderBy(sort.getSortName(),sort.getSortType()));

		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		if(StringUtils.isNotEmpty(groupId)){
			query.setString("groupId", groupId);
		}
		if(StringUtils.isNotEmpty(searchName)){
			query.setString("searchName", "%" + searchName + "%");
		}
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);

		return query.list();
	}
	
	public List getAllAddressList(String userId) {
		
		StringBuffer hql = new StringBuffer("from PersonAddressListBase where userId=:userId");

		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);

		return query.list();
	}
	
	/**
	 * Has no userId condition, so it returns entries with a birthday from every user's address
	 * book.
	 */
	public List<PersonAddressListBase> getAllBirthdayList() {
		
		StringBuffer hql = new StringBuffer("from PersonAddressListBase where birthday is not null ");



		Query query = session.createQuery(hql.toString());
		
		

		return query.list();
	}
	
	/**
	 * Returns the link rows for address entry pid, that is, the groups it is placed in.
	 */
	public List getGroupByPerson(String pid) {
		
		StringBuffer hql = new StringBuffer("from PersonAddressListGroupUser where addressId=:pid");

		Query query = session.createQuery(hql.toString());
		query.setString("pid", pid);

		return query.list();
	}
	
	
	/**
	 * Mirrors getAllAddressList's join and search conditions so the total matches its pages; a
	 * null result yields 0.
	 */
	public int getAllAddressListCount(String userId,String groupId,String searchName){
		
		StringBuffer hql = new StringBuffer();
		
		if(StringUtils.isNotEmpty(groupId)){
			hql.append("select count(a.fid) from PersonAddressListBase a,PersonAddressListGroupUser b where userId=:userId");
			hql.append(" and a.fid=b.addressId and b.groupId=:groupId");
		}else{
			hql.append("select count(a.fid) from PersonAddressListBase a where a.userId=:userId");
		}
		
		if(StringUtils.isNotEmpty(searchName)){
			hql.append(" and (a.fname like :searchName");
			hql.append(" or a.mobilePhone like :searchName)");
		}
		
		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		if(StringUtils.isNotEmpty(groupId)){
			query.setString("groupId", groupId);
		}
		if(StringUtils.isNotEmpty(searchName)){
			query.setString("searchName", "%" + searchName + "%");
		}
		Object obj = query.uniqueResult();
		
		if (obj != null)
			return (new Integer(obj.toString())).intValue();
		return 0;
	}
	
	/**
	 * Exact fname match within one user's entries, returning every row that shares the name.
	 */
	public List getAddressListByName(String userId,String fname) {
		
		StringBuffer hql = new StringBuffer("from PersonAddressListBase where userId=:userId and fname = :fname");

		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setString("fname", fname);

		return query.list();
	}
	
	/**
	 * 取个人通讯录分组所有列表
	 */
	public List getAllGroup(String userId) {
		
		// Returns all of the user's groups, including the three fixed names, oldest buildDate
		// first.
		String hql = "from PersonAddressListGroupBase where userId=:userId  order by buildDate";

		Query query = session.createQuery(hql);
		query.setString("userId", userId);

		return query.list();
	}
	
	
	public List getAddressListGroupByName(String userId,String fname) {
		
		StringBuffer hql = new StringBuffer("from PersonAddressListGroupBase where userId=:userId and fname = :fname");

		Query query = session.createQuery(hql.toString());
		query.setString("userId", userId);
		query.setString("fname", fname);

		return query.list();
	}
	
	public List getAllAddressGroup(String userId) {
		
		// Excludes the three fixed group names that getDefaultAddressListGroup selects, so the two
		// methods split a user's named groups between them.
		String hql = "from PersonAddressListGroupBase where userId=:userId and (fname<>'家人' and fname<>'朋友' and fname<>'同事') order by buildDate";

		Query query = session.createQuery(hql);
		query.setString("userId", userId);

		return query.list();
	}
	
	public List getDefaultAddressListGroup(String userId) {
		
		String hql = "from PersonAddressListGroupBase where userId=:userId and (fname='家人' or fname='朋友' or fname='同事') order by buildDate";

		Query query = session.createQuery(hql);
		query.setString("userId", userId);

		return query.list();
	}
	
	/**
	 * Removes one entry from one group; the userId argument is matched against addressId.
	 */
	public void deleteGroupUser(String groupId,String userId){
		String hql = "delete from PersonAddressListGroupUser where groupId = :groupId and addressId = :userId";
		Query query = session.createQuery(hql);
		query.setString("groupId", groupId);
		query.setString("userId", userId);
		query.executeUpdate();
		
	}

	/**
	 * Deletes every link row of the group; the entries themselves stay.
	 */
	public void deleteGroupUserByGroupId(String groupId){
		String hql = "delete from PersonAddressListGroupUser where groupId = :groupId";
		Query query = session.createQuery(hql);
		query.setString("groupId", groupId);
		query.executeUpdate();
		
	}
	
	/**
	 * Removes the address entry whose id is passed as userId from every group.
	 */
	public void deleteGroupUser(String userId){
		String hql = "delete from PersonAddressListGroupUser where addressId = :addressId";
		Query query = session.createQuery(hql);
		query.setString("addressId", userId);
		query.executeUpdate();
		
	}
	
	/**
	 * Pass-throughs to the session; changes reach the database when the session flushes.
	 */
	public void saveObject(Object obj){
		session.save(obj);
	}
	
	public void deleteObject(Object obj){
		session.delete(obj);
	}
	
	public void saveOrUpdate(Object obj){
		session.saveOrUpdate(obj);
	}
	/**
	 * Session.get returns null when no row has this fid.
	 */
	public Object getObject(Class clazz,String fid){
		return session.get(clazz, fid);
	}
}
