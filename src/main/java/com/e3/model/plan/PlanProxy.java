/*
 * Service-layer entry points for work plans and the per-user plan statistics built from them. Each
 * public method opens a Hibernate session through E3HibernateUtil, builds its DAOs on that same
 * session and closes the session in a finally block. Delete, save and update use the transactional
 * session, so the plan row, its receiver rows and its linked schedule entry commit or roll back
 * together. The statistics methods first build one Bean per user from HrCache. They then fill in
 * counts by walking from plans to summaries to reports, and creatExcel turns those beans into a
 * single-sheet workbook.
 */
package com.e3.model.plan;

import com.e3.db.E3HibernateUtil;
import com.e3.model.hr.HrCache;
import com.e3.model.schedule.ScheduleDao;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.PlanBase;
import com.e3.orm.e3.PlanReceive;
import com.e3.orm.e3.PlanReport;
import com.e3.orm.e3.PlanSummary;
import com.e3.orm.e3.ScheduleBase;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.hibernate.Session;

public class PlanProxy {
	
	//根据ID获取计划
	public PlanBase getPlanById(String fid)throws Exception{
		// A plain, non-transactional session is enough for this read; finally closes it whether
		// the lookup succeeds or throws, so the entity is returned after its session has been
		// closed.
		Session session = E3HibernateUtil.getSession();
		PlanDao planDao = new PlanDao(session);
		PlanBase planBase = null;
		try{
			planBase = planDao.getPlanById(fid);
		}catch(Exception ex){
			throw ex;
		}finally{
			E3HibernateUtil.closeSession();
		}		
		return planBase;
	}
	
	//删除计划
	public void delPlanById(String fid)throws Exception{
		// Deletion is soft: the plan is flagged isDel and updated rather than removed, while its
		// schedule entry is deleted outright, both inside one transaction.
		Session session = E3HibernateUtil.getTransactSession();
		PlanDao planDao = new PlanDao(session);
		ScheduleDao scheduleDao = new ScheduleDao(session);
		try{
			PlanBase planBase = planDao.getPlanById(fid);
			planBase.setIsDel(true);
			planDao.updatePlan(planBase);
			// The schedule entry carries the plan's own fid (savePlan and updatePlan set it that
			// way), which is why the plan id can be passed here to remove it.
			scheduleDao.deleteScheduleBaseById(planBase.getFid());
			E3HibernateUtil.commitTransaction();
		}catch(Exception ex){
			E3HibernateUtil.rollbackTransaction();
			throw ex;
		}finally{
			E3HibernateUtil.closeSession();
		}		
	}
	
	//保存计划
	public void savePlan(PlanBase planBase)throws Exception{
		// Every insert below shares this transactional session, so a failure while adding any
		// receiver or the schedule entry rolls back the plan row as well.
		Session session = E3HibernateUtil.getTransactSession();
		PlanDao planDao = new PlanDao(session);
		PlanReceiveDao planReceiveDao = new PlanReceiveDao(session);
		ScheduleDao scheduleDao = new ScheduleDao(session);
		try{
			planDao.savePlan(planBase);
			//计划的执行人
			String[] receiveId = planBase.getReceiveIds().split(",");
			for(int i =0;i < receiveId.length;i++){
				if(StringUtils.isNotBlank(receiveId[i])){
					PlanReceive planReceive = new PlanReceive();
					String fid = UUID.randomUUID().toString(); 
					planReceive.setFid(fid);
					planReceive.setPlanId(planBase.getFid());
					planReceive.setUserId(receiveId[i]);
					//执行人
					planReceive.setUserType(0);
					// Only type 0 rows are counted by PlanReceiveDao.getUserPermission, so
					// executors gain permission on the plan and followers do not.
					planReceiveDao.addPlanReceive(planReceive);
				}
			}
			//计划的关注人
			String[] showUserId = planBase.getShowUserIds().split(",");
			for(int i =0;i < showUserId.length;i++){
				if(StringUtils.isNotBlank(showUserId[i])){
					PlanReceive planReceive = new PlanReceive();
					String fid = UUID.randomUUID().toString(); 
					planReceive.setFid(fid);
					planReceive.setPlanId(planBase.getFid());
					planReceive.setUserId(showUserId[i]);
					//关注人
					planReceive.setUserType(1);
					planReceiveDao.addPlanReceive(planReceive);
				}
			}
			// When the plan asks to be copied to the schedule, a ScheduleBase is written with the
			// plan's fid, title, creator and dates; ftype 2 is the fixed type that both save and
			// update use for these plan-derived entries.
			if(planBase.getToSchedule()){
				ScheduleBase scheduleBase = new ScheduleBase();
				scheduleBase.setFid(planBase.getFid());
				scheduleBase.setFname(planBase.getPlanTitle());
				// Plan content is converted from HTML to plain text before it becomes the schedule
				// memo.
				scheduleBase.setFmemo(CommonUtils.getHtmlToText(planBase.getPlanContent()));
				scheduleBase.setFtype(2);
				scheduleBase.setUserId(planBase.getCreateUserId());
				scheduleBase.setStartDate(planBase.getStartDate());
				scheduleBase.setEndDate(planBase.getEndDate());
				scheduleBase.setBuildDate(new Date());
				scheduleBase.setIsShared(false);
				scheduleBase.setHasAccessory(false);
				scheduleBase.setIsFinished(false);
				scheduleBase.setIsDel(false);
				scheduleDao.saveScheduleBase(scheduleBase);
			}
			
			// Commit happens only after every insert; the catch rolls back and rethrows, and
			// finally closes the session in either case.
			E3HibernateUtil.commitTransaction();
		}catch(Exception ex){
			E3HibernateUtil.rollbackTransaction();
			throw ex;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}	
	
	//更新计划
	public void updatePlan(PlanBase planBase)throws Exception{
		// Update replaces rather than diffs: receiver rows are deleted by plan id and rebuilt from
		// the current id strings, and the schedule entry is deleted and recreated, all within one
		// transaction.
		Session session = E3HibernateUtil.getTransactSession();
		PlanDao planDao = new PlanDao(session);
		PlanReceiveDao planReceiveDao = new PlanReceiveDao(session);
		ScheduleDao scheduleDao = new ScheduleDao(session);
		
		try{
			planDao.updatePlan(planBase);
			// Clearing the old rows first makes the stored receiver set match exactly the ids now
			// in receiveIds and showUserIds, so users dropped from the strings lose their rows.
			planReceiveDao.deletePlanReceiveByPlanId(planBase.getFid());
			//计划的执行人
			String[] receiveId = planBase.getReceiveIds().split(",");
			for(int i =0;i < receiveId.length;i++){
				if(StringUtils.isNotBlank(receiveId[i])){
					PlanReceive planReceive = new PlanReceive();
					String fid = UUID.randomUUID().toString(); 
					planReceive.setFid(fid);
					planReceive.setPlanId(planBase.getFid());
					planReceive.setUserId(receiveId[i]);
					//执行人
					planReceive.setUserType(0);
					planReceiveDao.addPlanReceive(planReceive);
				}
			}
			//计划的关注人
			String[] showUserId = planBase.getShowUserIds().split(",");
			for(int i =0;i < showUserId.length;i++){
				if(StringUtils.isNotBlank(showUserId[i])){
					PlanReceive planReceive = new PlanReceive();
					String fid = UUID.randomUUID().toString(); 
					planReceive.setFid(fid);
					planReceive.setPlanId(planBase.getFid());
					planReceive.setUserId(showUserId[i]);
					//关注人
					planReceive.setUserType(1);
					planReceiveDao.addPlanReceive(planReceive);
				}
			}
			
			//无论是否要同步到行程安排/更新操作可以删除原有行程同步
			scheduleDao.deleteScheduleBaseById(planBase.getFid());
			// Since the old entry was removed just above, switching toSchedule off leaves no
			// schedule entry, and switching it on writes a fresh one whose buildDate is the time
			// of this update.
			if(planBase.getToSchedule()){
				ScheduleBase scheduleBase = new ScheduleBase();
				scheduleBase.setFid(planBase.getFid());
				scheduleBase.setFname(planBase.getPlanTitle());
				scheduleBase.setFmemo(CommonUtils.getHtmlToText(planBase.getPlanContent()));
				scheduleBase.setFtype(2);
				scheduleBase.setUserId(planBase.getCreateUserId());
				scheduleBase.setStartDate(planBase.getStartDate());
				scheduleBase.setEndDate(planBase.getEndDate());
				scheduleBase.setBuildDate(new Date());
				scheduleBase.setIsShared(false);
				scheduleBase.setHasAccessory(false);
				scheduleBase.setIsFinished(false);
				scheduleBase.setIsDel(false);
				scheduleDao.saveScheduleBase(scheduleBase);
			}
			E3HibernateUtil.commitTransaction();
		}catch(Exception ex){
			E3HibernateUtil.rollbackTransaction();
			throw ex;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}	
	

	//根据条件获取计划列表
	public List<PlanBase> getPlanList(PlanBase planBase,String manager,String manageType,Integer startRow,Integer rowCount)throws Exception{
		// The filter and paging arguments go unchanged to PlanDao.getPlanList; this method only
		// owns the session.
		Session session = E3HibernateUtil.getSession();
		PlanDao planDao = new PlanDao(session);
		List<PlanBase> planList = null;
		try{
			planList = planDao.getPlanList(planBase, manager, manageType, startRow, rowCount);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return planList;
	}
	
	//根据条件获取计划列表计数
	public int getPlansCount(PlanBase planBase,String manager,String manageType)throws Exception{
		int count = 0;
		// Here the session is fetched inside try, so closeSession in finally also runs if
		// getSession itself throws.
		try{
			Session session = E3HibernateUtil.getSession();
			PlanDao planDao = new PlanDao(session);
			count = planDao.getPlansCount(planBase,manager,manageType);
		}catch(Exception ex){
			throw ex;
		}finally{
			E3HibernateUtil.closeSession();
		}		
		return count;
	}
	
	//根据条件获取个人计划
	public List<PlanBase> getPlanListForUser(PlanBase planBase,Integer startRow,Integer rowCount)throws Exception{
		Session session = E3HibernateUtil.getSession();
		PlanDao planDao = new PlanDao(session);
		List<PlanBase> planList = null;
		try{
			planList = planDao.getPlanListForUser(planBase, startRow, rowCount);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return planList;
	}
	
	//根据条件获取个人计划计数
	public int getPlanCountForUser(PlanBase planBase)throws Exception{
		Session session = E3HibernateUtil.getSession();
		PlanDao planDao = new PlanDao(session);
		try{
			// Returning from inside try still runs finally, so the session closes after the count
			// has been read.
			return planDao.getPlanCountForUser(planBase);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	//获取员工汇总情况
	public Map<String,Object> getPlanTotal(PlanBase planBase,boolean isSonUnit,Integer startRow,Integer rowCount)throws Exception{
		Session session = E3HibernateUtil.getSession();
		PlanDao planDao = new PlanDao(session);
		PlanSummaryDao planSummaryDao = new PlanSummaryDao(session);
		PlanReportDao planReportDao = new PlanReportDao(session);
		Map<String,Object> map = new HashMap<String,Object>();
		try{
			// Paging applies to the user list, not to a query. For example, startRow 20 and
			// rowCount 10 over 25 users give endRow 30, which is clamped to 25, so users 20 to 24
			// get statistics.
			Integer endRow = startRow + rowCount;
			// A blank createUnitId selects users of every unit in the HR cache; otherwise it
			// selects the given unit, plus its descendant units when isSonUnit is true.
			List<Bean> userList = new ArrayList<Bean>();
			//查询条件为一个部门id
			if(StringUtils.isNotBlank(planBase.getCreateUnitId())){
				userList = getTotalUser(planBase.getCreateUnitId(), isSonUnit);
			}else{//查询条件为所有部门
				userList = getTotalUser();
			}
			
			if(endRow > userList.size())
				endRow = userList.size();
			List<Bean> userBeans = new ArrayList<Bean>();
			// Only users inside the page are queried; if startRow is at or past the list size the
			// loop does nothing, and planTotal comes back empty while count still holds the full
			// total.
			for(int i=startRow;i<endRow;i++){
				Bean bean = userList.get(i);
				int planCount = 0;//计划数量
				int summaryCount = 0;//总结数量
				int reportCount = 0;//批阅次数
				int totalScore = 0;//评分总分
				int totalCount = 0;//评分次数
				int average = 0;//平均分
				//计划
				List<PlanBase> planBases = planDao.getPlanBases(planBase, bean);
				planCount = planBases.size();
				for(int n=0;n<planBases.size();n++){
					PlanBase planForSum = planBases.get(n);
					List<PlanSummary> planSummarys = planSummaryDao.getPlanSummaryByPlanId(planForSum.getFid());
					summaryCount += planSummarys.size();
					for(int k=0;k<planSummarys.size();k++){
						// A non-null report means the summary was reviewed; only reports that
						// carry a score add to totalScore and totalCount.
						PlanReport planReport = planReportDao.getAllSummaryReport(planForSum.getFid(),planSummarys.get(k).getFid());
						if(planReport != null){
							//该总结被评阅
							reportCount++;
							if(planReport.getScore() != null){
								//该评阅打分
								totalScore += planReport.getScore();
								totalCount++;
							}
						}
					}
				}
				if(totalCount != 0)
					average = (int)Math.round(totalScore*1.0/totalCount);
				// All statistics are stored as strings through setString; creatExcel reads them
				// back with String casts.
				bean.setString("planCount", String.valueOf(planCount));
				bean.setString("summaryCount", String.valueOf(summaryCount));
				bean.setString("reportCount", String.valueOf(reportCount));
				bean.setString("totalScore", String.valueOf(totalScore));
				bean.setString("totalCount", String.valueOf(totalCount));
				bean.setString("average", String.valueOf(average));
				userBeans.add(bean);
			}
			
			
			// count is the total number of users, not the page size, so callers can page;
			// planTotal holds only the current slice.
			map.put("count", userList.size());
			map.put("planTotal", userBeans);
			return map;		
		}catch(Exception ex){
			throw ex;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Builds one bean per user of every cached unit, declaring the ten fields the statistics
	 * methods and creatExcel read; only the unit and user fields are filled here. Row order
	 * follows the iteration order of the unit map's key set.
	 */
	private List<Bean> getTotalUser()throws Exception{
		List<Bean> userBeans = new ArrayList<Bean>();
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[]{"unitId","unitName","userId","userName","planCount","summaryCount","reportCount","totalScore","totalCount","average"});
		Map<String, HrUnit> unitMap = HrCache.getInstance().getUnitMap();
		Iterator<String> it = unitMap.keySet().iterator();
		while(it.hasNext()){
			HrUnit unit = unitMap.get(it.next());
			List<HrUser> userList = unit.getUsers();
			for(int i = 0;i < userList.size();i++){
				HrUser user = userList.get(i);
				Bean bean = beanWrapper.getBean("planTotal");
				bean.setString("unitId", unit.getFid());
				bean.setString("unitName", unit.getFname());
				bean.setString("userId", user.getFid());
				bean.setString("userName", user.getFname());
				userBeans.add(bean);
			}
		}
		return userBeans;
	}
	
	
	/**
	 * Lists the users of one unit from the HR cache, tagging each bean with that unit's id and
	 * name, then appends users of descendant units when isSonUnit is set.
	 */
	private List<Bean> getTotalUser(String unitId,boolean isSonUnit)throws Exception{
		List<Bean> userBeans = new ArrayList<Bean>();
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(new String[]{"unitId","unitName","userId","userName","planCount","summaryCount","reportCount","totalScore","totalCount","average"});
		HrUnit unit = HrCache.getInstance().getUnit(unitId);
		List<HrUser> userList = unit.getUsers();
		for(int i = 0;i < userList.size();i++){
			HrUser user = userList.get(i);
			Bean bean = beanWrapper.getBean("planTotal");
			bean.setString("unitId", unitId);
			bean.setString("unitName", unit.getFname());
			bean.setString("userId", user.getFid());
			bean.setString("userName", user.getFname());
			userBeans.add(bean);
		}
		if(isSonUnit){
			userBeans = addSubUnitUser(unit,userBeans,beanWrapper);
		}
		return userBeans;
	}
	
	/**
	 * Depth-first walk over getReportChildrenUnits: each child's users are appended, then its own
	 * children are visited before the next sibling. For A with children B (which has child C) and
	 * D, the order is B, C, D. The same list is mutated and returned at every level.
	 */
	private List<Bean> addSubUnitUser(HrUnit unit,List<Bean> userBeans,BeanWrapper beanWrapper)throws Exception{
		List<HrUnit> units = unit.getReportChildrenUnits();
		for(HrUnit hrUnit:units){
			List<HrUser> userList = hrUnit.getUsers();
			for(int i = 0;i < userList.size();i++){
				HrUser user = userList.get(i);
				Bean bean = beanWrapper.getBean("planTotal");
				bean.setString("unitId", hrUnit.getFid());
				bean.setString("unitName", hrUnit.getFname());
				bean.setString("userId", user.getFid());
				bean.setString("userName", user.getFname());
				userBeans.add(bean);
			}
			userBeans = addSubUnitUser(hrUnit,userBeans,beanWrapper);
		}
		return userBeans;
	}
	
	/**
	 * Computes the same per-user statistics as getPlanTotal for every selected user without
	 * paging, filling the beans in place; the result carries every field creatExcel reads.
	 */
	public List<Bean> getAllPlanTotal(PlanBase planBase,boolean isSonUnit)throws Exception{
		Session session = E3HibernateUtil.getSession();
		PlanDao planDao = new PlanDao(session);
		PlanSummaryDao planSummaryDao = new PlanSummaryDao(session);
		PlanReportDao planReportDao = new PlanReportDao(session);
		try{
			List<Bean> userList = new ArrayList<Bean>();
			//查询条件为一个部门id
			if(StringUtils.isNotBlank(planBase.getCreateUnitId())){
				userList = getTotalUser(planBase.getCreateUnitId(), isSonUnit);
			}else{//查询条件为所有部门
				userList = getTotalUser();
			}
			for(int i=0;i<userList.size();i++){
				Bean bean = userList.get(i);
				int planCount = 0;//计划数量
				int summaryCount = 0;//总结数量
				int reportCount = 0;//批阅次数
				int totalScore = 0;//评分总分
				int totalCount = 0;//评分次数
				int average = 0;//平均分
				//计划
				List<PlanBase> planBases = planDao.getPlanBases(planBase, bean);
				planCount = planBases.size();
				for(int n=0;n<planBases.size();n++){
					PlanBase planForSum = planBases.get(n);
					List<PlanSummary> planSummarys = planSummaryDao.getPlanSummaryByPlanId(planForSum.getFid());
					summaryCount += planSummarys.size();
					for(int k=0;k<planSummarys.size();k++){
						PlanReport planReport = planReportDao.getAllSummaryReport(planForSum.getFid(),planSummarys.get(k).getFid());
						if(planReport != null){
							//该总结被评阅
							reportCount++;
							if(planReport.getScore() != null){
								//该评阅打分
								totalScore += planReport.getScore();
								totalCount++;
							}
						}
					}
				}
				if(totalCount != 0)
					average = (int)Math.round(totalScore*1.0/totalCount);
				bean.setString("planCount", String.valueOf(planCount));
				bean.setString("summaryCount", String.valueOf(summaryCount));
				bean.setString("reportCount", String.valueOf(reportCount));
				bean.setString("totalScore", String.valueOf(totalScore));
				bean.setString("totalCount", String.valueOf(totalCount));
				bean.setString("average", String.valueOf(average));
			}
			return userList;		
		}catch(Exception ex){
			throw ex;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Writes a header row and one row per bean into a single sheet. The header order (index, unit,
	 * user, then the six statistics) must match the order in which each data row writes its cells.
	 */
	public HSSFWorkbook creatExcel(List<Bean> userBeans)throws Exception{
		HSSFWorkbook workbook = new HSSFWorkbook(); 
		HSSFSheet newSheet = workbook.createSheet("计划统计"); 
		
		HSSFCellStyle headCellStyle = workbook.createCellStyle();
        headCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        headCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        headCellStyle.setWrapText(true);
        //标题
        HSSFRow tRow = newSheet.createRow(0);
        HSSFCell inXhTitle = tRow.createCell(0);
        inXhTitle.setCellStyle(headCellStyle);
        inXhTitle.setCellValue("序号");
        
        HSSFCell inBmTitle = tRow.createCell(1);
        inBmTitle.setCellStyle(headCellStyle);
        inBmTitle.setCellValue("部门");
        
        HSSFCell inYhTitle = tRow.createCell(2);
        inYhTitle.setCellStyle(headCellStyle);
        inYhTitle.setCellValue("用户");
        
        HSSFCell inJhtjTitle = tRow.createCell(3);
        inJhtjTitle.setCellStyle(headCellStyle);
        inJhtjTitle.setCellValue("计划提交次数");
        
        HSSFCell inZjtjTitle = tRow.createCell(4);
        inZjtjTitle.setCellStyle(headCellStyle);
        inZjtjTitle.setCellValue("总结次数");
        
        HSSFCell inPytjTitle = tRow.createCell(5);
        inPytjTitle.setCellStyle(headCellStyle);
        inPytjTitle.setCellValue("批阅次数");
        
        HSSFCell inZftjTitle = tRow.createCell(6);
        inZftjTitle.setCellStyle(headCellStyle);
        inZftjTitle.setCellValue("总分");
        
        HSSFCell inPfcsTitle = tRow.createCell(7);
        inPfcsTitle.setCellStyle(headCellStyle);
        inPfcsTitle.setCellValue("评分次数");
        
        HSSFCell inPjfTitle = tRow.createCell(8);
        inPjfTitle.setCellStyle(headCellStyle);
        inPjfTitle.setCellValue("平均分");
        
        //Content
        HSSFCellStyle contentCellStyle = workbook.createCellStyle();
        contentCellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        contentCellStyle.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        contentCellStyle.setWrapText(true);
        for(int n=0;n<userBeans.size();n++){
        	Bean bean = userBeans.get(n);
        	 // Data rows start at 1 because row 0 holds the headers, and the index column is
        	 // 1-based: the bean at n=0 lands in row 1 with index "1".
        	 HSSFRow contentRow = newSheet.createRow(n + 1);
        	 //序号
        	 HSSFCell idx = contentRow.createCell(0);
        	 idx.setCellStyle(headCellStyle);
        	 idx.setCellValue(String.valueOf(n+1));
        	 
        	 HSSFCell unit = contentRow.createCell(1);
        	 unit.setCellStyle(headCellStyle);
        	 unit.setCellValue((String)bean.get("unitName"));
        	 
        	 HSSFCell user = contentRow.createCell(2);
        	 user.setCellStyle(headCellStyle);
        	 user.setCellValue((String)bean.get("userName"));
        	 
        	 HSSFCell planCount = contentRow.createCell(3);
        	 planCount.setCellStyle(headCellStyle);
        	 // The beans hold strings, so every statistic is written as a text cell rather than a
        	 // numeric one.
        	 planCount.setCellValue((String)bean.get("planCount"));
        	 
        	 HSSFCell summaryCount = contentRow.createCell(4);
        	 summaryCount.setCellStyle(headCellStyle);
        	 summaryCount.setCellValue((String)bean.get("summaryCount"));
        	 
        	 HSSFCell reportCount = contentRow.createCell(5);
        	 reportCount.setCellStyle(headCellStyle);
        	 reportCount.setCellValue((String)bean.get("reportCount"));
        	 
        	 HSSFCell totalScore = contentRow.createCell(6);
        	 totalScore.setCellStyle(headCellStyle);
        	 totalScore.setCellValue((String)bean.get("totalScore"));
        	 
        	 HSSFCell totalCount = contentRow.createCell(7);
        	 totalCount.setCellStyle(headCellStyle);
        	 totalCount.setCellValue((String)bean.get("totalCount"));
        	 
        	 HSSFCell average = contentRow.createCell(8);
        	 average.setCellStyle(headCellStyle);
        	 average.setCellValue((String)bean.get("average"));
        }
		return workbook;
	}
	
	public int getPlanByProjType(String ProjType) throws Exception{
		try{
		    // Returns PlanDao's integer for the given project type; the session is acquired inside
		    // try, so finally always closes it.
		    Session session = E3HibernateUtil.getSession();
		    PlanDao planDao = new PlanDao(session);
		    return planDao.getPlanByProjType(ProjType);
		}catch(Exception ex){
		    throw ex;
		}finally{
		    E3HibernateUtil.closeSession();
		}
	}

}
