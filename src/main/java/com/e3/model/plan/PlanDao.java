/*
 * Reads, writes and searches work-plan records through the Hibernate session inherited from
 * ProxyDao. The search methods build HQL text step by step. Each optional filter adds a clause
 * and, where it uses a placeholder, puts the value into a map that bindParams applies once the
 * query is created. The paged list methods each have a count method with the same filters, so
 * paging totals match the listed rows. Date bounds are formatted as text and written straight into
 * the query rather than bound as parameters.
 */
package com.e3.model.plan;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.PlanBase;
import com.e3.pubsub.Bean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * None of these methods begins or commits a transaction, so callers must manage the session's
 * transaction around them.
 */
public class PlanDao extends ProxyDao {

	public PlanDao(Session session) {
		super(session);
	}
	
	/**
	 * 更新实体
	 */
	public void updateObject(Object obj){
		// Hibernate's update attaches a detached instance to this session. It throws if the
		// session already holds a different instance with the same identifier.
		session.update(obj);
	}
	
	//保存实体
	public void saveObject(Object obj){
		session.save(obj);
	}
	
	/**
	 *根据计划的ID查询详细信息
	 */
	public PlanBase getPlanById(String fid){
		// session.get returns null when no row has this key. It does not check isDel, so plans
		// flagged as deleted are still returned here.
		return (PlanBase)session.get(PlanBase.class, fid);
	}
	
	/**
	 * 根据主键删除一条计划对象
	 */
	public void delPlanById(String fid){
		// This is a bulk HQL delete, so the row is removed outright rather than flagged through
		// isDel. It bypasses the session cache and entity cascades, and the statement touches no
		// PlanReceive rows.
		StringBuffer sb = new StringBuffer();				
		sb.append("delete PlanBase where fid=:fid");	
		Query query = session.createQuery(sb.toString());
		query.setString("fid", fid);
		query.executeUpdate();			
	}
	
	/**
	 * 保存工作计划
	 * @param planBase
	 */
	public void savePlan(PlanBase planBase){
		session.save(planBase);
	}
	
	/**
	 * 更新工作计划
	 * @param planBase
	 */
	public void updatePlan(PlanBase planBase){
		session.update(planBase);
	}
	
	//将收集的命名参数绑定到查询上
	private void bindParams(Query query, Map<String, String> params){
		// Every value is bound as a string. Each map key must match a :name placeholder already
		// written into the query text, or Hibernate rejects the binding.
		for(Map.Entry<String, String> entry : params.entrySet()){
			query.setString(entry.getKey(), entry.getValue());
		}
	}
	
	/**
     * 获取工作计划
     * @param planBase
     * @param manager
     * @param manageType
     * @param startRow
     * @param rowCount
     * @return
     */
	public List<PlanBase> getPlanList(PlanBase planBase,String manager,String manageType,Integer startRow, Integer rowCount){
	    List<PlanBase> planList = new ArrayList<PlanBase>();
	    StringBuffer sb = new StringBuffer();
	    Map<String, String> params = new HashMap<String, String>();
	    // The inner join to PlanReceive drops plans that have no receive row. distinct then
	    // collapses the duplicates that appear when a plan has several receivers: a plan with
	    // three receive rows joins into three rows but is returned once.
	    sb.append("select distinct a from PlanBase a,PlanReceive b where a.isDel=0");
	    sb.append(" and a.fid = b.planId ");
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    // The three manageType checks are independent and at most one can match. Any other value,
	    // including null, adds no user restriction. All three share the "manager" key, so only one
	    // entry is ever stored for it.
	    if("manage".equals(manageType)){//管理员只能查看自己发布的计划
	    	sb.append(" and a.createUserId=:manager ");
	    	params.put("manager", manager);
	    }
	    if("report".equals(manageType)){//管理员只能查看自己接收的计划
	    	sb.append(" and b.userId=:manager ");
	    	params.put("manager", manager);
	    }
	    if("search".equals(manageType)){//检索界面别人还可以查看共享计划
	    	// The same :manager placeholder appears twice but is bound once, which matches plans
	    	// the user created or received.
	    	sb.append(" and ( a.createUserId=:manager or b.userId=:manager) ");
	    	params.put("manager", manager);
	    }
	    // The title filter is a contains-match: a title of "weekly" is bound as "%weekly%".
	    if(StringUtils.isNotBlank(planBase.getPlanTitle())){
	        sb.append(" and a.planTitle like :planTitle ");
	        params.put("planTitle", "%" + planBase.getPlanTitle() + "%");
	    }
	    if(StringUtils.isNotBlank(planBase.getPlanType())){
	        sb.append(" and a.planType=:planType ");
	        params.put("planType", planBase.getPlanType());
	    }
	    if(StringUtils.isNotBlank(planBase.getCreateUserId())){
	        sb.append(" and a.createUserId=:createUserId ");
	        params.put("createUserId", planBase.getCreateUserId());
	    }
	    
	    // receiveIds and showUserIds are matched by substring against the stored text, so any
	    // stored value containing the given text matches.
	    if(StringUtils.isNotBlank(planBase.getReceiveIds())){
	    	sb.append(" and a.receiveIds like :receiveIds ");
	    	params.put("receiveIds", "%" + planBase.getReceiveIds() + "%");
	    }
	    
	    //是否可查看条件
	    if(StringUtils.isNotBlank(planBase.getShowUserIds())){
	    	sb.append(" and a.showUserIds like :showUserIds ");
	    	params.put("showUserIds", "%" + planBase.getShowUserIds() + "%");
	    }
	    
	    //根据进行阶段查询：
	    if(planBase.getPlanState() != null ){
	    	// A state of 7 or less selects exactly that state. Any larger value means "below 7": 3
	    	// gives "a.planState=3", while 8 gives "a.planState <7", which also excludes 7 itself.
	    	// The number is appended directly to the query, not bound.
	    	if(planBase.getPlanState() <= 7){
	    		sb.append(" and a.planState=").append(planBase.getPlanState()).append(" ");
	        }else{
	        	sb.append(" and a.planState <").append(7).append(" ");
	        }
	    }
	    // All four date bounds are inclusive. Each is formatted to second precision as yyyy-MM-dd
	    // HH:mm:ss and placed in quotes, so the comparison depends on the database converting that
	    // text to a date. The formatter is created per call because SimpleDateFormat is not
	    // thread-safe.
	    if(planBase.getStartDate() != null){
	        String startDate = df.format(planBase.getStartDate());
	        sb.append(" and a.startDate >='").append(startDate).append("' ");
	    }
	    if(planBase.getToStartDate() != null){
	        String toStartDate = df.format(planBase.getToStartDate());
	        sb.append(" and a.startDate <='").append(toStartDate).append("' ");
	    }
	    if(planBase.getEndDate() != null){
	        String endDate = df.format(planBase.getEndDate());
	        sb.append(" and a.endDate >='").append(endDate).append("' ");
	    }
	    if(planBase.getToEndDate() != null){
	        String toEndDate = df.format(planBase.getToEndDate());
	        sb.append(" and a.endDate <='").append(toEndDate).append("' ");
	    }
	    // Results are ordered latest start date first, with ties broken by latest creation date.
	    sb.append(" order by startDate desc,createDate desc");
	    org.hibernate.Query query = session.createQuery(sb.toString());
	    bindParams(query, params);
	    // startRow is a zero-based offset: startRow 20 with rowCount 10 returns the 21st to 30th
	    // matches. A null startRow or rowCount throws NullPointerException when it is unboxed.
	    query.setFirstResult(startRow);
	    query.setMaxResults(rowCount);
	    planList = query.list(); 
	    return planList;
	}
	
	 /**
	  * Counts the plans getPlanList would return without paging. Its clauses must stay in step
	  * with getPlanList, and count(distinct a.fid) mirrors the distinct select there.
	  */
	 public int getPlansCount(PlanBase planBase,String manager,String manageType) {
		 	StringBuffer sb = new StringBuffer();
		 	Map<String, String> params = new HashMap<String, String>();
		    sb.append("select count(distinct a.fid) from PlanBase a,PlanReceive b where a.isDel=0 ");
		    sb.append(" and a.fid = b.planId ");
		    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    if("manage".equals(manageType)){//管理员只能查看自己发布的计划
		    	sb.append(" and a.createUserId=:manager ");
		    	params.put("manager", manager);
		    }
		    if("report".equals(manageType)){//管理员只能查看自己接收的计划
		    	sb.append(" and b.userId=:manager ");
		    	params.put("manager", manager);
		    }
		    if("search".equals(manageType)){//检索界面别人还可以查看共享计划
		    	sb.append(" and ( a.createUserId=:manager or b.userId=:manager) ");
		    	params.put("manager", manager);
		    }
		    if(StringUtils.isNotBlank(planBase.getPlanTitle())){
		        sb.append(" and a.planTitle like :planTitle  ");
		        params.put("planTitle", "%" + planBase.getPlanTitle() + "%");
		    }
		    if(StringUtils.isNotBlank(planBase.getPlanType())){
		        sb.append(" and a.planType=:planType ");
		        params.put("planType", planBase.getPlanType());
		    }
		    if(StringUtils.isNotBlank(planBase.getCreateUserId())){
		        sb.append(" and a.createUserId=:createUserId ");
		        params.put("createUserId", planBase.getCreateUserId());
		    }
		    if(StringUtils.isNotBlank(planBase.getReceiveIds())){
		    	sb.append(" and a.receiveIds like :receiveIds ");
		    	params.put("receiveIds", "%" + planBase.getReceiveIds() + "%");
		    }
		    //是否可查看条件
		    if(StringUtils.isNotBlank(planBase.getShowUserIds())){
		    	sb.append(" and a.showUserIds like :showUserIds ");
		    	params.put("showUserIds", "%" + planBase.getShowUserIds() + "%");
		    }
		    
		    if(planBase.getPlanState() != null){
		    	if(planBase.getPlanState() <= 7){
		    		sb.append(" and a.planState=").append(planBase.getPlanState()).append(" ");
		        }else{
		        	sb.append(" and a.planState <").append(7).append(" ");
		        }
		    }
		    if(planBase.getStartDate() != null){
		        String startDate = df.format(planBase.getStartDate());
		        sb.append(" and a.startDate >='").append(startDate).append("' ");
		    }
		    if(planBase.getToStartDate() != null){
		        String toStartDate = df.format(planBase.getToStartDate());
		        sb.append(" and a.startDate <='").append(toStartDate).append("' ");
		    }
		    if(planBase.getEndDate() != null){
		        String endDate = df.format(planBase.getEndDate());
		        sb.append(" and a.endDate >='").append(endDate).append("' ");
		    }
		    if(planBase.getToEndDate() != null){
		        String toEndDate = df.format(planBase.getToEndDate());
		        sb.append(" and a.endDate <='").append(toEndDate).append("' ");
		    }
		    Query query = session.createQuery(sb.toString());
		    bindParams(query, params);
		    // The count arrives as a number object and is parsed into an Integer through its text.
		    // A value above Integer.MAX_VALUE would make the parse throw NumberFormatException.
		    return new Integer(query.uniqueResult().toString());   
	 }
	
	/**
	 * Unlike getPlanList, this query does not join PlanReceive, so plans without receivers are
	 * included. Only the title and creator filters apply, and the newest-created plans come first.
	 */
	public List<PlanBase> getPlanListForUser(PlanBase planBase, Integer startRow,
			Integer rowCount) {
		StringBuffer sb= new StringBuffer(" from PlanBase where isDel=0 ");
		Map<String, String> params = new HashMap<String, String>();
	    if (StringUtils.isNotBlank(planBase.getPlanTitle())) {
	        sb.append(" and planTitle like :planTitle  ");
	        params.put("planTitle", "%" + planBase.getPlanTitle() + "%");
	    }
	    if (StringUtils.isNotBlank(planBase.getCreateUserId())) {
	        sb.append(" and createUserId=:createUserId ");
	        params.put("createUserId", planBase.getCreateUserId());
	    }
		sb.append(" order by createDate desc");
		org.hibernate.Query query = session.createQuery(sb.toString());
		bindParams(query, params);
	    query.setFirstResult(startRow);
	    query.setMaxResults(rowCount);
	    List<PlanBase> planList = query.list();
	    return planList;
	}
	public int getPlanCountForUser(PlanBase planBase) {
		// The count counterpart of getPlanListForUser, using the same two optional filters.
		StringBuffer sb= new StringBuffer(" select count(fid) from PlanBase where isDel=0 ");
		Map<String, String> params = new HashMap<String, String>();
	    if (StringUtils.isNotBlank(planBase.getPlanTitle())) {
	        sb.append(" and planTitle like :planTitle  ");
	        params.put("planTitle", "%" + planBase.getPlanTitle() + "%");
	    }
	    if (StringUtils.isNotBlank(planBase.getCreateUserId())) {
	        sb.append(" and createUserId=:createUserId ");
	        params.put("createUserId", planBase.getCreateUserId());
	    }
		Query query = session.createQuery(sb.toString());
		bindParams(query, params);
		return new Integer(query.uniqueResult().toString()); 
	}

	/**检索计划根据计划开始时间、结束时间、计划类型（或者项目类型）、单位Id、创建人Id
	 * @param planBase:开始时间(startDate,toStartDate),结束时间(endDate,toEndDate)
	 * @param bean ：unitId是单位id、userId是创建人id
	 * @return
	 */
	public List<PlanBase> getPlanBases(PlanBase planBase, Bean bean) {
		// The bean values are cast to String, so a non-String value under "unitId" or "userId"
		// throws ClassCastException. No paging is applied: every matching non-deleted plan is
		// returned.
		StringBuffer sb = new StringBuffer();
		Map<String, String> params = new HashMap<String, String>();
		sb.append(" from PlanBase where isDel=0 ");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (StringUtils.isNotBlank((String) bean.get("unitId"))) {
			sb.append(" and createUnitId=:unitId ");
			params.put("unitId", (String) bean.get("unitId"));
		}
		if (StringUtils.isNotBlank((String) bean.get("userId"))) {
			sb.append(" and createUserId=:userId ");
			params.put("userId", (String) bean.get("userId"));
		}
		
		if (StringUtils.isNotBlank(planBase.getPlanType())) {
			sb.append(" and planType=:planType ");
			params.put("planType", planBase.getPlanType());
		}
		 if (planBase.getStartDate() != null) {
		        String startDate = df.format(planBase.getStartDate());
		        sb.append(" and startDate >='").append(startDate).append("' ");
		    }
		    if (planBase.getToStartDate() != null) {
		        String toStartDate = df.format(planBase.getToStartDate());
		        sb.append(" and startDate <='").append(toStartDate).append("' ");
		    }
		    if (planBase.getEndDate() != null) {
		        String endDate = df.format(planBase.getEndDate());
		        sb.append(" and endDate >='").append(endDate).append("' ");
		    }
		    if (planBase.getToEndDate() != null) {
		        String toEndDate =df.format(planBase.getToEndDate());
		        sb.append(" and endDate <='").append(toEndDate).append("' ");
		    }
		// The project filter is an exact match, unlike the contains-match used for titles.
		if (StringUtils.isNotBlank(planBase.getProject())) {
			sb.append(" and project=:project ");
			params.put("project", planBase.getProject());
		}
		Query query = session.createQuery(sb.toString());
		bindParams(query, params);
		return query.list();
	}

	
	
	/**
	 * 根据项目类型Id得到计划总数
	 * @param project
	 * @return
	 */
	public int getPlanByProjType(String project) {
		StringBuffer hql=new StringBuffer();
		// Only non-deleted plans are counted. A null result from uniqueResult yields 0; otherwise
		// the count is parsed from its text as in getPlansCount.
		hql.append(" select count(fid) from PlanBase where isDel=0 and project=:project ");
		Query query = session.createQuery(hql.toString());
		query.setString("project", project);
		Object obj=query.uniqueResult();
		if(obj!=null){
			return new Integer(obj.toString());
		}
		return 0;
	}
	
}
