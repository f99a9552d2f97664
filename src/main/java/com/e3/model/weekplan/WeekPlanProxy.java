/*
 * Builds notification messages for week-plan submissions, summaries and replies, and wraps
 * WeekPlanDao reads and writes in Hibernate sessions. Most read methods open a session from
 * E3HibernateUtil, delegate to a new WeekPlanDao and close the session in finally. Every write
 * method takes a transactional session, commits on success, and on any exception rolls back and
 * rethrows. The message methods fill an AttentionBase (random UUID id, current time, receiver,
 * sender, memo, type code, related plan fid) and pass it to AttentionProxy. reportWeekPlan sets
 * ftype 4, which sendAttention tests to pick summary wording, and confirmWeekPlan moves ftype to 3
 * or 0 and, on a pass, writes schedule entries for the plan's route lines.
 */
package com.e3.model.weekplan;

import com.e3.Constants;
import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrProxy;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.ScheduleBase;
import com.e3.orm.e3.WeekPlanBase;
import com.e3.orm.e3.WeekPlanList;
import com.e3.orm.e3.WeekPlanOption;
import com.e3.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

/**
 * Extends E3CommonDao for its save/update helpers that take the caller's session, so several
 * writes in one method share a single transaction and commit or roll back together.
 */
public class WeekPlanProxy extends E3CommonDao {
	/**
	 * 计划总结回复消息
	 * @param weekPlanBase
	 * @param userId
	 * @throws Exception 
	 */
	public void replySendAttention(WeekPlanBase weekPlanBase, String userId)throws Exception{
		// The receiver is the plan owner and the sender is the replying user, whose display name
		// is read from HrCache to build the memo.
		AttentionProxy attentionProxy = new AttentionProxy();
		AttentionBase attention = new AttentionBase();
		attention.setFid(UUID.randomUUID().toString());
		attention.setSenddate(new Date());
		attention.setUserid(weekPlanBase.getUserId());
		attention.setSenderid(userId);
		String memo="";
		// A blank or null summary answer selects the fixed "no opinion" wording; otherwise the
		// answer is appended to the memo as it stands.
		if(StringUtils.isBlank(weekPlanBase.getSummaryAnswer())){
			memo = HrCache.getInstance().getUser(userId).getFname()+"批复了您提交的计划总结，无批复意见！";
		}else{
			memo = HrCache.getInstance().getUser(userId).getFname()+"批复了您提交的计划总结，批复意见为："+weekPlanBase.getSummaryAnswer();
		}
		
		attention.setMemo(memo);
		// Content keeps the raw answer, which may be blank, while the memo carries the readable
		// sentence.
		attention.setContent(weekPlanBase.getSummaryAnswer());
		attention.setMessagetype("28");//填写资标中“计划总结评语”具体代码对应
		attention.setTitle("计划总结");
		attention.setRelativeId(weekPlanBase.getFid());
		String url = "";//暂时可以为空
		attention.setUrl(url);
		attentionProxy.sendAttention(attention);
	}
	
	/**
	 * 根据weekPlanBase的情况发送消息
	 * ftype=4时为计划总结消息
	 * else 计划消息
	 * @param weekPlanBase
	 * @throws Exception
	 */
	public void sendAttention(WeekPlanBase weekPlanBase)throws Exception{
		AttentionProxy attentionProxy = new AttentionProxy();
		List<AttentionBase> attentions = new ArrayList<AttentionBase>();
		// StringUtils.split drops empty tokens, so a reporteder value of "u1,,u2" yields two
		// receivers and one message each.
		String[] userId = StringUtils.split(weekPlanBase.getReporteder(),",");
		AttentionBase attention = null;
		for(int i=0;i<userId.length;i++){
			//info信息接收者
			 attention = new AttentionBase();
			attention.setFid(UUID.randomUUID().toString());
			attention.setSenddate(new Date());
			attention.setUserid(userId[i]);
			// Each message in the batch has the plan owner as sender and one listed reporteder as
			// receiver.
			attention.setSenderid(weekPlanBase.getUserId());
			String memo = "";
			// ftype 4 is the value reportWeekPlan writes, so a submitted summary gets summary
			// wording and type 27, and any other ftype gets the plan-approval wording and type 9.
			if(4==weekPlanBase.getFtype()){
				if(StringUtils.isBlank(weekPlanBase.getSummaryMemo())){
					memo = HrCache.getInstance().getUser(weekPlanBase.getUserId()).getFname()+"向您提交了计划总结，工作感想结及建议";
				}else{
					// The summary memo is passed through CommonUtils.getHtmlToText before being
					// appended, while the content field at the end of the loop keeps the original
					// HTML.
					memo = HrCache.getInstance().getUser(weekPlanBase.getUserId()).getFname()+"向您提交了计划总结，工作感想及建议为："+CommonUtils.getHtmlToText(weekPlanBase.getSummaryMemo());
				}
				attention.setTitle("计划总结");
				attention.setMessagetype("27");//填写资标中“计划总结”具体代码对应
			}else{
				//设置发送内容
				memo = HrCache.getInstance().getUser(weekPlanBase.getUserId()).getFname()+"向您提交了计划，请您进行批复！";
				attention.setTitle("周计划");
				attention.setMessagetype("9");//填写资标中“计划”具体代码对应
			}
			attention.setMemo(memo);
			attention.setContent(weekPlanBase.getSummaryMemo());
			attention.setRelativeId(weekPlanBase.getFid());
			String url = "";//暂时可以为空
			attention.setUrl(url);
			attentions.add(attention);
		}
		
		// Messages are collected during the loop and handed over in one batch call after it ends.
		attentionProxy.sendAttention(attentions);
	}
	
	/**
	 * 计划批复回复消息
	 * @param weekPlanOption
	 * @param userId
	 * @throws Exception 
	 */
	public void replySendAttention(WeekPlanOption weekPlanOption, String userId) throws Exception{
		AttentionProxy attentionProxy = new AttentionProxy();
		// The plan is loaded only to find its owner, who receives the message, and its fid, which
		// becomes the related id.
		WeekPlanBase weekPlanBase = getWeekPlanBaseById(weekPlanOption.getPlanId());
		//info评语发送给资标中所需的“周计划”，所填写字段再此做处理
		AttentionBase attention = new AttentionBase();
		attention.setFid(UUID.randomUUID().toString());
		attention.setSenddate(new Date());
		//信息接收者
		attention.setUserid(weekPlanBase.getUserId());
		//信息发送者
		attention.setSenderid(userId);
		String memo="";
		// Same blank/non-blank split as the summary reply, but the feedback text is converted from
		// HTML to text before it is appended.
		if(StringUtils.isBlank(weekPlanOption.getAppraiseMemo())){
			memo = HrCache.getInstance().getUser(userId).getFname()+"反馈了您提交的计划，无反馈意见";
		}else{
			memo = HrCache.getInstance().getUser(userId).getFname()+"反馈了您提交的计划，反馈意见为："+CommonUtils.getHtmlToText(weekPlanOption.getAppraiseMemo());
		}
		attention.setMemo(memo);
		attention.setContent(weekPlanOption.getAppraiseMemo());
		attention.setMessagetype("26");//填写资标中“工作计划评语”具体代码对应
		attention.setTitle("工作计划");
		attention.setRelativeId(weekPlanBase.getFid());
		String url = "";//暂时可以为空
		attention.setIsSendSms(false);//计划的评语不发送短信
		attention.setUrl(url);
		attentionProxy.sendAttention(attention);
	}
	/**
	 * 计划确认回复消息
	 * @param planId
	 * @param content
	 * @param userId
	 * @param confirmType
	 * @throws Exception 
	 */
	public void replySendAttention(String planId,String content, String userId,String confirmType) throws Exception{
		AttentionProxy attentionProxy = new AttentionProxy();
		// Used after a confirmation; the plan is loaded to address the message to its owner.
		WeekPlanBase weekPlanBase = getWeekPlanBaseById(planId);
		//info评语发送给资标中所需的“周计划”，所填写字段再此做处理
		AttentionBase attention = new AttentionBase();
		attention.setFid(UUID.randomUUID().toString());
		attention.setSenddate(new Date());
		//信息接收者
		attention.setUserid(weekPlanBase.getUserId());
		//信息发送者
		attention.setSenderid(userId);
		String memo="";
		// Uses the approval wording, and the text is converted from HTML only for the memo;
		// content keeps the raw value.
		if(StringUtils.isBlank(content)){
			memo = HrCache.getInstance().getUser(userId).getFname()+"批复了您提交的计划，无批复意见";
		}else{
			memo = HrCache.getInstance().getUser(userId).getFname()+"批复了您提交的计划，批复意见为："+CommonUtils.getHtmlToText(content);
		}
		attention.setMemo(memo);
		attention.setContent(content);
		attention.setMessagetype("10");//填写资标中“工作计划评语”具体代码对应
		attention.setTitle("工作计划");
		attention.setRelativeId(weekPlanBase.getFid());
		String url = "";//暂时可以为空
		attention.setUrl(url);
		attentionProxy.sendAttention(attention);
	}
	
	/**
	 * 查询个人周计划的路线计划
	 * @param planId
	 * @return
	 * @throws Exception
	 */
	public List<WeekPlanList> searchMyWeekPlanList(String planId)throws Exception{
		Session session = E3HibernateUtil.getSession();
		WeekPlanDao dao = new WeekPlanDao(session);
		// Returning inside try still runs finally, so the session is closed whether the DAO
		// returns or throws; the other read wrappers below follow the same pattern.
		try{
			return dao.searchMyWeekPlanList(planId);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 回复我的周计划的路线计划
	 * @param planId
	 * @return
	 * @throws Exception
	 */
	public List<WeekPlanList> searchMyReplyWeekPlanList(String planId)throws Exception{
		Session session = E3HibernateUtil.getSession();
		WeekPlanDao dao = new WeekPlanDao(session);
		try{
			return dao.searchMyReplyWeekPlanList(planId);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}	
	
	/**
	 * 查询个人周计划的全部计划
	 * @param planId
	 * @return
	 * @throws Exception
	 */
	public List<WeekPlanList> searchMyWeekPlanAllList(String planId)throws Exception{
		Session session = E3HibernateUtil.getSession();
		WeekPlanDao dao = new WeekPlanDao(session);
		try{
			return dao.searchMyWeekPlanAllList(planId);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 查询本人的周计划（负责人为本部门）
	 * @param unitId
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<WeekPlanBase> searchMyWeekPlanBase(String unitId,String userId)throws Exception{
		// Passes null for both dates, so any date limit depends on how the DAO treats null bounds.
		return searchWeekPlanBase(unitId, userId, null, null);
	}
	
	/**
	 * 查询下属单位的扩展周计划
	 * @param unitId
	 * @param userId
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws Exception
	 */
	public List<WeekPlanBase> searchWeekPlanBase(String unitId,String userId,String startDate,String endDate)throws Exception{
		Session session = E3HibernateUtil.getSession();
		WeekPlanDao dao = new WeekPlanDao(session);
		try{
			return dao.searchWeekPlanBase(unitId, userId, startDate, endDate);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 查询下属单位的扩展周计划
	 * @param userId
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws Exception
	 */
	public List<WeekPlanBase> searchWeekPlanBase(String userId,String startDate,String endDate)throws Exception{
		// Resolves the user's units through HrProxy and HrCache before any plan query is made.
		HrProxy hrProxy = new HrProxy();
		List<HrUnit> units = new ArrayList<HrUnit>();
		try{
			List<HrUnitUser> unitUsers = hrProxy.getHrUnitUserByUserId(userId);
			for(HrUnitUser unitUser:unitUsers){
				HrUnit unit = HrCache.getInstance().getUnit(unitUser.getUnitId());
				units.add(unit);
			}
			
			// A user with no unit records gets an empty list, and no Hibernate session is opened.
			if(units.size()<=0){
				return new ArrayList<WeekPlanBase>();
			}
		}catch(Exception e){
			throw e;
		}
		Session session = E3HibernateUtil.getSession();
		WeekPlanDao dao = new WeekPlanDao(session);
		try{
			// Only the first unit is used, in the order getHrUnitUserByUserId returned them; a
			// user in several units is queried under that one unit.
			return dao.searchWeekPlanBase(units.get(0).getFid(), userId, startDate, endDate);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 查询下属单位的计划批复周计划
	 * @param userId
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws Exception
	 */
	public List<WeekPlanBase> searchPassWeekPlanBase(String userId,String startDate,String endDate)throws Exception{
		HrProxy hrProxy = new HrProxy();
		List<HrUnit> units = new ArrayList<HrUnit>();
		try{
			// Same unit lookup as the extended search; only the DAO query at the end differs.
			List<HrUnitUser> unitUsers = hrProxy.getHrUnitUserByUserId(userId);
			for(HrUnitUser unitUser:unitUsers){
				HrUnit unit = HrCache.getInstance().getUnit(unitUser.getUnitId());
				units.add(unit);
			}
			
			if(units.size()<=0){
				return new ArrayList<WeekPlanBase>();
			}
		}catch(Exception e){
			throw e;
		}
		Session session = E3HibernateUtil.getSession();
		WeekPlanDao dao = new WeekPlanDao(session);
		try{
			// As above, only the first resolved unit's fid is passed to the DAO.
			return dao.searchPassWeekPlanBase(units.get(0).getFid(), userId, startDate, endDate);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 查询我的周计划反馈记录
	 * @param planId
	 * @return
	 * @throws Exception
	 */
	public List<WeekPlanOption> searchWeekPlanFeedBack(String planId)throws Exception{
		Session session = E3HibernateUtil.getSession();
		WeekPlanDao dao = new WeekPlanDao(session);
		try{
			// Appraise type 1 is the value confirmWeekPlan stores with a reviewer's comment, so
			// this returns those comments for the plan.
			return dao.searchWeekPlanOption(planId, 1);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 查询我协助的周计划消息
	 * @param userId
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws Exception
	 */
	public List<WeekPlanList> searchMyHelpWeekPlan(String userId,String startDate,String endDate)throws Exception{
		Session session = E3HibernateUtil.getSession();
		WeekPlanDao dao = new WeekPlanDao(session);
		try{
			return dao.searchMyHelpWeekPlan(userId, startDate, endDate);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 保存或发送周计划
	 * @param weekPlanBase
	 * @param weekPlanList
	 */
	public void saveOrSendWeekPlan(WeekPlanBase weekPlanBase,List<WeekPlanList> weekPlanList)throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		WeekPlanDao weekPlanDao = new WeekPlanDao(session);
		// Deleting the old route lines and saving the new ones share one transaction, so a failure
		// part-way leaves the previous lines in place after rollback.
		try{
			//先清空周计划路线
			weekPlanDao.deleteWeekPlanList(weekPlanBase.getFid());
			//保存或更新周计划基本记录
			saveOrUpdateObjectForTranscation(weekPlanBase, session);
			//保存周计划的路线记录
			for(WeekPlanList weekPlan : weekPlanList){
				// Every passed line is saved as a new object after the old lines were cleared, so
				// the list fully replaces the plan's previous route.
				saveObjectForTranscation(weekPlan, session);
			}
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 计划过程管理
	 * @param weekPlanList
	 * @throws Exception
	 */
	public void updateProcess(WeekPlanList weekPlanList)throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		WeekPlanDao dao = new WeekPlanDao(session);
		// The changed line is updated in this session before the plan-level finish check runs.
		try{
			//先保存计划路线
			updateObjectForTranscation(weekPlanList, session);
			//如果计划已完成，检查周计划路线是否都完成，都完成则周计划设置为完成
			WeekPlanBase weekPlan = (WeekPlanBase) dao.getObjectById(WeekPlanBase.class, weekPlanList.getPlanId());
			// A finished line marks the plan finished only when searchNoOverPlan finds nothing;
			// for example, with three lines of which two are done, finishing the third leaves an
			// empty result and sets isFinished true.
			if(weekPlanList.getHasFinish()){
				List<WeekPlanList> weekPlanLists = dao.searchNoOverPlan(weekPlanList.getPlanId());
				if(weekPlanLists==null||weekPlanLists.size()<=0){
					weekPlan.setIsFinished(true);
				}
			}else{
				//如果有计划未完成，则判断周计划为未完成
				weekPlan.setIsFinished(false);
			}
			// The plan is written back even when its flag did not change.
			updateObjectForTranscation(weekPlan, session);
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 提交周计划的工作感想
	 * @param weekPlanList
	 * @param weekPlanBase
	 * @throws Exception
	 */
	public void reportWeekPlan(List<WeekPlanList> weekPlanList,WeekPlanBase weekPlanBase)throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		try{
			// Each route line is updated with the user's remarks before the plan itself is
			// touched.
			for(WeekPlanList weekPlan:weekPlanList){
				updateObjectForTranscation(weekPlan, session);
			}
			// ftype 4 makes a later sendAttention call on this plan produce summary wording and
			// message type 27.
			weekPlanBase.setFtype(4);
			updateObjectForTranscation(weekPlanBase, session);
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 查询提交给我的周计划
	 * @param unitId
	 * @param userId
	 * @param ftype
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws Exception
	 */
	public List<WeekPlanBase> searchReportToMeWeekPlan(String unitId,String userId,String ftype,String startDate,String endDate)throws Exception{
		Session session = E3HibernateUtil.getSession();
		WeekPlanDao dao = new WeekPlanDao(session);
		try{
			return dao.searchReportToMeWeekPlan(unitId, userId, ftype, startDate, endDate);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * @param planId
	 * @param item
	 * @param content
	 * @param userId
	 * @param confirmType 1为计划通过  其他为需要调整
	 * @throws Exception
	 */
	public void confirmWeekPlan(String planId, String item, String content,
			String userId,String confirmType)throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		WeekPlanDao dao = new WeekPlanDao(session);
		// item is a comma-separated list of route-line ids; a null item gives a null array, which
		// the pass loop checks for.
		String[] itemIds = StringUtils.split(item,",");
		try{
			E3HibernateUtil.beginTransaction();
			//先保存评语内容
			if(StringUtils.isNotBlank(content)){
				// A comment record is stored only when content is not blank, with appraise type 1
				// so searchWeekPlanFeedBack can list it.
				WeekPlanOption weekPlanOption = new WeekPlanOption();
				weekPlanOption.setFid(UUID.randomUUID().toString());
				weekPlanOption.setAppraiseDate(new Date());
				weekPlanOption.setAppraiseMemo(content);
				weekPlanOption.setAppraiserId(userId);
				weekPlanOption.setAppraiseType(1);
				weekPlanOption.setPlanId(planId);
				saveObjectForTranscation(weekPlanOption, session);
			}
			//保存计划的确认状态
			WeekPlanBase weekPlanBase = (WeekPlanBase) dao.getObjectById(WeekPlanBase.class, planId);
			// The comparison ignores case and is null-tolerant: "1" leads to ftype 3 and the
			// pass/schedule steps, and any other value, including null, leads to ftype 0.
			if(StringUtils.equalsIgnoreCase("1",confirmType)){
				weekPlanBase.setFtype(3);
				//所有计划设置成不通过的状态
				dao.updateWeekPlanListNoPass(planId);
				//将选择通过的计划逐个设置成通过
				if(itemIds!=null){
					// Every line is first reset to not passed, then only the chosen ids are set to
					// passed; with lines A, B, C and item "A,C", B ends up not passed.
					for(String fid:itemIds){
						WeekPlanList weekPlan = (WeekPlanList) dao.getObjectById(WeekPlanList.class, fid);
						weekPlan.setIsPass(true);
						updateObjectForTranscation(weekPlan, session);
					}
				}
				
				//同步日程
				List<WeekPlanList> weekPlanList= dao.searchMyWeekPlanList(planId);
				// Schedule entries are created for each line returned by searchMyWeekPlanList for
				// this plan, in the same transaction as the confirmation.
				for(WeekPlanList weekPlan:weekPlanList ){
					//今天的计划
					Date  startDate= weekPlan.getStartDate(); 
					// The start time is moved to 08:00:00 and the end time to 18:00:00 through the
					// deprecated Date setters, which use the local time zone.
					startDate.setHours(8);
					startDate.setMinutes(0);
					startDate.setSeconds(0);
		        	
		        	Date endDate = weekPlan.getEndDate();
		        	endDate.setHours(18);
		        	endDate.setMinutes(0);
		        	endDate.setSeconds(0);
		        	
		        	// Line breaks stored as "<br/>" become CRLF followed by a space in the
		        	// schedule text.
		        	String strContent = weekPlan.getWorkContent().replaceAll("<br/>", "\r\n ");
		        	// The owner's entry uses kind 2; the co-worker copies below use kind 6 with
		        	// the same text and times.
		        	ScheduleBase scheduleBase = new ScheduleBase(UUID.randomUUID().toString(), 
		        												 "今日计划",
		        												 strContent,
		        												 2,
		        												 weekPlanBase.getUserId(),
		        												 weekPlan.getStartDate(),
		        												 endDate,
		        												 new Date(),
		        												 null,
		        												 null,
		        												 false,false,false,false);
		        	saveObjectForTranscation(scheduleBase, session);
		        	
		        	// ministrantIds is a comma-separated user list; each listed user gets a
		        	// separate schedule entry.
		        	if(StringUtils.isNotBlank(weekPlan.getMinistrantIds())){
		        		String[] coordids = StringUtils.split(weekPlan.getMinistrantIds(), ",");
		        		for(String cid:coordids){
		        			ScheduleBase coordSB = new ScheduleBase(UUID.randomUUID().toString(),
		        													"协作日程",
		        													strContent,
		        													6,
		        													cid,
		        													weekPlan.getStartDate(),
		        													endDate,
		        													new Date(),
		        													null,
		        													null,
		        													false,false,false,false);
		        			saveObjectForTranscation(coordSB, session);
		        		}
		        	}
				}
			}else{
				// Any confirmType other than "1" sets ftype 0 and leaves line pass flags and
				// schedules unchanged.
				weekPlanBase.setFtype(0);
			}
			// The plan is saved in both branches, inside the same transaction as the comment, pass
			// flags and schedules.
			updateObjectForTranscation(weekPlanBase, session);
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 按机构查询人员的周计划属性
	 * @param unitIds
	 * @param type
	 * @return
	 * @throws Exception
	 */
	public List<HrUser> weekPlanCollectByUnit(List<String> unitIds,int type)throws Exception{
		List<HrUser> users = new ArrayList<HrUser>();
		Session session = E3HibernateUtil.getSession();
		WeekPlanDao dao = new WeekPlanDao(session);
		try{
			for(String unitId:unitIds){
				// type chooses which DAO collection runs for every unit: 1, 2 or 3; any other
				// value adds nothing and returns an empty list.
				if(type==1){
					// Results from each unit are appended without removing duplicates, so a user
					// returned for two units appears twice.
					users.addAll(dao.weekPlanRoutineCollect(unitId));
				}else if(type==2){
					users.addAll(dao.weekPlanOverdueCollect(unitId));
				}else if(type==3){
					users.addAll(dao.weekPlanNoSendCollect(unitId));
				}
			}
			return users;
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 个人周计划路线查询
	 * @param userId
	 * @param date
	 * @throws Exception
	 */
	public List<WeekPlanList> getWeekPlanList(String userId,Date date)throws Exception{
		Session session = E3HibernateUtil.getSession();
		WeekPlanDao dao = new WeekPlanDao(session);
		// Both bounds are formatted with Constants.simpleDateFormate[0], covering the first
		// through last day of the week that contains date.
		String startDate = CommonUtils.format(CommonUtils.getFirstDayOfWeek(date), Constants.simpleDateFormate[0]);
		String endDate = CommonUtils.format(CommonUtils.getLastDayOfWeek(date), Constants.simpleDateFormate[0]);
		try{
			return dao.searchWeekPlanList(userId, startDate, endDate);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 根据fid获取周计划basebean
	 * @param fid
	 * @return
	 * @throws Exception 
	 */
	public WeekPlanBase getWeekPlanBaseById(String fid) throws Exception{
		Session session = E3HibernateUtil.getSession();
		WeekPlanDao dao = new WeekPlanDao(session);
		// Used by the reply methods to find a plan's owner and fid.
		return (WeekPlanBase) dao.getObjectById(WeekPlanBase.class, fid);
	}
	
	/**
	 * 删除周计划路线 
	 * @param listId
	 * @throws Exception
	 */
	public void deleteWeekPlanList(String listId)throws Exception{
		Session session = E3HibernateUtil.getTransactSession();
		WeekPlanDao dao = new WeekPlanDao(session);
		try{
			// Removes a single route line by its own id in its own transaction, unlike
			// saveOrSendWeekPlan, which clears every line of a plan.
			dao.deleteWeekPlanListById(listId);
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
}
