/*
 * Runs HQL reads and writes for enum categories (EnumBase) and their items (EnumItem) on the
 * session passed to the constructor. Category lists and counts keep only rows with isDel=0 and
 * split them by isSys, 1 or 0. Items are looked up by enumId and ordered by iIndex. No method here
 * commits or closes the session; EnumProxy does that around each call. updatesEnumBase writes
 * through a new E3CommonDao rather than this session.
 */
package com.e3.manage.enums;

import com.e3.db.E3CommonDao;
import com.e3.orm.e3.EnumBase;
import com.e3.orm.e3.EnumItem;
import com.e3.db.ProxyDao;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class EnumDao extends ProxyDao{
	public EnumDao(Session session) {
		super(session);
	}
	public void updateObject(Object obj){
		session.update(obj);
	}
	public void saveObject(Object obj){
		session.save(obj);
	}
	public void updatesEnumBase(EnumBase enumBase){
		E3CommonDao dao=new E3CommonDao();
		dao.updateObject(enumBase);
	}
	public void delEnumItem(String enumId) {
		StringBuffer hql = new StringBuffer();
		hql.append("delete from EnumItem a where enumId=:enumId");
		Query query = session.createQuery(hql.toString());
		query.setString("enumId", enumId);
		// A single bulk HQL delete removes every item with that enumId; if there are none, it
		// deletes zero rows and does not fail.
		query.executeUpdate();
	}
	
	/**
	 * 获取系统枚举列表
	 * @return
	 */
	public List<EnumBase> getSysEnumBaseList(){
		StringBuffer hql = new StringBuffer();
		hql.append("from EnumBase a where isDel=0 and isSys=1");
		Query query = session.createQuery(hql.toString());
		return query.list();
	}
	/**
	 * 获取系统枚举数量
	 */
	public int getSysEnumBaseListCount(){
		StringBuffer hql = new StringBuffer();
		hql.append("select count(*) from EnumBase a where isDel=0 and isSys=1");
		Query query = session.createQuery(hql.toString());
		// Parsing the result's toString works whether the count comes back as Integer or Long,
		// e.g. 12 becomes 12. A count above Integer.MAX_VALUE would throw NumberFormatException.
		return new Integer(query.uniqueResult().toString());
	}
	/**
	 * 获取系统外的枚举列表
	 * @return
	 */
	public List<EnumBase> getEnumBaseList(){
		StringBuffer hql = new StringBuffer();
		hql.append("from EnumBase a where isDel=0 and isSys=0");
		Query query = session.createQuery(hql.toString());
		return query.list();
	}
	
	/**
	 * 获取系统外的枚举数量
	 * @return
	 */
	
	public int getEnumBaseListCount(){
		StringBuffer hql = new StringBuffer();
		hql.append("select count(*) from EnumBase a where isDel=0 and isSys=0");
		Query query = session.createQuery(hql.toString());
		return new Integer(query.uniqueResult().toString());
	}
	
	/**
	 * 根据枚举分类ID获取细目列表
	 * @param enumId  枚举分类ID
	 * @return
	 */
	public List<EnumItem> getEnumItemListByEnumId(String enumId){
		StringBuffer hql = new StringBuffer();
		hql.append("from EnumItem a where enumId=:enumId order by iIndex");
		Query query = session.createQuery(hql.toString());
		query.setString("enumId",enumId);
		return query.list();
	}
	
	/**
	 * 根据ID获取枚举分类对象
	 * @param fid 枚举ID
	 * @return
	 */
	
	public EnumBase getEnumBaseByfid(String fid){
		// session.get returns null when no row has this id, and that null is returned as is.
		Object obj=session.get(EnumBase.class, fid);
		if(obj!=null)
			return (EnumBase)obj;
		else
			return null;
	}
	
	/**
	 * 根据枚举分类名称获取枚举分类对象
	 * @param fname  枚举分类名称
	 * @return
	 */
	
	public EnumBase getEnumBaseByName(String fname){
		StringBuffer hql = new StringBuffer();
		hql.append("from EnumBase a where isDel=0 and fname=:fname");
		Query query = session.createQuery(hql.toString());
		query.setString("fname",fname);
		// Returns null when no non-deleted category has this name. With several matches, the first
		// row is used; the query sets no order.
		if(query.list().size()>0)
		   return (EnumBase)query.list().get(0);
		else
			return null;
	}
	
	/**
	 * 分页获取系统枚举列表
	 * @return
	 */
	public List<EnumBase> getSysEnumBaseList(int startRow,int maxRow){
		StringBuffer hql = new StringBuffer();
		hql.append("from EnumBase a where isDel=0 and isSys=1");
		Query query = session.createQuery(hql.toString());
		// The offset counts from zero: startRow 20 with maxRow 10 returns rows 21 to 30 of the
		// result. The query sets no order.
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		return query.list();
	}
}
