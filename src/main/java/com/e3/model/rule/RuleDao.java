/*
 * Data access for rules (RuleBase), rule catalogs (RuleCatalog) and catalog permissions
 * (RuleCatalogPower), run as HQL on the Hibernate session held by ProxyDao. Each query method
 * builds its HQL in a StringBuffer, adding a clause for each non-blank filter. It then creates the
 * Query and binds each named parameter under the same condition. The two passes must stay in step,
 * because a parameter that is appended but left unbound makes Hibernate reject the query. Most
 * list methods have a count twin with identical filters, so page contents and totals agree. Values
 * that cannot be bound, an IN list of state numbers and the sort column and direction, go into the
 * HQL text only through toStateList and appendOrderBy, which check them first.
 */
package com.e3.model.rule;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.RuleBase;
import com.e3.orm.e3.RuleCatalog;
import com.e3.orm.e3.RuleCatalogPower;
import com.e3.pubsub.Sort;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class RuleDao extends ProxyDao {

	/**
	 * Every query below runs on this.session, which the ProxyDao constructor receives here, so the
	 * caller owns the session and its transaction.
	 */
	public RuleDao(Session session) {
		super(session);
	}
	
	/**
	 * Rebuilds a comma-separated state list from parsed integers, so only numbers reach the
	 * inlined IN clause. For example, "1, 3" becomes "1,3". Split drops trailing empty pieces, so
	 * "1,3," also gives "1,3". An inner empty or non-numeric piece, as in "1,,3" or "1,a", throws
	 * NumberFormatException before any query is built.
	 */
	private static String toStateList(String ruleState) {
		StringBuilder states = new StringBuilder();
		for (String state : ruleState.split(",")) {
			if (states.length() > 0) {
				states.append(",");
			}
			states.append(Integer.parseInt(state.trim()));
		}
		return states.toString();
	}
	
	/**
	 * Appends " order by <name> <type>" to hql. It throws IllegalArgumentException if the name is
	 * not a plain or dotted identifier, or if the type is not asc, desc (any case) or blank. For
	 * example, sortName "a.deployDate" with sortType "DESC" gives " order by a.deployDate DESC". A
	 * blank type leaves the database default order. Callers append this last, just before
	 * createQuery, since ORDER BY must close the HQL.
	 */
	private static void appendOrderBy(StringBuffer hql, Sort sort) {
		// String.valueOf turns a null into the text "null". A null sortType therefore fails the
		// check below instead of counting as blank.
		String sortName = String.valueOf(sort.getSortName());
		String sortType = String.valueOf(sort.getSortType());
		if (!sortName.matches("[A-Za-z_][A-Za-z0-9_.]*")
				|| !(sortType.equalsIgnoreCase("asc") || sortType.equalsIgnoreCase("desc")
						|| StringUtils.isBlank(sortType))) {
			throw new IllegalArgumentException("Invalid sort: " + sortName + " " + sortType);
		}
		hql.append(" order by ").append(sortName).append(" ").append(sortType);
	}
	
	/**
	 * 根据规则名称和类别模糊查询规则
	 * @param fname
	 * @param catalogId
	 * @return List<RuleBase>
	 * @throws Exception
	 */
	public List<RuleBase> selectRuleByName(String fname, String catalogId)
			throws Exception {

		// "where 1=1" lets every optional filter start with " and" whether or not an earlier one
		// was added. fname is wrapped in % for a substring match, and any % or _ inside fname
		// still act as LIKE wildcards. The result is unpaged and unsorted.
		StringBuffer hql = new StringBuffer("from RuleBase where 1=1");
		if (StringUtils.isNotBlank(fname)) {
			hql.append(" and fname like :fname");
		}
		if (StringUtils.isNotBlank(catalogId)) {
			hql.append(" and catalogId=:catalogId");
		}
		Query query = this.session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(fname)) {
			query.setString("fname", "%" + fname + "%");
		}
		if (StringUtils.isNotBlank(catalogId)) {
			query.setString("catalogId", catalogId);
		}
		return query.list();
	}
	
	/**
	 * 根据规则名称和类别模糊查询规则个数
	 * @param fname
	 * @param catalogId
	 * @return Integer
	 * @throws Exception
	 */
	public Integer getRuleCountByName(String fname, String catalogId) throws Exception {
		// Uses the same optional filters as selectRuleByName, so the count matches that method's
		// list size for the same arguments.
		StringBuffer hql = new StringBuffer("select count(fid) from RuleBase where 1=1");
		if (StringUtils.isNotBlank(fname)) {
			hql.append(" and fname like :fname");
		}
		if (StringUtils.isNotBlank(catalogId)) {
			hql.append(" and catalogId=:catalogId");
		}
		Query query = this.session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(fname)) {
			query.setString("fname", "%" + fname + "%");
		}
		if (StringUtils.isNotBlank(catalogId)) {
			query.setString("catalogId", catalogId);
		}
		return (Integer) query.uniqueResult();
	}
	
	/**
	 * 根据上级规则类别ID获取下级规则类别
	 * @param pid
	 * @param userId
	 * @return
	 */
	public List<RuleCatalog> getRuleCatalogByParentId(String pid,String userId, Sort sort,
			int startRow, int maxRow){
		
		// Both filters blank, or only pid blank, return every catalog, limited only by the paging
		// window. setFirstResult is a zero-based offset, so startRow 20 with maxRow 10 returns the
		// 21st to 30th rows in the chosen sort order.
		StringBuffer hql = new StringBuffer("from RuleCatalog");
		hql.append(" where 1=1");
		
		if (StringUtils.isNotBlank(pid)){
			hql.append(" and parentId=:parentId");
		}
		// The sort is part of the HQL text, so it has to be appended before createQuery and after
		// all where clauses.
		if (sort != null) {
			appendOrderBy(hql, sort);
		}
		Query query = this.session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(pid)){
			query.setString("parentId", pid);
		}
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		List<RuleCatalog> list = query.list();
		
		return list;
		
	}
	
	/**
	 * 根据上级规则类别ID获取下级规则类别的数量
	 * @param pid
	 * @return
	 */
	public int getRuleCatalogCountByParentId(String pid){
		
		// Uses the same parentId filter as getRuleCatalogByParentId, so paging totals agree with
		// that list.
		StringBuffer hql = new StringBuffer("select count(*) from RuleCatalog");
		hql.append(" where 1=1");
		if (StringUtils.isNotBlank(pid)){
			hql.append(" and parentId=:parentId");
		}
		
		Query query = this.session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(pid)){
			query.setString("parentId", pid);
		}
		Object obj = query.uniqueResult();
		if(obj!=null){
			// Parsing through toString gives the count whichever numeric type Hibernate returns
			// for count(*). A null result is reported as 0.
			int count = Integer.parseInt(obj.toString());
			return count;
		}
		return 0;
		
	}
	
	/**
	 * 根据管理权限(userId)获取根规则类别（可管理的规则类别）
	 * @param userId
	 * @return
	 */
	public List<RuleCatalog> getRootRuleCatalogByManagerPower(String userId,
			Sort sort, int startRow, int maxRow) {

		// userIds is matched as a substring of %userId%, so an id of 12 also matches a stored list
		// that contains 123. A blank userId drops the filter and returns all catalogs in the page.
		StringBuffer hql = new StringBuffer("from RuleCatalog");
		hql.append(" where 1=1");
		if (StringUtils.isNotBlank(userId)) {
			hql.append(" and userIds like :userId");
		}
		if (sort != null) {
			appendOrderBy(hql, sort);
		}
		Query query = this.session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(userId)) {
			query.setString("userId", "%" + userId + "%");
		}
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);
		List<RuleCatalog> list = query.list();

		return list;

	}
	
	/**
	 * 根据管理权限(userId)获取根规则类别（可管理的规则类别）的数量
	 * @param userId
	 * @return
	 */
	public int getRootRuleCatalogCountByManagerPower(String userId) {
		
		// Count twin of the paged getRootRuleCatalogByManagerPower. It applies the same userIds
		// filter so the total matches the pages.
		StringBuffer hql = new StringBuffer("select count(*) from RuleCatalog");
		hql.append(" where 1=1");
		if (StringUtils.isNotBlank(userId)) {
			hql.append(" and userIds like :userId");
		}

		Query query = this.session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(userId)) {
			query.setString("userId", "%" + userId + "%");
		}
		Object obj = query.uniqueResult();
		if(obj!=null){
			int count = Integer.parseInt(obj.toString());
			return count;
		}
		return 0;

	}
	
	/**
	 * 根据管理权限(userId)获取根规则类别（可管理的规则类别）
	 * @param userId
	 * @return
	 */
	public List<RuleCatalog> getRootRuleCatalogByManagerPower(String userId,
			Sort sort) {
		
		// Same filter and sort as the paged overload but with no offset or limit, so it returns
		// every matching catalog.
		StringBuffer hql = new StringBuffer("from RuleCatalog");
		hql.append(" where 1=1");
		if (StringUtils.isNotBlank(userId)) {
			hql.append(" and userIds like :userId");
		}
		if (sort != null) {
			appendOrderBy(hql, sort);
		}
		Query query = this.session.createQuery(hql.toString());
		if (StringUtils.isNotBlank(userId)) {
			query.setString("userId", "%" + userId + "%");
		}
		List<RuleCatalog> list = query.list();
		
		return list;
		
	}
	
	/**
	 * 更新规则状态：发布日期已到的待发布规则改为已发布
	 */
	@SuppressWarnings("deprecation")
	public void deployRule(){
		
		// Bulk HQL update: each rule in state 3 whose deployDate is before now gets state 1, and
		// its deployDate is overwritten with the time of this run. The single :deployDate
		// parameter is used both as the new value and as the cutoff. executeUpdate writes straight
		// to the database, so RuleBase objects already loaded in this session keep their old state
		// until reloaded.
		StringBuffer hql = new StringBuffer("update RuleBase");
		hql.append(" set deployDate=:deployDate,ruleState=1");
		hql.append(" where deployDate<:deployDate and ruleState=3");
		
		Query query = this.session.createQuery(hql.toString());
		// setTimestamp keeps the time of day, so rules scheduled earlier today but later than now
		// are not yet switched.
		query.setTimestamp("deployDate", new Date());
		query.executeUpdate();
		
	}
	
	/**
	 * 根据查询条件查询规则
	 * @param catalogId
	 * @param searchName
	 * @param ruleState
	 * @param isDraft
	 * @param sort
	 * @param startRow
	 * @param maxRow
	 * @return
	 */
	public List<RuleBase> searchRuleByManager(String catalogId, String searchName, String ruleState, 
			Boolean isDraft, Sort sort, int startRow, int maxRow){
		
		// Lists type 1 rules for management screens. The ruleState and isDraft pair picks one of
		// four shapes. With states only, it returns those states among non-drafts. With both, it
		// returns rows in those states or with the given draft flag. With isDraft only, it filters
		// on the draft flag alone. With neither, it returns null without querying, so callers must
		// handle null rather than an empty list.
		StringBuffer hql = new StringBuffer("from RuleBase");
		hql.append(" where ruleType=1");
		if(StringUtils.isNotBlank(catalogId)){
			hql.append(" and catalogId=:catalogId");
		}
		if(StringUtils.isNotBlank(searchName)){
			hql.append(" and fname like :searchName");
		}
		if(StringUtils.isNotBlank(ruleState) && isDraft == null){
			hql.append(" and ruleState in (").append(toStateList(ruleState)).append(")");
			hql.append(" and isDraft=0");
		}else if(StringUtils.isNotBlank(ruleState) && isDraft != null){
			// The parentheses keep the OR inside this condition. Without them, "or isDraft=..."
			// would bypass the catalogId and name filters. For example, ruleState "1,3" with
			// isDraft true gives "and (ruleState in (1,3) or isDraft=1)", meaning rules in state 1
			// or 3 plus every draft.
			hql.append(" and (ruleState in (").append(toStateList(ruleState)).append(")");
			// isDraft is non-null in this branch, so unboxing it is safe. It is written into the
			// text as the literal 1 or 0 rather than bound.
			hql.append(" or isDraft=").append(isDraft ? 1 : 0).append(")"); 
		}else if(StringUtils.isBlank(ruleState) && isDraft != null){
			hql.append(" and isDraft=").append(isDraft ? 1 : 0); 
		}else if(StringUtils.isBlank(ruleState) && isDraft == null){
			return null;
		}
		if (sort != null) {
			appendOrderBy(hql, sort);
		}
		Query query = this.session.createQuery(hql.toString());
		if(StringUtils.isNotBlank(catalogId)){
			query.setString("catalogId", catalogId);
		}
		if(StringUtils.isNotBlank(searchName)){
			query.setString("searchName", "%" + searchName + "%");
		}
		// Paging is applied after the sort, so startRow and maxRow select a window of the ordered
		// result.
		query.setFirstResult(startRow);
		query.setMaxResults(maxRow);			
		List<RuleBase> list = query.list();
		return list;
		
	}
	
	/**
	 * 根据查询条件查询规则数量
	 * @param catalogId
	 * @param searchName
	 * @param ruleState
	 * @param isDraft
	 * @return
	 */
	public int searchRuleByManagerCount(String catalogId, String searchName, 
			String ruleState, Boolean isDraft){
		
		// Mirrors searchRuleByManager branch for branch and returns 0 where that method returns
		// null. A change to one set of filters must be repeated in the other, or totals and pages
		// will disagree.
		StringBuffer hql = new StringBuffer("select count(fid) from RuleBase");
		hql.append(" where ruleType=1");
		if(StringUtils.isNotBlank(catalogId)){
			hql.append(" and catalogId=:catalogId");
		}
		if(StringUtils.isNotBlank(searchName)){
			hql.append(" and fname like :searchName");
		}
		if(StringUtils.isNotBlank(ruleState) && isDraft == null){
			hql.append(" and ruleState in (").append(toStateList(ruleState)).append(")");
			hql.append(" and isDraft=0");
		}else if(StringUtils.isNotBlank(ruleState) && isDraft != null){
			hql.append(" and (ruleState in (").append(toStateList(ruleState)).append(")");
			hql.append(" or isDraft=").append(isDraft ? 1 : 0).append(")"); 
		}else if(StringUtils.isBlank(ruleState) && isDraft != null){
			hql.append(" and isDraft=").append(isDraft ? 1 : 0); 
		}else if(StringUtils.isBlank(ruleState) && isDraft == null){
			return 0;
		}
		
		Query query = this.session.createQuery(hql.toString());
		if(StringUtils.isNotBlank(catalogId)){
			query.setString("catalogId", catalogId);
		}
		if(StringUtils.isNotBlank(searchName)){
			query.setString("searchName", "%" + searchName + "%");
		}
		Object obj = query.uniqueResult();
		if(obj != null){
			int count = Integer.parseInt(obj.toString());
			return count;
		}
		return 0;
		
	}
	
	/**
	 * 检查规则编号是否唯一
	 * @param ruleNumber
	 * @return
	 */
	public int checkRuleNumber(String ruleNumber, String ruleId){
		
		// Counts non-draft rules with this exact number. When ruleId is given, that rule itself is
		// excluded, so editing a rule without changing its number returns 0. Drafts are never
		// counted, so a draft cannot block a number and two drafts can share one. A result of 0
		// means the number is free.
		StringBuffer hql = new StringBuffer("select count(fid) from RuleBase");
		hql.append(" where ruleNumber=:ruleNumber and isDraft=0");
		if(StringUtils.isNotBlank(ruleId)){
			hql.append(" and fid<>:ruleId");
		}
		
		Query query = this.session.createQuery(hql.toString());
		query.setString("ruleNumber", ruleNumber);
		if(StringUtils.isNotBlank(ruleId)){
			query.setString("ruleId", ruleId);
		}
		Object obj = query.uniqueResult();
		if(obj != null){
			int count = Integer.parseInt(obj.toString());
			return count;
		}
		return 0;
		
	}
	
	/**
	 * 根据规则类别ID获取权限列表
	 * @param catalogId
	 * @return
	 */
	public List<RuleCatalogPower> searchRuleCatalogPower(String catalogId){
		
		// Returns every permission row of the catalog, of all power types, in no set order.
		StringBuffer hql = new StringBuffer("from RuleCatalogPower");
		hql.append(" where catalogId=:catalogId");
		
		Query query = this.session.createQuery(hql.toString());
		query.setString("catalogId", catalogId);
		return query.list();
		
	}
	
	/**
	 * 根据规则类别ID和权限类型获取权限
	 * @param catalogId
	 * @param powerType
	 * @return
	 * @throws Exception
	 */
	public RuleCatalogPower searchRuleCatalogPower(String catalogId, 
			int powerType) throws Exception{
		
		// Returns the first row of the given type, or null when none exists. There is no ORDER BY,
		// so if several rows share a type, which one comes back is up to the database.
		StringBuffer hql = new StringBuffer("from RuleCatalogPower");
		hql.append(" where catalogId=:catalogId");
		hql.append(" and powerType=:powerType");
		
		Query query = this.session.createQuery(hql.toString());
		query.setString("catalogId", catalogId);
		query.setInteger("powerType", powerType);
		List<RuleCatalogPower> list = query.list();
		if(list!=null && list.size()>0){
			return list.get(0);
		}
		
		return null;
		
	}
	
	/**
	 * 根据规则类别ID、权限类型和用户ID获取权限
	 * @param catalogId
	 * @param powerType
	 * @return
	 * @throws Exception
	 */
	public RuleCatalogPower searchRuleCatalogPower(String catalogId, 
			int powerType, String userId) throws Exception{
		
		// A row applies to the user when its userIds contains userId as a substring, or when isAll
		// is 1. Only the first applicable row is returned, and null when none applies.
		StringBuffer hql = new StringBuffer("from RuleCatalogPower");
		hql.append(" where catalogId=:catalogId");
		hql.append(" and powerType=:powerType");
		hql.append(" and (userIds like :userId or isAll=1)");
		
		Query query = this.session.createQuery(hql.toString());
		query.setString("catalogId", catalogId);
		query.setInteger("powerType", powerType);
		query.setString("userId", "%" + userId + "%");
		List<RuleCatalogPower> list = query.list();
		if(list!=null && list.size()>0){
			return list.get(0);
		}
		
		return null;
		
	}
	
	/**
	 * 根据类别权限和规则状态检索规则
	 * @param userId
	 * @param searchName
	 * @param ruleState
	 * @param sort
	 * @param startRow
	 * @param maxRow
	 * @return
	 */
	public List<RuleBase> searchRuleByPower(String userId, String catalogId, 
			String searchName, String ruleNumber, String startDate, String endDate, String ruleState,
			Sort sort, int startRow, int maxRow){
		
		// The subquery hides each rule whose catalog has a powerType 1 row that names the user or
		// has isAll set. A type 1 power entry therefore removes that catalog's rules from this
		// user's results. Nothing is queried unless ruleState is non-blank; otherwise the method
		// returns null.
		StringBuffer hql = new StringBuffer("from RuleBase a");
		hql.append(" where a.ruleType=1");
		hql.append(" and a.catalogId not in");
		hql.append(" (select b.catalogId from RuleCatalogPower b ");
		hql.append(" where (b.userIds like :userId or b.isAll=1) and b.powerType=1)");
		
		if(StringUtils.isNotBlank(ruleState)){
			hql.append(" and a.ruleState in (").append(toStateList(ruleState)).append(")");
			if(StringUtils.isNotBlank(catalogId)){
				hql.append(" and a.catalogId=:catalogId");
			}
			if(StringUtils.isNotBlank(searchName)){
				hql.append(" and a.fname like :searchName");
			}
			if(StringUtils.isNotBlank(ruleNumber)){
				hql.append(" and a.ruleNumber like :ruleNumber");
			}
			// Each bound is added only when its string is non-blank. Both bounds together form one
			// parenthesised range, and one alone gives an open-ended range.
			if(StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)){
				hql.append(" and (a.deployDate>=:startDate");
				hql.append(" and a.deployDate<=:endDate)");
			}else if(StringUtils.isNotBlank(startDate)){
				hql.append(" and a.deployDate>=:startDate");
			}else if(StringUtils.isNotBlank(endDate)){
				hql.append(" and a.deployDate<=:endDate");
			}
		
			if (sort != null) {
				appendOrderBy(hql, sort);
			}
			
			Query query = this.session.createQuery(hql.toString());
			// userId is always bound because the subquery always uses it. A blank userId becomes
			// "%%", which matches any non-null userIds, so every catalog that has a powerType 1
			// row is then excluded.
			query.setString("userId", "%" + userId + "%");
			if(StringUtils.isNotBlank(catalogId)){
				query.setString("catalogId", catalogId);
			}
			if(StringUtils.isNotBlank(searchName)){
				query.setString("searchName", "%" + searchName + "%");
			}
			if(StringUtils.isNotBlank(ruleNumber)){
				query.setString("ruleNumber", "%" + ruleNumber + "%");
			}
			if(StringUtils.isNotBlank(startDate)){
				// Dates arrive as day strings and are bound as text. A day D becomes "D 00:00:00"
				// for the start and "D 23:59:59" for the end, so both end days are included in
				// full. Turning that text into a timestamp for the comparison is left to the
				// database.
				query.setString("startDate", startDate + " 00:00:00");
			}
			if(StringUtils.isNotBlank(endDate)){
				query.setString("endDate", endDate + " 23:59:59");
			}
			query.setFirstResult(startRow);
			query.setMaxResults(maxRow);
			List<RuleBase> list = query.list();
			
			return list;
			
		} else {
			return null;
		}
		
	}
	
	/**
	 * 根据类别权限和规则状态检索规则数量
	 * @param userId
	 * @param searchName
	 * @param ruleState
	 * @return
	 */
	public int searchRuleByPowerCount(String userId, String catalogId, 
			String searchName,String ruleNumber,String startDate, String endDate,
			String ruleState){
		
		// Count twin of searchRuleByPower with identical filters and bindings. It returns 0 where
		// that method returns null, meaning a blank ruleState.
		StringBuffer hql = new StringBuffer("select count(fid) from RuleBase a");
		hql.append(" where a.ruleType=1");
		hql.append(" and a.catalogId not in");
		hql.append(" (select b.catalogId from RuleCatalogPower b");
		hql.append(" where (b.userIds like :userId or b.isAll=1) and b.powerType=1)");
		
		if(StringUtils.isNotBlank(ruleState)){
			hql.append(" and a.ruleState in (").append(toStateList(ruleState)).append(")");
			if(StringUtils.isNotBlank(catalogId)){
				hql.append(" and a.catalogId=:catalogId");
			}
			if(StringUtils.isNotBlank(searchName)){
				hql.append(" and a.fname like :searchName");
			}
			if(StringUtils.isNotBlank(ruleNumber)){
				hql.append(" and a.ruleNumber like :ruleNumber");
			}
			if(StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)){
				hql.append(" and (a.deployDate>=:startDate");
				hql.append(" and a.deployDate<=:endDate)");
			}else if(StringUtils.isNotBlank(startDate)){
				hql.append(" and a.deployDate>=:startDate");
			}else if(StringUtils.isNotBlank(endDate)){
				hql.append(" and a.deployDate<=:endDate");
			}
			Query query = this.session.createQuery(hql.toString());
			query.setString("userId", "%" + userId + "%");
			if(StringUtils.isNotBlank(catalogId)){
				query.setString("catalogId", catalogId);
			}
			if(StringUtils.isNotBlank(searchName)){
				query.setString("searchName", "%" + searchName + "%");
			}
			if(StringUtils.isNotBlank(ruleNumber)){
				query.setString("ruleNumber", "%" + ruleNumber + "%");
			}
			if(StringUtils.isNotBlank(startDate)){
				query.setString("startDate", startDate + " 00:00:00");
			}
			if(StringUtils.isNotBlank(endDate)){
				query.setString("endDate", endDate + " 23:59:59");
			}
			Object obj = query.uniqueResult();
			if(obj!=null){
				int count = Integer.parseInt(obj.toString());
				return count;
			}
		}
		
		return 0;
		
	}
	
	/**
	 * 根据类别权限和规则状态检索规则（不含草稿）
	 * @param userId
	 * @param searchName
	 * @param ruleState
	 * @param sort
	 * @param startRow
	 * @param maxRow
	 * @return
	 */
	public List<RuleBase> searchRule(String userId, String catalogId, 
			String searchName, String ruleNumber, String startDate, String endDate,
			String ruleState, Sort sort, int startRow, int maxRow){
		
		// Same as searchRuleByPower, except that isDraft=0 in the base where clause excludes
		// drafts in every case.
		StringBuffer hql = new StringBuffer("from RuleBase a");
		hql.append(" where a.ruleType=1 and a.isDraft=0");
		hql.append(" and a.catalogId not in");
		hql.append(" (select b.catalogId from RuleCatalogPower b");
		hql.append(" where (b.userIds like :userId or b.isAll=1) and b.powerType=1)");
		
		if(StringUtils.isNotBlank(ruleState)){
			hql.append(" and a.ruleState in (").append(toStateList(ruleState)).append(")");
			if(StringUtils.isNotBlank(catalogId)){
				hql.append(" and a.catalogId=:catalogId");
			}
			if(StringUtils.isNotBlank(searchName)){
				hql.append(" and a.fname like :searchName");
			}
			if(StringUtils.isNotBlank(ruleNumber)){
				hql.append(" and a.ruleNumber like :ruleNumber");
			}
			if(StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)){
				hql.append(" and (a.deployDate>=:startDate");
				hql.append(" and a.deployDate<=:endDate)");
			}else if(StringUtils.isNotBlank(startDate)){
				hql.append(" and a.deployDate>=:startDate");
			}else if(StringUtils.isNotBlank(endDate)){
				hql.append(" and a.deployDate<=:endDate");
			}
			if (sort != null) {
				appendOrderBy(hql, sort);
			}
			
			Query query = this.session.createQuery(hql.toString());
			query.setString("userId", "%" + userId + "%");
			if(StringUtils.isNotBlank(catalogId)){
				query.setString("catalogId", catalogId);
			}
			if(StringUtils.isNotBlank(searchName)){
				query.setString("searchName", "%" + searchName + "%");
			}
			if(StringUtils.isNotBlank(ruleNumber)){
				query.setString("ruleNumber", "%" + ruleNumber + "%");
			}
			if(StringUtils.isNotBlank(startDate)){
				query.setString("startDate", startDate + " 00:00:00");
			}
			if(StringUtils.isNotBlank(endDate)){
				query.setString("endDate", endDate + " 23:59:59");
			}
			query.setFirstResult(startRow);
			query.setMaxResults(maxRow);
			List<RuleBase> list = query.list();
			
			return list;
			
		} else {
			return null;
		}
		
	}
	
	/**
	 * 根据类别权限和规则状态检索规则数量（不含草稿）
	 * @param userId
	 * @param searchName
	 * @param ruleState
	 * @return
	 */
	public int searchRuleCount(String userId, String catalogId, 
			String searchName,String ruleNumber,String startDate, String endDate,
			String ruleState){
		
		// Count twin of searchRule, keeping the same isDraft=0 and permission subquery so the
		// total matches the list.
		StringBuffer hql = new StringBuffer("select count(a.fid) from RuleBase a");
		hql.append(" where a.ruleType=1 and a.isDraft=0");
		hql.append(" and a.catalogId not in");
		hql.append(" (select b.catalogId from RuleCatalogPower b");
		hql.append(" where (b.userIds like :userId or b.isAll=1) and b.powerType=1)");
		
		if(StringUtils.isNotBlank(ruleState)){
			hql.append(" and a.ruleState in (").append(toStateList(ruleState)).append(")");
			if(StringUtils.isNotBlank(catalogId)){
				hql.append(" and a.catalogId=:catalogId");
			}
			if(StringUtils.isNotBlank(searchName)){
				hql.append(" and a.fname like :searchName");
			}
			if(StringUtils.isNotBlank(ruleNumber)){
				hql.append(" and a.ruleNumber like :ruleNumber");
			}
			if(StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)){
				hql.append(" and (a.deployDate>=:startDate");
				hql.append(" and a.deployDate<=:endDate)");
			}else if(StringUtils.isNotBlank(startDate)){
				hql.append(" and a.deployDate>=:startDate");
			}else if(StringUtils.isNotBlank(endDate)){
				hql.append(" and a.deployDate<=:endDate");
			}
			Query query = this.session.createQuery(hql.toString());
			query.setString("userId", "%" + userId + "%");
			if(StringUtils.isNotBlank(catalogId)){
				query.setString("catalogId", catalogId);
			}
			if(StringUtils.isNotBlank(searchName)){
				query.setString("searchName", "%" + searchName + "%");
			}
			if(StringUtils.isNotBlank(ruleNumber)){
				query.setString("ruleNumber", "%" + ruleNumber + "%");
			}
			if(StringUtils.isNotBlank(startDate)){
				query.setString("startDate", startDate + " 00:00:00");
			}
			if(StringUtils.isNotBlank(endDate)){
				query.setString("endDate", endDate + " 23:59:59");
			}
			// A null result and the skipped query for a blank ruleState both fall through to the
			// final return 0.
			Object obj = query.uniqueResult();
			if(obj!=null){
				int count = Integer.parseInt(obj.toString());
				return count;
			}
		}
		
		return 0;
		
	}
	
	/**
	 * 根据规则id查找规则
	 * @param ruleId
	 * @return
	 */
	public RuleBase getRuleById(String ruleId){
		
		// Takes the first row of a list instead of calling uniqueResult, so duplicate fid rows do
		// not raise an error. It returns null when nothing matches.
		StringBuffer hql = new StringBuffer("from RuleBase");
		hql.append(" where fid=:fid");
		
		Query query = this.session.createQuery(hql.toString());
		query.setString("fid", ruleId);
		List<RuleBase> list = query.list();
		if(list!=null && list.size()>0){
			return list.get(0);
		}
		
		return null;
		
	}
	
	/**
	 * 检查父级类别下是否存在子规则
	 * @param catalogId
	 * @return
	 */
	public int checkChildRule(String catalogId){
		
		// Counts every rule in the catalog, with no ruleType or isDraft filter, so drafts count
		// too. Any non-zero result means the catalog still holds rules.
		StringBuffer hql = new StringBuffer("select count(fid) from RuleBase");
		hql.append(" where catalogId=:catalogId");
		
		Query query = this.session.createQuery(hql.toString());
		query.setString("catalogId", catalogId);
		Object obj = query.uniqueResult();
		if(obj!=null){
			int count = Integer.parseInt(obj.toString());
			return count;
		}
		return 0;
		
	}

}
