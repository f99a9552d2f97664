/*
 * Serves lookup lists of customer-management parameters, each list keyed by a table name and a
 * field type, such as customer/type or customer_opportunity/stage. Every public method gets a
 * Hibernate session from E3HibernateUtil, wraps it in a new CustomerTypeListInfoDao, makes one DAO
 * call and closes the session in a finally block. Reads use getSession. Writes use
 * getTransactSession and end in commitTransaction, or in rollbackTransaction when anything throws,
 * before closeSession runs. closeSession, commitTransaction and rollbackTransaction take no
 * session argument, so each method finishes one session before the next one opens. The
 * update-by-fid path works this way: it loads in one session and saves in a second.
 */
package com.e3.model.systemparam;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.CustomerTypeListInfo;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

/**
 * Holds no fields. Each call builds its own DAO on the session it gets from E3HibernateUtil, so
 * nothing carries over from one call to the next.
 */
public class CustomerTypeListInfoProxy {

	/**
	 * Returns the rows for the pair customer/type just as getCustomerManageParam gives them.
	 * Ordering, what counts as a match and what comes back when nothing matches are decided by the
	 * DAO.
	 */
	public List<CustomerTypeListInfo> getCustomerTypeList() throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			List<CustomerTypeListInfo> resultlist = customerTypeListInfoDao.getCustomerManageParam("customer", "type");
			return resultlist;
		} catch (Exception e) {
			// Rethrows the exception unchanged. No rollback is needed because getSession started
			// no transaction, and the finally block still closes the session.
			throw e;
		}finally{
			// Runs both on return and on failure, so the session from getSession is released on
			// every exit path.
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Differs from getCustomerTypeList only in the field type, industry. The table name customer
	 * is the same for all seven customer lists in this class.
	 */
	public List<CustomerTypeListInfo> getIndustryList() throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			List<CustomerTypeListInfo> resultlist = customerTypeListInfoDao.getCustomerManageParam("customer", "industry");
			return resultlist;
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public List<CustomerTypeListInfo> getBusinessList() throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			List<CustomerTypeListInfo> resultlist = customerTypeListInfoDao.getCustomerManageParam("customer", "business");
			return resultlist;
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public List<CustomerTypeListInfo> getPropertyList() throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			List<CustomerTypeListInfo> resultlist = customerTypeListInfoDao.getCustomerManageParam("customer", "property");
			return resultlist;
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public List<CustomerTypeListInfo> getCustomerPhaseList() throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			List<CustomerTypeListInfo> resultlist = customerTypeListInfoDao.getCustomerManageParam("customer", "phase");
			return resultlist;
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Paged form of the list reads. The caller supplies both parts of the key and the first row,
	 * and the DAO decides the page size. startRow 0 asks for the first page of whatever pair is
	 * passed, including pairs that none of the fixed getters use.
	 */
	public List<CustomerTypeListInfo> getCustomerTypeListForPage(int startRow,String tablename,String fieldtype) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			List<CustomerTypeListInfo> resultlist = customerTypeListInfoDao.getCustomerTypeListForPage(startRow,
					tablename, fieldtype);
			return resultlist;
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Reads source under customer. customer_opportunity also has a source field, so only the table
	 * name separates the two lists.
	 */
	public List<CustomerTypeListInfo> getCustomerSourceList() throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			List<CustomerTypeListInfo> resultlist = customerTypeListInfoDao.getCustomerManageParam("customer", "source");
			return resultlist;
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public List<CustomerTypeListInfo> getCustomerRelationList() throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			List<CustomerTypeListInfo> resultlist = customerTypeListInfoDao.getCustomerManageParam("customer", "relation");
			return resultlist;
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Switches the table to customer_linkman. Its three field types read in this class are
	 * education, state and importance.
	 */
	public List<CustomerTypeListInfo> getLinkManEducationList() throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			List<CustomerTypeListInfo> resultlist = customerTypeListInfoDao.getCustomerManageParam("customer_linkman", "education");
			return resultlist;
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public List<CustomerTypeListInfo> getLinkManStateList() throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			List<CustomerTypeListInfo> resultlist = customerTypeListInfoDao.getCustomerManageParam("customer_linkman", "state");
			return resultlist;
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public List<CustomerTypeListInfo> getLinkManImportanceList() throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			List<CustomerTypeListInfo> resultlist = customerTypeListInfoDao.getCustomerManageParam("customer_linkman", "importance");
			return resultlist;
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * The field type state appears under both customer_linkman and customer_opportunity, so this
	 * method and getLinkManStateList query different keys even though the field type is the same.
	 */
	public List<CustomerTypeListInfo> getOpportunityStateList() throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			List<CustomerTypeListInfo> resultlist = customerTypeListInfoDao.getCustomerManageParam("customer_opportunity", "state");
			return resultlist;
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Among these lists, the field type stage exists only under customer_opportunity.
	 */
	public List<CustomerTypeListInfo> getOpportunityStageList() throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			List<CustomerTypeListInfo> resultlist = customerTypeListInfoDao.getCustomerManageParam("customer_opportunity", "stage");
			return resultlist;
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public List<CustomerTypeListInfo> getOpportunityTypeList() throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			List<CustomerTypeListInfo> resultlist = customerTypeListInfoDao.getCustomerManageParam("customer_opportunity", "type");
			return resultlist;
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public List<CustomerTypeListInfo> getOpportunitySourceList() throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			List<CustomerTypeListInfo> resultlist = customerTypeListInfoDao.getCustomerManageParam("customer_opportunity", "source");
			return resultlist;
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * customer_visit is read only through the field type type, both here and in
	 * getVisitTypeByName.
	 */
	public List<CustomerTypeListInfo> getVisitTypeList() throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			List<CustomerTypeListInfo> resultlist = customerTypeListInfoDao.getCustomerManageParam("customer_visit", "type");
			return resultlist;
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Saves an entity the caller has built, inside a transaction. The DAO's
	 * updateCustomerTypeListInfo decides which columns are written.
	 */
	public void updateCustomerTypeListInfo(CustomerTypeListInfo customerParam) throws Exception {
		// Uses the transactional session, so the change is kept only once commitTransaction runs.
		Session session = E3HibernateUtil.getTransactSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			customerTypeListInfoDao.updateCustomerTypeListInfo( customerParam);
			// The commit comes after the DAO call and sits inside the try, so a failed commit also
			// reaches the rollback below.
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			// Rolls back before rethrowing, so a half-applied change is not committed. The
			// original exception still reaches the caller.
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Loads the record by fid in a read session, which getCustomerTypeListInfoByFid closes. It
	 * then opens a transaction session and saves the changed object there, so the two sessions
	 * never overlap.
	 */
	public void updateCustomerTypeListInfo(String fid ,String tname,String smemo) throws Exception {
		// fid must name an existing record. If the lookup returns null, setFname throws inside the
		// try below, which rolls back the transaction and rethrows.
		CustomerTypeListInfo customerParam = getCustomerTypeListInfoByFid(fid);
		Session session = E3HibernateUtil.getTransactSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			// Only the name and memo are replaced, and other fields keep their loaded values. The
			// save goes through updateObject, not the DAO's updateCustomerTypeListInfo that the
			// other overload uses.
			customerParam.setFname(tname);
			customerParam.setMemo(smemo);
			customerTypeListInfoDao.updateObject(customerParam);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Returns the DAO's flag after committing. The commit runs whether the flag is true or false.
	 * An exception skips the return and is rethrown after rollback.
	 */
	public boolean deleteCustomerTypeListInfo(String fid) throws Exception {
		boolean isDelSuccess = false;
		Session session = E3HibernateUtil.getTransactSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			isDelSuccess = customerTypeListInfoDao.deleteCustomerTypeListInfo(fid);
			E3HibernateUtil.commitTransaction();
			return isDelSuccess;
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Each ...ByName method returns the int that getCustomerTypeListInfoByName computes for tname
	 * within one fixed table and field pair. That DAO method decides what the int means and what a
	 * name with no match yields.
	 */
	public int getOpportunitySourceByName(String tname) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getCustomerTypeListInfoByName("customer_opportunity", "source", tname);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public int getOpportunityTypeByName(String tname) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getCustomerTypeListInfoByName("customer_opportunity", "type", tname);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	
	public int getOpportunityStateByName(String tname) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getCustomerTypeListInfoByName("customer_opportunity", "state", tname);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public int getOpportunityStageByName(String tname) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getCustomerTypeListInfoByName("customer_opportunity", "stage", tname);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public int getLinkManStateByName(String tname) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getCustomerTypeListInfoByName("customer_linkman", "state", tname);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public int getLinkManImportanceByName(String tname) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getCustomerTypeListInfoByName("customer_linkman", "importance", tname);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Uses the key customer/type. getOpportunityTypeByName and getVisitTypeByName use the same
	 * field type under other tables, so the table name is what tells them apart.
	 */
	public int getCustomerTypeByName(String tname) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getCustomerTypeListInfoByName("customer", "type", tname);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public int getCustomerIndustryByName(String tname) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getCustomerTypeListInfoByName("customer", "industry", tname);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public int getCustomerBusinessByName(String tname) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getCustomerTypeListInfoByName("customer", "business", tname);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public int getCustomerPropertyByName(String tname) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getCustomerTypeListInfoByName("customer", "property", tname);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public int getCustomerPhaseByName(String tname) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getCustomerTypeListInfoByName("customer", "phase", tname);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public int getCustomerSourceByName(String tname) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getCustomerTypeListInfoByName("customer", "source", tname);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Looks up the pair customer_linkman/importance, the same pair getLinkManImportanceByName
	 * uses. Both therefore return the same value for the same tname.
	 */
	public int getCustomerImportanceByName(String tname) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getCustomerTypeListInfoByName("customer_linkman", "importance", tname);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public int getCustomerRelationByName(String tname) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getCustomerTypeListInfoByName("customer", "relation", tname);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public int getLinkManEducationByName(String tname) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getCustomerTypeListInfoByName("customer_linkman", "education", tname);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	public int getVisitTypeByName(String tname) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getCustomerTypeListInfoByName("customer_visit", "type", tname);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Reads a single record by fid on a plain session. The session is closed when this returns, so
	 * the caller uses the entity outside it; the fid-based update does this before it opens its
	 * own transaction.
	 */
	public CustomerTypeListInfo getCustomerTypeListInfoByFid(String fid) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getCustomerTypeListInfo(fid);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	// Maps the parameter kind name to its table and field type; unknown kinds leave both unset.
	public void addCustomerTypeListInfo(String tableName,String tname,String smemo) throws Exception {
		// Fills in the new record before its key is chosen: a random UUID string as fid, isDel
		// false, and the given name and memo. No order number is set here.
		CustomerTypeListInfo customerParam = new CustomerTypeListInfo();
		customerParam.setFid(UUID.randomUUID().toString());
		customerParam.setIsDel(false);
		customerParam.setFname(tname);
		customerParam.setMemo(smemo);
		// Matching ignores case and is null-safe. "customertype" and "CUSTOMERTYPE" both map to
		// customer/type, and "linkmanstate" maps to customer_linkman/state. A null tableName
		// matches nothing and falls through like any other unmatched name.
		if (StringUtils.equalsIgnoreCase(tableName, "CustomerType")) {
			customerParam.setTableName("customer");
			customerParam.setFieldType("type");
		} else if (StringUtils.equalsIgnoreCase(tableName, "CustomerIndustry")) {
			customerParam.setTableName("customer");
			customerParam.setFieldType("industry");
		} else if (StringUtils.equalsIgnoreCase(tableName, "CustomerBusiness")) {
			customerParam.setTableName("customer");
			customerParam.setFieldType("business");
		} else if (StringUtils.equalsIgnoreCase(tableName, "CustomerProperty")) {
			customerParam.setTableName("customer");
			customerParam.setFieldType("property");
		} else if (StringUtils.equalsIgnoreCase(tableName, "CustomerPhase")) {
			customerParam.setTableName("customer");
			customerParam.setFieldType("phase");
		} else if (StringUtils.equalsIgnoreCase(tableName, "CustomerSource")) {
			customerParam.setTableName("customer");
			customerParam.setFieldType("source");
		} else if (StringUtils.equalsIgnoreCase(tableName, "CustomerRelation")) {
			customerParam.setTableName("customer");
			customerParam.setFieldType("relation");
		} else if (StringUtils.equalsIgnoreCase(tableName, "LinkManEducation")) {
			customerParam.setTableName("customer_linkman");
			customerParam.setFieldType("education");
		} else if (StringUtils.equalsIgnoreCase(tableName, "LinkManState")) {
			customerParam.setTableName("customer_linkman");
			customerParam.setFieldType("state");
		} else if (StringUtils.equalsIgnoreCase(tableName, "LinkManImportance")) {
			customerParam.setTableName("customer_linkman");
			customerParam.setFieldType("importance");
		} else if (StringUtils.equalsIgnoreCase(tableName, "OpportunityState")) {
			customerParam.setTableName("customer_opportunity");
			customerParam.setFieldType("state");
		} else if (StringUtils.equalsIgnoreCase(tableName, "OpportunityStage")) {
			customerParam.setTableName("customer_opportunity");
			customerParam.setFieldType("stage");
		} else if (StringUtils.equalsIgnoreCase(tableName, "OpportunityType")) {
			customerParam.setTableName("customer_opportunity");
			customerParam.setFieldType("type");
		} else if (StringUtils.equalsIgnoreCase(tableName, "OpportunitySource")) {
			customerParam.setTableName("customer_opportunity");
			customerParam.setFieldType("source");
		} else if (StringUtils.equalsIgnoreCase(tableName, "VisitType")) {
			customerParam.setTableName("customer_visit");
			customerParam.setFieldType("type");
		}
		// The entity overload saves the record in its own transaction. This happens even when no
		// kind matched and the table name and field type are still unset.
		addCustomerTypeListInfo(customerParam);
	}
	
	/**
	 * Opens a transaction session, lets the DAO insert the entity and commits. On any failure it
	 * rolls back and rethrows. The string overload fills in the fid before calling this.
	 */
	public void addCustomerTypeListInfo(CustomerTypeListInfo customerParam) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			customerTypeListInfoDao.addCustomerTypeListInfo(customerParam);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	
	/**
	 * Read-only query. It passes the table and field pair to the DAO's getgetMaxOrderNub and
	 * returns that int unchanged.
	 */
	public int getMaxOrderNub(String tablename,String fieldtype) throws Exception{
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			return customerTypeListInfoDao.getgetMaxOrderNub(tablename, fieldtype);
		} catch (Exception e) {
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Rewrites the sort position of each given fid in one transaction, using the array index as
	 * the order number. For example, {"a","b","c"} gives a=0, b=1 and c=2.
	 */
	public void saveSortCustomerParamType(String[] fids)throws Exception{
		try {
			// The session is opened inside the try, so a failure to open it still reaches the
			// rollback and the closeSession in finally.
			Session session = E3HibernateUtil.getTransactSession();
			CustomerTypeListInfoDao customerTypeListInfoDao = new CustomerTypeListInfoDao(session);
			// An empty array commits with no updates. A null array throws at fids.length, and the
			// catch turns that into a rollback and rethrow. A fid that appears twice is updated
			// twice, and the later call carries the higher index.
			for(int i=0;i<fids.length;i++){
				customerTypeListInfoDao.updateSortCustomerParamTypes(fids[i], i);
			}
			// The commit runs once, after the loop. If any element fails, the updates already made
			// for earlier elements are rolled back as well.
			E3HibernateUtil.commitTransaction();
		}catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		
	}
}
