/*
 * Gathers the per-user counts shown on the mobile desktop. Each method creates its own DAO or
 * proxy per call, and no state is kept between calls. Every counting method catches and logs its
 * exceptions and falls back to 0, and gethrUserExt falls back to null, so callers never see a
 * failure. The Hibernate-backed methods open a session from E3HibernateUtil and close it in
 * finally.
 */
package com.e3.mobile.actions.account;

import com.e3.db.E3HibernateUtil;
import com.e3.model.ebb.EbbDao;
import com.e3.model.inmail.InMailProxy;
import com.e3.model.knowledge.KnowledgeProxy;
import com.e3.model.mail.MailProxy;
import com.e3.model.meet.MeetProxy;
import com.e3.model.schedule.ScheduleProxy;
import com.e3.model.userset.UserSetProxy;
import com.e3.model.workflow.WorkflowDao;
import com.e3.orm.e3.HrUserExt;
import com.e3.orm.e3.ScheduleBase;
import com.e3.utils.CommonUtils;
import com.e3.utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class LayoutWorkProxy {	
	private static final Log log = LogFactory.getLog(LayoutWorkProxy.class);
	public LayoutWorkProxy(){		
	}
	
   /**
    * 获取待办工作流工作数量
    */
   public int getWorkflow(String userId){
	   
	   int count = 0;
	   // The session is closed in finally, which also runs after the early return in the catch.
	   Session session = E3HibernateUtil.getSession();
		try {
			 //workflow
		  WorkflowDao dao = new WorkflowDao(session);
		  count = dao.searchTaskWorkflowCount(userId);
		}catch(Exception e){
			e.printStackTrace(LogUtil.getErrorStream(log));
			return count;
		}finally{
			E3HibernateUtil.closeSession();
		}
	   return count;
   }
	   
   /**
    * 获取知识库推荐文章数量
    */
   public int getKnowledge(String userId){
	   int count = 0;
	   KnowledgeProxy proxy = new KnowledgeProxy();
	   try{
		   
	   count = proxy.getRecommenedArticlesCount(null, userId, null);
	} catch (Exception e) {
		e.printStackTrace(LogUtil.getErrorStream(log));
	}
	return count;
   }
   
   /**
    * 获取当天日程安排数量
    */
   public int getSchedule(String userId){
		ScheduleProxy scheduleProxy = new ScheduleProxy();
		SimpleDateFormat comparedDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Today's date in yyyy-MM-dd form is passed as both range ends, so only today's schedules
		// are counted. On error the list stays empty, giving 0.
		String todayDateStr = comparedDateFormat.format(new Date());
		List<ScheduleBase> scheduleList = new ArrayList<ScheduleBase>();
		try {
			scheduleList = scheduleProxy.getScheduleBaseList(userId, null,
					todayDateStr, todayDateStr, true);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}	
	   return scheduleList.size();
   }
   
   /**
    * 获取未读内部邮件数量
    */
   public int getMail(String userId){
	   int count = 0;
	   InMailProxy inmailProxy = new InMailProxy();
	   new MailProxy();
	   try {
		   // Only the unread internal-mail count is returned.
		   int inmailcount = inmailProxy.getInMailNotReadInVolverCount(userId, null, null, null);
		   count = inmailcount;
	   } catch (Exception e1) {
		   e1.printStackTrace(LogUtil.getErrorStream(log));
	   }
	   return count;
   }
   
   /**
    * 获取会议工作数量
    */
   public int getMeet(String userId){
	   int resultCounts = 0;
		try{
			MeetProxy proxy = new MeetProxy();
			// Formats today as dd.MM.yyyy, unlike getSchedule's yyyy-MM-dd, and counts the size of
			// the returned list.
			resultCounts = proxy.getMyNoAgreeMeetBase(userId, null, CommonUtils.format(new Date(), "dd.MM.yyyy"), null).size();
		}catch(Exception e){
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return resultCounts;
   }
   
   /**
    * 获取新闻公告工作
    */
   public int getEbb(String userId){   
	   int count = 0;
	   Session session = E3HibernateUtil.getSession();
		try {
			//ebb
			EbbDao ebbDao = new EbbDao(session);
			// Counts by loading the unread bulletin list and taking its size; the session is
			// closed in finally, as in getWorkflow.
			count = ebbDao.findHasnotReadEbbs(userId).size();
			
		}catch(Exception e){
			e.printStackTrace(LogUtil.getErrorStream(log));
			return count;
		}finally{
			E3HibernateUtil.closeSession();
		}
	   return count;
   }
 
   /**
    * 获取签名与头像的URL
    */
   public HrUserExt gethrUserExt(String userId){
	   HrUserExt hrUserExt = null;
	   UserSetProxy userSetProxy = new UserSetProxy(); 
	       try {
			hrUserExt = userSetProxy.getHrUserExtById(userId);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		// Returns null when the lookup throws, otherwise whatever getHrUserExtById returns;
		// selfWork replaces null with an empty object.
		return hrUserExt;
	   
   }
}
