/*
 * Reads and maintains the customer-management option lists stored as CustomerTypeListInfo rows,
 * each grouped by a table name and a field type and ordered by indexOrder, through the Hibernate
 * session given to the constructor. Lookups return only rows whose isDel is 0, apart from
 * getCustomerTypeListInfos, where the caller picks the flag, and the name count. Deletion is soft:
 * deleteCustomerTypeListInfo loads the live row, asks checkCustomerParamIsInUse whether a live
 * Customer, LinkMan, Opportunity or Visit record still holds its fname, and only if none does sets
 * isDel and saves the row again. getgetMaxOrderNub and updateSortCustomerParamTypes read and
 * rewrite the indexOrder positions.
 */
package com.e3.model.systemparam;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.CustomerTypeListInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class CustomerTypeListInfoDao extends ProxyDao {

	/**
	 * The session goes to ProxyDao, and every method below runs its queries and writes through the
	 * inherited session field.
	 */
	public CustomerTypeListInfoDao(Session session) {
		super(session);
	}

	public void updateObject(Object obj) {
		session.update(obj);
	}

	public void saveObject(Object obj) {
		session.save(obj);
	}

	/**
	 * Returns live rows for one table and field pair, sorted by indexOrder, with no paging.
	 */
	public List<CustomerTypeListInfo> getCustomerManageParam(String tablename, String fieldtype) {
		StringBuffer hql = new StringBuffer(
				" from CustomerTypeListInfo a where isDel=0 and tableName=:tablename and fieldType=:fieldtype order by indexOrder ");

		Query query = session.createQuery(hql.toString());
		query.setString("tablename", tablename);
		query.setString("fieldtype", fieldtype);

		return query.list();

	}

	/**
	 * 分页获取客户管理里面的各种设置类型
	 * 
	 * @param startRow
	 * @param tablename
	 * @param fieldtype
	 * @return
	 */
	public List<CustomerTypeListInfo> getCustomerTypeListForPage(int startRow, String tablename, String fieldtype) {
		StringBuffer hql = new StringBuffer(
				"from CustomerTypeListInfo where isDel=0 and tableName=:tablename and fieldType=:fieldtype order by indexOrder");

		Query query = session.createQuery(hql.toString());
		query.setString("tablename", tablename);
		query.setString("fieldtype", fieldtype);

		// startRow is a zero-based offset and the page size is fixed at 20, so startRow 40 returns
		// rows 41 to 60 of the sorted list.
		query.setFirstResult(startRow);
		query.setMaxResults(20);
		return query.list();
	}

	/**
	 * 添加客户属性
	 * 
	 * @param customerParam
	 */
	public void addCustomerTypeListInfo(CustomerTypeListInfo customerParam) {
		session.save(customerParam);
	}

	/**
	 * 修改客户属性
	 * 
	 * @param customerParam
	 */
	public void updateCustomerTypeListInfo(CustomerTypeListInfo customerParam) {
		// saveOrUpdate inserts a transient object and updates a persistent one;
		// deleteCustomerTypeListInfo persists its isDel change through this method.
		session.saveOrUpdate(customerParam);
	}

	/**
	 * 根据表名和字段获取所有
	 * 
	 * @param tablename
	 * @param fieldtype
	 * @param isDel
	 * @return
	 */
	public List<CustomerTypeListInfo> getCustomerTypeListInfos(String tablename, String fieldtype, int isDel) {
		// Unlike the other list queries, the isDel filter comes from the caller, so the same query
		// can list live rows or deleted ones.
		StringBuffer hql = new StringBuffer(
				"from CustomerTypeListInfo where tableName=:tablename and fieldType=:fieldtype and isDel=:isDel order by indexOrder");

		Query query = session.createQuery(hql.toString());
		query.setString("tablename", tablename);
		query.setString("fieldtype", fieldtype);
		query.setInteger("isDel", isDel);

		return query.list();
	}

	/**
	 * 根据Fid获取客户管理里面的各种字段
	 * 
	 * @param fid
	 * @return
	 */
	public CustomerTypeListInfo getCustomerTypeListInfo(String fid) {
		StringBuffer hql = new StringBuffer("from CustomerTypeListInfo where fid=:fid and isDel=0 order by indexOrder");

		Query query = session.createQuery(hql.toString());
		query.setString("fid", fid);

		// query.list() is called twice here, so the query runs twice; the first match or null is
		// returned. Because only live rows match, a fid that is already soft-deleted yields null.
		CustomerTypeListInfo customerTypeListInfo = query.list().size() > 0
				? (CustomerTypeListInfo) query.list().get(0) : null;

		return customerTypeListInfo;
	}

	/**
	 * 删除某一个类型之前，判断该类型是否已经被使用。
	 * 
	 * @param tableName
	 * @param fieldType
	 * @param name
	 * @return
	 */
	private boolean checkCustomerParamIsInUse(String tableName, String fieldType, String name) {

		// A null, empty or whitespace-only table name counts as not in use, so the caller goes on
		// to delete.
		if (StringUtils.isEmpty(tableName) || StringUtils.isBlank(tableName)) {

			return false;
		} else {
			Query query = null;

			StringBuffer hql = new StringBuffer("from ");

			// The table name is matched case-insensitively to an entity, and fieldType picks the
			// column compared with name; for example "customer" with "Phase" builds "from Customer
			// where phase=:phase and isDel=0". The isDel=0 filter means soft-deleted records do
			// not block deletion.
			if (StringUtils.isNotEmpty(tableName) && tableName.equalsIgnoreCase("Customer")) {
				hql.append("Customer");

				if (fieldType.equalsIgnoreCase("type")) {// 客户类型
					hql.append(" where  ctype=:ctype and isDel=0");
					query = session.createQuery(hql.toString());
					query.setString("ctype", name);
				} else if (fieldType.equalsIgnoreCase("relation")) {// 客户关系
					hql.append(" where  relation=:relation and isDel=0");
					query = session.createQuery(hql.toString());
					query.setString("relation", name);
				} else if (fieldType.equalsIgnoreCase("phase")) {// 客户阶段
					hql.append(" where  phase=:phase and isDel=0");
					query = session.createQuery(hql.toString());
					query.setString("phase", name);
				} else if (fieldType.equalsIgnoreCase("source")) {// 客户来源
					hql.append(" where  source=:source and isDel=0");
					query = session.createQuery(hql.toString());
					query.setString("source", name);
				} else if (fieldType.equalsIgnoreCase("business")) {// 业务性质
					hql.append(" where  business=:business and isDel=0");
					query = session.createQuery(hql.toString());
					query.setString("business", name);
				} else if (fieldType.equalsIgnoreCase("industry")) {// 所属行业
					hql.append(" where  industry=:industry and isDel=0");
					query = session.createQuery(hql.toString());
					query.setString("industry", name);
				} else if (fieldType.equalsIgnoreCase("property")) {// 企业性质
					hql.append(" where  property=:property and isDel=0");
					query = session.createQuery(hql.toString());
					query.setString("property", name);
				}

				// The value is in use when at least one live record holds it.
				Boolean isInUse = query.list().size() > 0;
				return isInUse;

			} else if (StringUtils.isNotEmpty(tableName) && tableName.equalsIgnoreCase("Customer_linkman")) {

				hql.append("LinkMan");

				if (fieldType.equalsIgnoreCase("education")) {// 文化程度
					hql.append(" where  education=:education and isDel=0");
					query = session.createQuery(hql.toString());
					query.setString("education", name);
				} else if (fieldType.equalsIgnoreCase("importance")) {// 联系人重要程度
					hql.append(" where  importance=:importance and isDel=0");
					query = session.createQuery(hql.toString());
					query.setString("importance", name);
				} else if (fieldType.equalsIgnoreCase("state")) {// 联系人状态
					hql.append(" where  state=:state and isDel=0");
					query = session.createQuery(hql.toString());
					query.setString("state", name);
				}
				Boolean isInUse = query.list().size() > 0;
				return isInUse;
			} else if (StringUtils.isNotEmpty(tableName)
					&& tableName.equalsIgnoreCase("customer_opportunity")) {

				hql.append("Opportunity");

				if (fieldType.equalsIgnoreCase("source")) {// 线索来源
					hql.append(" where  source=:source and isDel=0");
					query = session.createQuery(hql.toString());
					query.setString("source", name);
				} else if (fieldType.equalsIgnoreCase("stage")) {// 所处阶段
					hql.append(" where  stage=:stage and isDel=0");
					query = session.createQuery(hql.toString());
					query.setString("stage", name);
				} else if (fieldType.equalsIgnoreCase("state")) {// 当前状态
					hql.append(" where  state=:state and isDel=0");
					query = session.createQuery(hql.toString());
					query.setString("state", name);
				} else if (fieldType.equalsIgnoreCase("type")) {// 商机类型
					// The opportunity "type" field is compared with the tracetype column, not a
					// column named type.
					hql.append(" where  tracetype=:tracetype and isDel=0");
					query = session.createQuery(hql.toString());
					query.setString("tracetype", name);
				}

				Boolean isInUse = query.list().size() > 0;
				return isInUse;
			} else if (StringUtils.isNotEmpty(tableName) && tableName.equalsIgnoreCase("customer_visit")) {// 拜访方式

				hql.append("Visit");

				if (fieldType.equalsIgnoreCase("type")) {
					// For visits, only the "type" field is checked, and it is compared with the
					// visittype column.
					hql.append(" where  visittype=:visittype and isDel=0");
					query = session.createQuery(hql.toString());
					query.setString("visittype", name);
				}
				Boolean isInUse = query.list().size() > 0;
				return isInUse;

			} else {
				// Table names without a branch count as not in use, so their entries can always be
				// deleted.
				return false;
			}

		}

	}

	/***
	 * 根据主键值删除--false-删除失败-true-成功
	 * 
	 * @param fid
	 * @return
	 */
	public Boolean deleteCustomerTypeListInfo(String fid) {

		// Returns false when no live row has this fid, which covers both an unknown fid and a
		// second delete of the same row.
		CustomerTypeListInfo customerTypeListInfo = this.getCustomerTypeListInfo(fid);
		if (customerTypeListInfo == null) {
			return false;
		}
		String tableName = customerTypeListInfo.getTableName();
		String fieldType = customerTypeListInfo.getFieldType();
		String fname = customerTypeListInfo.getFname();

		// Usage is checked by the entry's display name fname, because the referencing records
		// store that name rather than the fid.
		Boolean isInUse = this.checkCustomerParamIsInUse(tableName, fieldType, fname);
		if (isInUse) {
			return false;
		} else {
			// The row stays in the table with isDel set, so the live-only queries above stop
			// returning it.
			customerTypeListInfo.setIsDel(true);
			this.updateCustomerTypeListInfo(customerTypeListInfo);
			return true;
		}
	}

	/**
	 * 根据 tableName，fieldType，Name，查找是否存在
	 * 
	 * @param tablename
	 * @param fieldtype
	 * @param name
	 * @return
	 */
	public int getCustomerTypeListInfoByName(String tablename, String fieldtype, String name) {
		// Counts matching names whatever their isDel flag, so a soft-deleted name still counts as
		// existing; 0 means the name is unused.
		StringBuffer hql = new StringBuffer(
				"select count(fname) from CustomerTypeListInfo where tableName=:tablename and fieldType=:fieldtype and fname=:fname");

		Query query = session.createQuery(hql.toString());
		query.setString("tablename", tablename);
		query.setString("fieldtype", fieldtype);
		query.setString("fname", name);

		// The count comes back as a numeric object and is converted through its string form to an
		// int.
		return new Integer(query.uniqueResult().toString());
	}

	/**
	 * 获取排序码最大值，没有记录时返回-1
	 * 
	 * @param tablename
	 * @param fieldtype
	 * @return
	 */
	public int getgetMaxOrderNub(String tablename, String fieldtype) {
		StringBuffer hql = new StringBuffer(
				"select max(indexOrder) from CustomerTypeListInfo where tableName=:tablename and fieldType=:fieldtype and isDel=0");

		Query query = session.createQuery(hql.toString());
		query.setString("tablename", tablename);
		query.setString("fieldtype", fieldtype);

		// max over no rows returns one null row, which the get(0) null test catches and turns into
		// -1; a next position of max+1 then starts at 0.
		if (query.list() == null || query.list().isEmpty() || query.list().get(0) == null) {
			return -1;
		} else {
			// uniqueResult runs the query again to get the same single maximum.
			return new Integer(query.uniqueResult().toString());
		}

	}

	/**
	 * 更新客户管理类型排序
	 * 
	 * @param fid
	 * @param i
	 */
	public void updateSortCustomerParamTypes(String fid, int i) {
		StringBuffer hql = new StringBuffer();
		// A bulk HQL update writes straight to the database, so CustomerTypeListInfo objects
		// already loaded in this session keep their old indexOrder.
		hql.append("update CustomerTypeListInfo set indexOrder=:indexOrder where fid=:fid");
		Query query = session.createQuery(hql.toString());
		query.setInteger("indexOrder", i);
		query.setString("fid", fid);
		query.executeUpdate();
	}

}
