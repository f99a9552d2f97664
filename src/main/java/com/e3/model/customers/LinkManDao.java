/*
 * Hibernate data access for contacts (LinkMan) and their transfer records, using the session that
 * ProxyDao receives in the constructor. Writes save, update or bulk-update through HQL and leave
 * transaction control to the caller. The list and count queries build the same optional filters
 * from a map into HQL with named parameters, which are bound after the query is created.
 */
package com.e3.model.customers;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.LinkMan;
import com.e3.orm.e3.LinkmanTransfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;

/** 
 * 功能：联系人数据库访问类
 * 描述：管理联系人数据操作
 */
public class LinkManDao extends ProxyDao {

	public LinkManDao(Session session){
		super(session);
	}

	/**
	 * Only hands the entity to session.save; it becomes durable when the caller's transaction
	 * commits.
	 */
	public void add(LinkMan linkMan){
		session.save(linkMan);
	}

	/**
	 * 功能：获取联系人列表
	 * @param map
	 * @param startRow
	 * @param rowCount
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<LinkMan> getLinkMans(Map<String, Object> map,
			Integer startRow, Integer rowCount) {
		List<LinkMan> linkManList = new ArrayList<LinkMan>();
		// Soft-deleted rows, where isDel is not 0, are excluded from every result.
		String hql = "from LinkMan l where l.isDel=0";
		StringBuffer sb = new StringBuffer();
		sb.append(hql);
		// 查询条件以命名参数传入
		Map<String, Object> params = new HashMap<String, Object>();
		// A filter is added only when its map value is non-null and not blank after trim. The like
		// filters then wrap the untrimmed value in % on both sides, so the name "li" matches any
		// name containing li.
		if(map.get("name")!=null&&!"".equals(map.get("name").toString().trim())){
			sb.append(" and l.name like :name");
			params.put("name", "%"+map.get("name").toString()+"%");
		}
		if(map.get("customersName")!=null&&!"".equals(map.get("customersName").toString().trim())){
			sb.append(" and l.customerName like :customersName");
			params.put("customersName", "%"+map.get("customersName").toString()+"%");
		}
		if(map.get("customerid")!=null&&!"".equals(map.get("customerid").toString().trim())){
			sb.append(" and l.customerId=:customerid");
			params.put("customerid", map.get("customerid").toString());
		}
		if(map.get("creator")!=null&&!"".equals(map.get("creator").toString().trim())){
			// A creator of "admin" adds no transferid condition, so results are not limited by
			// transferid; any other creator restricts rows to contacts whose transferid equals it.
			if(!"admin".equals(map.get("creator").toString())){
				sb.append(" and l.transferid=:creator");
				params.put("creator", map.get("creator").toString());
			}
		}
		if(map.get("state")!=null&&!"".equals(map.get("state").toString().trim())){
			sb.append(" and l.state=:state");
			params.put("state", map.get("state").toString());
		}
		if(map.get("importance")!=null&&!"".equals(map.get("importance").toString().trim())){
			sb.append(" and l.importance=:importance");
			params.put("importance", map.get("importance").toString());
		}
		// Grouping by customerName and name also fixes the order: by customer name first, then by
		// contact name, both ascending.
		sb.append(" group by l.customerName,l.name order by l.customerName asc ,l.name asc");
		Query query = session.createQuery(sb.toString());
		// Values are bound as named parameters instead of being concatenated into the HQL text.
		for(Map.Entry<String, Object> entry : params.entrySet()){
			query.setParameter(entry.getKey(), entry.getValue());
		}
		// Paging applies only when both startRow and rowCount are given; if either is null, all
		// matching rows are returned.
		if(startRow!=null&&rowCount!=null){
			query.setFirstResult(startRow);
			query.setMaxResults(rowCount);
		}
		linkManList = query.list();
		return linkManList;
	}

	/**
	 * 功能：获取联系人数量
	 * @param map
	 * @return
	 */
	public int getLinkMansCount(Map<String, Object> map) {
		// Takes the same filters as getLinkMans, and counts rows without
		// grouping.
		String hql = "select count(*) from LinkMan l where l.isDel=0";
		StringBuffer sb = new StringBuffer();
		sb.append(hql);
		// 查询条件以命名参数传入
		Map<String, Object> params = new HashMap<String, Object>();
		if(map.get("name")!=null&&!"".equals(map.get("name").toString().trim())){
			sb.append(" and l.name like :name");
			params.put("name", "%"+map.get("name").toString()+"%");
		}
		if(map.get("customersName")!=null&&!"".equals(map.get("customersName").toString().trim())){
			sb.append(" and l.customerName like :customersName");
			params.put("customersName", "%"+map.get("customersName").toString()+"%");
		}
		if(map.get("customerid")!=null&&!"".equals(map.get("customerid").toString().trim())){
			sb.append(" and l.customerId=:customerid");
			params.put("customerid", map.get("customerid").toString());
		}
		if(map.get("creator")!=null&&!"".equals(map.get("creator").toString().trim())){
			if(!"admin".equals(map.get("creator").toString())){
				sb.append(" and l.transferid=:creator");
				params.put("creator", map.get("creator").toString());
			}
		}
		if(map.get("state")!=null&&!"".equals(map.get("state").toString().trim())){
			sb.append(" and l.state=:state");
			params.put("state", map.get("state").toString());
		}
		if(map.get("importance")!=null&&!"".equals(map.get("importance").toString().trim())){
			sb.append(" and l.importance=:importance");
			params.put("importance", map.get("importance").toString());
		}
		Query query = session.createQuery(sb.toString());
		for(Map.Entry<String, Object> entry : params.entrySet()){
			query.setParameter(entry.getKey(), entry.getValue());
		}
		// count(*) comes back as a Number, which is converted to int through its string form.
		return new Integer(query.uniqueResult().toString()).intValue();
	}

	/**
	 * 功能：根据ID获取联系人
	 * @param fid
	 * @return
	 */
	public LinkMan getLinkManByFid(String fid) {
		return  (LinkMan)session.get(LinkMan.class,fid);
	}

	/**
	 * 功能：更新联系人记录
	 * @param linkMan
	 */
	public void updateLinkMan(LinkMan linkMan) {
		session.update(linkMan);
	}

	/** 
	 * 功能：客户联系人标记为删除 
	 * @param customerId
	 * @return
	 */
	public int deletelinkManByCustomerId(String customerId) {
        // Soft-deletes every contact of the customer in one bulk HQL update and returns the number
        // of rows changed.
        String hql = "update  LinkMan l set l.isDel=1 where l.customerId=:customerId";
        Query query = session.createQuery(hql);
        query.setString("customerId",customerId);
        return  query.executeUpdate();
    }

	/**
	 * 功能：添加转移联系人记录
	 * @param linkmantransfer
	 */
	public void addLinkManTransfer(LinkmanTransfer linkmantransfer) {
		session.save(linkmantransfer);
	}

	/**
	 * 功能：获取联系人转移记录
	 * @param linkmanid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<LinkmanTransfer> getTransferLinkMan(String linkmanid) {
		// Transfers come back newest first, ordered by createdate descending.
		String hql = "from  LinkmanTransfer  l  where l.linkmanid=:linkmanid order by l.createdate desc";
        Query query = session.createQuery(hql);
        query.setString("linkmanid", linkmanid);
        return	query.list();
	}

	/**
	 * 功能：更新客户关系的联系人记录
	 * @param customername
	 * @param customerId
	 * @return
	 */
	public int updatelinkManCustomernameByCustomerId(String customername,
			String customerId) {
		// Only contacts not yet soft-deleted receive the new customer name; the return value is
		// the affected row count.
		String hql = "update  LinkMan l set l.customerName=:customername where l.customerId=:customerId and l.isDel=0 ";
        Query query = session.createQuery(hql);
        query.setString("customername",customername);
        query.setString("customerId",customerId);
        return  query.executeUpdate();
    }
}
