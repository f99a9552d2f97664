/*
 * Hibernate data access for customers, their ownership transfers and organisational units, all run
 * on the session that the caller passes to the constructor. Reads are HQL queries with named
 * parameters. getCustomers and getCustomersCount build the same kinds of filter clauses from one
 * criteria map, so a page of results and its total use matching conditions. saveCustomerTransfer
 * moves a customer, its link men, visits and opportunities to a new owner with bulk updates, then
 * stores the transfer record. No method begins or commits a transaction; that stays with whoever
 * owns the session.
 */
package com.e3.model.customers;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.Customer;
import com.e3.orm.e3.CustomerTransfer;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUnitUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Every method works on the session field inherited from ProxyDao, so all of them share the
 * caller's session and its transaction state.
 */
public class CustomerDao extends ProxyDao{
/**
 * 构造器
 * @param objSession
 */
	public CustomerDao(Session objSession) {
		
		// ProxyDao keeps the session, and each method below reads it as this.session.
		super(objSession);
		
	}
	/**
	 * 存客户
	 * @param customer
	 */
	public void saveCustomer(Customer customer)
	{
		// save makes the customer persistent in this session; the insert is written when the
		// session flushes, not necessarily at this call.
		this.session.save(customer);
	}
	/**
	 * 修改客户
	 * @param customer
	 */
	public void updateCustomer(Customer customer)
	{
		// update attaches a detached customer to the session, and its state is written at flush.
		this.session.update(customer);
	}

	/**
	 *根据客户id得到客户
	 * @param fid
	 * @return
	 */
	public Customer getCustomerByFid(String fid){
		// Returns null when no customer has this id; there is no isDel check, so a soft-deleted
		// customer is still returned.
		return (Customer)this.session.get(Customer.class, fid);
	}
	
	/**
	 * 根据用户id得到所在部门
	 * @param userId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<HrUnit> getUnitsByUserId(String userId) {
		// This empty list is only a default; query.list() replaces it.
		List<HrUnit> hrUnitList=new ArrayList<HrUnit>();
		StringBuffer sb = new StringBuffer();
		// Implicit join on unitId; only memberships with isUsed=1 count, and a user who belongs to
		// two units gets both units back.
		sb.append("select u from HrUnit as u,HrUnitUser as uu where u.fid=uu.unitId and uu.isUsed=1  and uu.userId=:userId");
		Query query = this.session.createQuery(sb.toString());
		query.setString("userId", userId);
		hrUnitList=query.list();
		return hrUnitList;
	}
	/**
	 * 得到所有客户公海||得到客户|得到所有客户导入的结果
	 * @param map 1、给公海客户查询赋值的map。
	 *            2、得到客户的查询条件。
	 * @param startRow
	 * @param rowCount
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Customer> getCustomers(Map<String,Object>  map,Integer startRow,Integer rowCount) {
		List<Customer> customerList = new ArrayList<Customer>();
		// Rows whose isDel is not 0 are treated as deleted and never listed.
		String hql = "from Customer c where c.isDel=0";
		
			StringBuffer sb = new StringBuffer();
			sb.append(hql);
			/**查询条件的参数值，创建查询后绑定**/
			Map<String,String> params = new LinkedHashMap<String,String>();
			// Each text filter is skipped when missing or blank after trimming, but the value
			// bound is the untrimmed string.
			if(map.get("customersName")!=null&&!"".equals(map.get("customersName").toString().trim())){
				sb.append(" and c.customerName like :customersName");
				// Wraps the name for a substring match, so "abc" becomes "%abc%" and matches
				// "xabcx".
				params.put("customersName", "%"+map.get("customersName").toString()+"%");
			}
			if(map.get("industry")!=null&&!"".equals(map.get("industry").toString().trim())){
				sb.append(" and c.industry=:industry");
				params.put("industry", map.get("industry").toString());
			}
			if(map.get("business")!=null&&!"".equals(map.get("business").toString().trim())){
				sb.append(" and c.business=:business");
				params.put("business", map.get("business").toString());
			}
			if(map.get("property")!=null&&!"".equals(map.get("property").toString().trim())){
				sb.append(" and c.property=:property");
				params.put("property", map.get("property").toString());
			}
			if(map.get("ctype")!=null&&!"".equals(map.get("ctype").toString().trim())){
				sb.append(" and c.ctype=:ctype");
				params.put("ctype", map.get("ctype").toString());
			}
			if(map.get("phase")!=null&&!"".equals(map.get("phase").toString().trim())){
				sb.append(" and c.phase=:phase");
				params.put("phase", map.get("phase").toString());
			}
			if(map.get("source")!=null&&!"".equals(map.get("source").toString().trim())){
				sb.append(" and c.source=:source");
				params.put("source", map.get("source").toString());
			}
			/**判断客户是否为公海客户或所有客户（flag标识符）**/
			if(map.get("flag")!=null){
				/**0：公海客户**/
				if("0".equals(map.get("flag").toString())){
					/**非管理员只查分配给自己的客户**/
					if(!"admin".equals(map.get("creatorId").toString())){
						// flag "0" and creatorId not "admin" keeps only customers transferred to
						// this user. Whenever flag is present, creatorId must be too, or
						// toString() on null throws NullPointerException.
						sb.append(" and c.transferid=:creatorId");
						params.put("creatorId", map.get("creatorId").toString());
					}
				}
				// flag "1" excludes the user's own customers for non-admins and limits everyone,
				// admin included, to the given departments. Any flag other than "0" or "1" adds no
				// clause.
				if("1".equals(map.get("flag").toString())){
					/**所有客户：非管理员排除分配给自己的客户，并按部门过滤**/
					if(!"admin".equals(map.get("creatorId").toString())){
						sb.append(" and c.transferid!=:creatorId");
						params.put("creatorId", map.get("creatorId").toString());
					}
					// The IN clause is added whenever flag is "1"; its list is bound after the
					// query is created.
					sb.append(" and c.departmentId in (:departmentId) ");
				}
			}
			
			/***根据地区查询***/
			if(map.get("areaId")!=null&&!"".equals(map.get("areaId").toString().trim())){
				sb.append(" and c.areaId=:areaId");
				params.put("areaId", map.get("areaId").toString());
			}
			
			// customerid filters on the parent id pid, which selects the child customers of that
			// customer.
			if(map.get("customerid")!=null&&!"".equals(map.get("customerid").toString().trim())){
				sb.append(" and c.pid=:customerid");
				params.put("customerid", map.get("customerid").toString());
			}
			
			// Newest first; paging below is applied after this ordering.
			sb.append(" order by c.createDate desc");
			
			Query query = this.session.createQuery(sb.toString());
			// Every collected value is bound as a string, whatever type the map held.
			for(Map.Entry<String,String> param:params.entrySet()){
				query.setString(param.getKey(), param.getValue());
			}
			if(map.get("flag")!=null&&"1".equals(map.get("flag").toString())){
				// departmentId must be a List here; setParameterList expands it into the IN (...)
				// values.
				query.setParameterList("departmentId", (List)map.get("departmentId"));
			}
			// Paging is used only when both values are given; startRow 20 with rowCount 10 returns
			// rows 21 to 30 of the ordered result.
			if(startRow!=null&&rowCount!=null){
				query.setFirstResult(startRow.intValue());
				query.setMaxResults(rowCount.intValue());
			}
			customerList=query.list();
		return customerList;
	}

	/**
	 * 查询得到客户|查询所有客户
	 * @param map
	 * @return
	 */
	public int getCustomersCount(Map<String,Object> map) {
		
		// Same filters as getCustomers, but with no ordering and no paging, since only the total
		// is needed.
		String hql = "select count(*) from Customer c where c.isDel=0";
		StringBuffer sb = new StringBuffer();
		sb.append(hql);
		/**查询条件的参数值，创建查询后绑定**/
		Map<String,String> params = new LinkedHashMap<String,String>();
		if(map.get("customersName")!=null&&!"".equals(map.get("customersName").toString().trim())){
			sb.append(" and c.customerName like :customersName");
			params.put("customersName", "%"+map.get("customersName").toString()+"%");
		}
		if(map.get("industry")!=null&&!"".equals(map.get("industry").toString().trim())){
			sb.append(" and c.industry=:industry");
			params.put("industry", map.get("industry").toString());
		}
		if(map.get("business")!=null&&!"".equals(map.get("business").toString().trim())){
			sb.append(" and c.business=:business");
			params.put("business", map.get("business").toString());
		}
		if(map.get("property")!=null&&!"".equals(map.get("property").toString().trim())){
			sb.append(" and c.property=:property");
			params.put("property", map.get("property").toString());
		}
		if(map.get("ctype")!=null&&!"".equals(map.get("ctype").toString().trim())){
			sb.append(" and c.ctype=:ctype");
			params.put("ctype", map.get("ctype").toString());
		}
		if(map.get("phase")!=null&&!"".equals(map.get("phase").toString().trim())){
			sb.append(" and c.phase=:phase");
			params.put("phase", map.get("phase").toString());
		}
		if(map.get("source")!=null&&!"".equals(map.get("source").toString().trim())){
			sb.append(" and c.source=:source");
			params.put("source", map.get("source").toString());
		}
		/**判断客户是否为公海客户或所有客户（flag标识符）**/
		if(map.get("flag")!=null){
			/**0：公海客户**/
			if("0".equals(map.get("flag").toString())){
				/**非管理员只查分配给自己的客户**/
				if(!"admin".equals(map.get("creatorId").toString())){
					sb.append(" and c.transferid=:creatorId");
					params.put("creatorId", map.get("creatorId").toString());
				}
			}
			if("1".equals(map.get("flag").toString())){
				/**所有客户：非管理员排除分配给自己的客户，并按部门过滤**/
				if(!"admin".equals(map.get("creatorId").toString())){
					sb.append(" and c.transferid!=:creatorId");
					params.put("creatorId", map.get("creatorId").toString());
				}
				// Here the department restriction is added only when the map holds a list; with
				// flag "1" and no departmentId, the count covers all departments.
				if(map.get("departmentId")!=null){
					sb.append(" and c.departmentId in (:departmentId) ");
				}

			}
		}
		
		/***根据地区查询***/
		if(map.get("areaId")!=null&&!"".equals(map.get("areaId").toString().trim())){
			sb.append(" and c.areaId=:areaId");
			params.put("areaId", map.get("areaId").toString());
		}
		
		if(map.get("customerid")!=null&&!"".equals(map.get("customerid").toString().trim())){
			sb.append(" and c.pid=:customerid");
			params.put("customerid", map.get("customerid").toString());
		}
		
		Query query = this.session.createQuery(sb.toString());
		for(Map.Entry<String,String> param:params.entrySet()){
			query.setString(param.getKey(), param.getValue());
		}
		if(map.get("flag")!=null&&"1".equals(map.get("flag").toString())){
			// Binds the list only when present, matching the condition under which the IN clause
			// was added.
			if(map.get("departmentId")!=null){
				sb.append(" and c.departmentId in (:departmentId) ");
				query.setParameterList("departmentId", (List)map.get("departmentId"));
			}
		}
		// count(*) returns a numeric object; it is converted through its string form into an
		// Integer and unboxed to int.
		return new Integer(query.uniqueResult().toString());
	} 
	
	/**
	 * 查用户主管的单位
	 * @param userId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<HrUnit> getUnitByMasterUserId(String userId){
		// Units whose head is this user, excluding deleted units.
		String hql = "from HrUnit u where u.masterUserId=:userId and u.isDel=0";
		Query query=this.session.createQuery(hql);
		query.setString("userId", userId);
		return query.list();
	}
	/**
	 * 查userList 通过unitId:unitId保存这个单位里有哪些人
	 * @param unitId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<String> getUserIdByUnitId(String unitId){
		// Returns only user ids, with no isUsed check, so memberships marked unused are included
		// too.
		String hql = "select u.userId from HrUnitUser u where u.unitId=:unitId";
		Query query=this.session.createQuery(hql);
		query.setString("unitId", unitId);
		return query.list();
	}
	/**
	 * 查单位里的用户记录
	 * @param unitId
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<HrUnitUser> getUserIdByPid(String unitId){
		// Returns whole HrUnitUser rows for the unit, also without an isUsed check.
		String hql = "select u from HrUnitUser u where u.unitId=:unitId";
		Query query=this.session.createQuery(hql);
		query.setString("unitId", unitId);
		return query.list();
	}
	/**
	 * 根据父客户得子客户
	 * @param pid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Customer>getCustomersByPid(String pid) {
		List <Customer> customerList = new ArrayList<Customer>();
		// Direct children only; grandchildren need another call with each child's id.
		String hql = "from Customer c where c.isDel=0 and c.pid=:pid";
		StringBuffer sb = new StringBuffer();
		sb.append(hql);
		Query query=this.session.createQuery(sb.toString());
		query.setString("pid", pid);
		customerList=query.list();
		return customerList;
	}
	
	/**
	 * 保存分配客户
	 * @param customertransfer
	 */
	public void saveCustomerTransfer(CustomerTransfer customertransfer) {
		 try{
		      // All four updates use the receiver as the new transferid for the same customer;
		      // only Customer also takes the new departmentId.
		      String hql=" update Customer c set c.transferid=:transferid,c.departmentId=:departmentId where c.fid=:customerid";
		      String linkmanhql=" update LinkMan l set l.transferid=:transferid where l.customerId=:customerid";
		      String visithql=" update Visit v set v.transferid=:transferid where v.customerid=:customerid";
		      String opportunityhql=" update Opportunity o set o.transferid=:transferid where o.customerid=:customerid";
		      StringBuffer sb = new StringBuffer();
		      sb.append(hql);
		      Query query=this.session.createQuery(sb.toString());
		      query.setString("transferid",customertransfer.getReceiverid());
		      query.setString("customerid",customertransfer.getCustomerid());
		      query.setString("departmentId", customertransfer.getDepartmentId());
		      // executeUpdate runs at once in the database and bypasses the session cache, so
		      // Customer objects already loaded in this session keep their old transferid.
		      query.executeUpdate();
		      StringBuffer sbman = new StringBuffer();
		      sbman.append(linkmanhql);
		      Query queryman=this.session.createQuery(sbman.toString());
		      queryman.setString("transferid",customertransfer.getReceiverid());
		      queryman.setString("customerid",customertransfer.getCustomerid());
		      queryman.executeUpdate();
		      
		     StringBuffer sbvisit = new StringBuffer();
		     sbvisit.append(visithql);
		     Query queryvisit=this.session.createQuery(sbvisit.toString());
		     queryvisit.setString("transferid",customertransfer.getReceiverid());
		     queryvisit.setString("customerid",customertransfer.getCustomerid());
		     queryvisit.executeUpdate();
		     
		     StringBuffer sbopportunity=new StringBuffer();
			 sbopportunity.append(opportunityhql);
		     Query queryopp=this.session.createQuery(sbopportunity.toString());
		     queryopp.setString("transferid",customertransfer.getReceiverid());
		     queryopp.setString("customerid",customertransfer.getCustomerid());
		     queryopp.executeUpdate();
		     
		     // The transfer record is saved only after all four updates have run.
		     this.session.save(customertransfer);
		 }
		 catch(Exception e){
			 e.printStackTrace();
			 // Wrapping in RuntimeException does not undo updates that already ran; rolling them
			 // back is left to the caller's transaction.
			 throw new RuntimeException(e);
		 }
		 
	}
	/**
	 * 查询客户的分配记录数
	 * @param customerid
	 * @return
	 */
	public int getTransferCountBy(String customerid)
	{
		// Counts every transfer record of the customer, including ones marked isDel=1.
		String hql="select count(*) from CustomerTransfer c where c.customerid=:customerid";
		StringBuffer sb = new StringBuffer();
		sb.append(hql);
		Query query=this.session.createQuery(sb.toString());
		query.setString("customerid",customerid);
		return new Integer(query.uniqueResult().toString());
	}
	
	/**
	 * 删除客户的分配记录
	 * @param customerid
	 * @return
	 */
	public int updateTransferBy(String customerid)
	{
		// Soft delete: records stay in the table with isDel=1; the return value is the number of
		// rows marked.
		String hql=" update CustomerTransfer c set c.isDel=1 where c.customerid=:customerid";
		StringBuffer sb = new StringBuffer();
		sb.append(hql);
		Query query=this.session.createQuery(sb.toString());
		query.setString("customerid",customerid);
		return query.executeUpdate();
	}
	
	/**
	 * 查询客户分配记录
	 */
	@SuppressWarnings("unchecked")
	public List<CustomerTransfer> getCustomerTransfer(String customerid)
	{
		List <CustomerTransfer> customertransferlist = new ArrayList<CustomerTransfer>();
		// Full history, newest first, including records already marked deleted.
		String hql = "from CustomerTransfer c where c.customerid=:customerid order by c.createdate desc";
		StringBuffer sb = new StringBuffer();
		sb.append(hql);
		Query query=this.session.createQuery(sb.toString());
		query.setString("customerid", customerid);
		customertransferlist=query.list();
		return customertransferlist;
	}
	/**
	 * 查询所有单位
	 * @return 所有单位
	 */
	@SuppressWarnings("unchecked")
	public List<HrUnit> getAllUnit(){
		// Every non-deleted unit, in no defined order.
		String hql = "from HrUnit u where u.isDel=0";
		Query query=this.session.createQuery(hql);
		
		return query.list();
	}
	
	/**
	 * 查询子公司或部门
	 * @param departmentId 公司或部门id
	 * @return 所有单位
	 */
	@SuppressWarnings("unchecked")
	public List<HrUnit> getChildrenUnit(String departmentId){
		// Direct sub-units only, found through reportUnitId; deeper levels need repeated calls.
		String hql = "from HrUnit u where u.isDel=0 and u.reportUnitId=:departmentId";
		Query query=this.session.createQuery(hql);
		query.setString("departmentId", departmentId);
		return query.list();
	}
	
	/**
	 * 更新联系人转移记录里的客户名称
	 */
	public int updateCustomerNameByCustomerId(String customername, String customerId) {
			// LinkmanTransfer keeps its own copy of the customer name, so a rename must be pushed
			// here; returns how many rows changed.
			String hql = "update  LinkmanTransfer l set l.customername=:customername where l.customerid=:customerId ";
			Query query=this.session.createQuery(hql);
			query.setString("customername", customername);
			query.setString("customerId", customerId);
			return query.executeUpdate();
			
	}
	
	/**
	 * 获得有用户的部门，给分配客户时用
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getUsers(){
		// Each row is Object[]{unitId, user name, user id}. Only used memberships, non-deleted
		// units and users with state 1 appear, and a user in two units appears twice.
		String hql = "select h.unitId,u.fname,u.fid from HrUnit unit, HrUnitUser as h,HrUser u where u.fid=h.userId and unit.isDel=0 and unit.fid=h.unitId and h.isUsed=1 and u.state=1";
		
		Query query=this.session.createQuery(hql);
		return query.list();
	}
	
	/**
	 * 通过客户名字找到客户（导入客户时用）
	 * @param name
	 * @param userid
	 */
	@SuppressWarnings("unchecked")
	public List<Customer> getCustomersByName(String name,String userid){
		// Exact name match within one owner's non-deleted customers; an empty list means the owner
		// has no customer of that name yet.
		String hql = "select c from Customer c where c.isDel=0 and c.customerName=:name and c.transferid=:userid";
		StringBuffer sb = new StringBuffer();
		sb.append(hql);
		Query query = this.session.createQuery(sb.toString());
		query.setString("name", name);
		query.setString("userid", userid);
		return query.list();
	}
	
	/**
	 * 通过tablename找到对应表并替换
	 * @param tableName
	 * @param tname
	 * @param oname
	 */
	
	public int updateType(String tableName,String tname,String oname){
		String hql =null;
		// Renames a lookup value everywhere it is used: for "CustomerType" with oname "A" and
		// tname "B", every customer whose ctype is "A" gets "B". tableName must be one of the
		// fifteen names below; any other leaves hql null.
		if ("CustomerType".equals(tableName)) {
			hql=" update Customer c set c.ctype=:tname where c.ctype=:oname";
		} else if ("CustomerIndustry".equals(tableName)) {
			hql=" update Customer c set c.industry=:tname where c.industry=:oname";
		} else if ("CustomerBusiness".equals(tableName)) {
			hql=" update Customer c set c.business=:tname where c.business=:oname";
		} else if ("CustomerProperty".equals(tableName)) {
			hql=" update Customer c set c.property=:tname where c.property=:oname";
		} else if ("CustomerPhase".equals(tableName)) {
			hql=" update Customer c set c.phase=:tname where c.phase=:oname";
		} else if ("CustomerSource".equals(tableName)) {
			hql=" update Customer c set c.source=:tname where c.source=:oname";
		} else if ("CustomerRelation".equals(tableName)) {
			hql=" update Customer c set c.relation=:tname where c.relation=:oname";
		} else if ("LinkManEducation".equals(tableName)) {
			hql=" update LinkMan c set c.education=:tname where c.education=:oname";
		} else if ("LinkManState".equals(tableName)) {
			hql=" update LinkMan c set c.state=:tname where c.state=:oname";
		} else if ("LinkManImportance".equals(tableName)) {
			hql=" update LinkMan c set c.importance=:tname where c.importance=:oname";
		} else if ("OpportunityState".equals(tableName)) {
			hql=" update Opportunity c set c.state=:tname where c.state=:oname";
		} else if ("OpportunityStage".equals(tableName)) {
			hql=" update Opportunity c set c.stage=:tname where c.stage=:oname";
		} else if ("OpportunitySource".equals(tableName)) {
			hql=" update Opportunity c set c.source=:tname where c.source=:oname";
		} else if ("OpportunityType".equals(tableName)) {
			// OpportunityType values are stored in the tracetype column.
			hql=" update Opportunity c set c.tracetype=:tname where c.tracetype=:oname";
		} else if ("VisitType".equals(tableName)) {
			hql=" update Visit c set c.visittype=:tname where c.visittype=:oname";
		} 


		Query query = this.session.createQuery(hql);
		query.setString("tname", tname);
		query.setString("oname", oname);
		// Returns the number of rows renamed; 0 means no row held oname.
		return query.executeUpdate();
	}
}
