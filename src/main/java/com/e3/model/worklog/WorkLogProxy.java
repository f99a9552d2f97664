/*
 * Wraps WorkLogDao and E3CommonDao calls for work logs, their shares and replies, and turns log
 * lists into a highlight-date string or an Excel sheet. Most read methods open a session with
 * E3HibernateUtil.getSession, pass it to a new WorkLogDao, and close it in a finally block so the
 * session is released whether the query returns or throws. The save, update and delete methods use
 * getTransactSession instead, commit after all their writes, and on any exception roll back and
 * rethrow, so shares and the base log are stored together or not at all. The class has no fields,
 * so calls share no state beyond what E3HibernateUtil holds.
 */
package com.e3.model.worklog;

import com.e3.Constants;
import com.e3.db.CommonDao;
import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.WorkLogBase;
import com.e3.orm.e3.WorkLogReply;
import com.e3.orm.e3.WorkLogShare;
import com.e3.utils.CommonUtils;
import com.e3.utils.ExcelUtil;
import com.e3.utils.SysUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.hibernate.Session;

public class WorkLogProxy {

	/**
	 * Any positive count from the DAO gives true and zero gives false; the session is closed in
	 * finally before the answer reaches the caller.
	 */
	public boolean workLogExist(String userId, String logDate)
	{
		Session session = E3HibernateUtil.getSession();
		try{
		WorkLogDao wld = new WorkLogDao(session);
		if(wld.workLogExist(userId, logDate)>0){
			return true;
		}
		else{
			return false;
		}
		}
		finally{
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Every share row and then the base log are saved through the same transactional session, so a
	 * failure on any row rolls back all of them before the exception is rethrown; an empty share
	 * list saves only the base log.
	 */
	public void saveWorkLog(WorkLogBase workLogBase, List<WorkLogShare> logShares) throws Exception
	{
		Session session = E3HibernateUtil.getTransactSession();
		try{
			E3CommonDao dao = new E3CommonDao();
			
	        for(WorkLogShare workLogShare : logShares){
	            dao.saveObjectForTranscation(workLogShare, session);
	        }

			dao.saveObjectForTranscation(workLogBase, session);
			
			E3HibernateUtil.commitTransaction();
		}
		catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}
		finally{
			E3HibernateUtil.closeSession();
		}	
	}
	
	/**
	 * Replaces the log's shares inside one transaction: the existing share items for the log's fid
	 * are deleted, the new ones inserted, then the base row updated. Deleting first keeps old and
	 * new shares from both remaining, and an empty list leaves the log with none; a later failure
	 * also rolls back the delete.
	 */
	public void updateWorkLog(WorkLogBase workLogBase, List<WorkLogShare> logShares) throws Exception
	{
		Session session = E3HibernateUtil.getTransactSession();
		try{
			E3CommonDao dao = new E3CommonDao();
			WorkLogDao logDao = new WorkLogDao(session);
			logDao.delWorkLogShareItem(workLogBase.getFid());
			
	        for(WorkLogShare workLogShare : logShares){
	            dao.saveObjectForTranscation(workLogShare, session);
	        }

			dao.updateObjectForTranscation(workLogBase, session);
			
			E3HibernateUtil.commitTransaction();
		}
		catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}
		finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	
	/**
	 * 当天我的日志
	 * @param userId
	 * @param logDate
	 * @return
	 */
	public List<WorkLogBase> myWorkLogBase(String userId, String logDate){
		List<WorkLogBase> workLogBases = new ArrayList<WorkLogBase> ();
        Session session = E3HibernateUtil.getSession();
        try{
        	WorkLogDao wldao = new WorkLogDao(session);
        	workLogBases = wldao.myWorkLogBase(userId, logDate);
        }
        finally{
        	E3HibernateUtil.closeSession();
        }
        
        return workLogBases;		
	}
	
	
	/**
	 * 获取共享给我的日志
	 * @param userId
	 * @return
	 */
	public List<WorkLogBase> getShareWorkLog(String userId){
		List<WorkLogBase> workLogBases = new ArrayList<WorkLogBase>();
		Session session = E3HibernateUtil.getSession();
        try{
        	WorkLogDao wldao = new WorkLogDao(session);
        	workLogBases = wldao.getShareWorkLog(userId);
        }
        finally{
        	E3HibernateUtil.closeSession();
        }
        
        return workLogBases;		
	}
	
	/**
	 * 当天共享给我的日志
	 * @param userId
	 * @param logDate
	 * @return
	 */
	public List<WorkLogBase> shareWorkLogBase(String userId, String logDate){
		List<WorkLogBase> workLogBases = new ArrayList<WorkLogBase> ();
        Session session = E3HibernateUtil.getSession();
        try{
        	WorkLogDao wldao = new WorkLogDao(session);
        	workLogBases = wldao.shareWorkLogBase(userId, logDate);
        }
        finally{
        	E3HibernateUtil.closeSession();
        }
        
        return workLogBases;		
	}
	
	/**
	 * 日志回复
	 * @param workLogFid
	 * @return
	 */
	public List<WorkLogReply> getWorkReplys(String workLogFid) {
		List<WorkLogReply> workLogReplys = new ArrayList<WorkLogReply>();
        Session session = E3HibernateUtil.getSession();
        try{
        	WorkLogDao wldao = new WorkLogDao(session);
        	workLogReplys = wldao.getWorkReplys(workLogFid);
        }
        finally{
        	E3HibernateUtil.closeSession();
        }
        return workLogReplys;
    }
	
	
	/**
	 * 新的日志回复
	 * @param userId
	 * @return
	 */
	public List<WorkLogReply> getNewReplys(String userId) throws Exception {
		List<WorkLogReply> workLogReplys = new ArrayList<WorkLogReply>();
        Session session = E3HibernateUtil.getSession();
        try{
        	WorkLogDao wldao = new WorkLogDao(session);
        	workLogReplys = wldao.getNewReplys(userId);
        }
        catch(Exception e){
        	throw e;
        }
        finally{
        	E3HibernateUtil.closeSession();
        }
        return workLogReplys;
    }
	
	
	/**
	 * 新的共享日志
	 * @param userId
	 * @return
	 */
	public List<WorkLogBase> getNewShares(String userId) throws Exception {
		List<WorkLogBase> workLogBase = new ArrayList<WorkLogBase>();
        Session session = E3HibernateUtil.getSession();
        try{
        	WorkLogDao wldao = new WorkLogDao(session);
        	workLogBase = wldao.getNewShares(userId);
        }
        catch (Exception e) {
        	throw e;
		}
        finally{
        	E3HibernateUtil.closeSession();
        }
        return workLogBase;
    }
	
	/**
	 * Soft delete: the log is loaded by fid, its isDel flag set to true and the row updated, so it
	 * stays in the table. The method returns true whenever no exception is thrown, and failures
	 * roll back and rethrow.
	 */
	public boolean delWorkLog(String workLogFid) throws Exception {
	        	
		Session session = E3HibernateUtil.getTransactSession();
		try{
			WorkLogDao wldao = new WorkLogDao(session);
			WorkLogBase workLogBase = (WorkLogBase) wldao.getObjectById(WorkLogBase.class, workLogFid);
			workLogBase.setIsDel(true);
			wldao.updateObject(workLogBase);
			E3HibernateUtil.commitTransaction();
		}
		catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}
		finally{
			E3HibernateUtil.closeSession();
		}
		return true;
	}

	/**
	 * Goes through E3CommonDao without opening a session here, and returns null when no object is
	 * found for the fid.
	 */
	public WorkLogBase getWorkLog(String workLogFid) {
	    CommonDao commonDao = new E3CommonDao();
	    Object obj = commonDao.getObjectById(WorkLogBase.class, workLogFid);
	    if (obj==null) {
            return null;
        }

        return (WorkLogBase)obj;
    }

    /**
     * Saves a single reply with saveObject, outside the commit and rollback calls that the
     * multi-row writes above use; the catch only rethrows.
     */
    public void saveReplyInfo(WorkLogReply workLogReply) throws Exception {
		E3CommonDao commonDao;
		try{
			commonDao = new E3CommonDao();
			commonDao.saveObject(workLogReply);
		}
		catch(Exception e){
			throw e;
		}
	}

    // 获得月度的日志
	public List<WorkLogBase> getMonthWorkLog(String userId, String firstDayOfMonth, String lastDayOfMonth) throws Exception {
		Session session = E3HibernateUtil.getSession();
		
		List<WorkLogBase> allWorkLogBaseList = new ArrayList<WorkLogBase>();
		List<WorkLogBase> shareWorkLogBaseList = new ArrayList<WorkLogBase> ();
		List<WorkLogBase> myWorkLogBaseList = new ArrayList<WorkLogBase> ();
		
		// The current month's bounds are computed on every call but are used only when both
		// arguments are empty.
		Date now = new Date();
		
		Date date_firstDayOfMonth = CommonUtils.getFirstDayOfMonth(now);
		Date date_lastDayOfMonth = CommonUtils.getLastDayOfMonth(now);
		
		String firstDay = CommonUtils.format(date_firstDayOfMonth, "yyyy-MM-dd");
		String lastDay = CommonUtils.format(date_lastDayOfMonth, "yyyy-MM-dd");
		
		
		// Both bounds must be empty for the default to apply; then they become the first and last
		// days of the current month as yyyy-MM-dd strings. If only one is empty, both are passed
		// to the DAO unchanged.
		if(StringUtils.isEmpty(firstDayOfMonth) && StringUtils.isEmpty(lastDayOfMonth))
		{
			firstDayOfMonth = firstDay;
			lastDayOfMonth = lastDay;
		}
		
		try{
			WorkLogDao workLogDao = new WorkLogDao(session);
			
			shareWorkLogBaseList = workLogDao.getMonthShareWorkLog(userId, firstDayOfMonth, lastDayOfMonth);
			
			myWorkLogBaseList = workLogDao.getMonthMyWorkLog(userId, firstDayOfMonth, lastDayOfMonth);
			
			
			// The result lists the user's own logs before the shared ones, with no de-duplication
			// between the two queries.
			allWorkLogBaseList.addAll(myWorkLogBaseList);
			allWorkLogBaseList.addAll(shareWorkLogBaseList);
			
		}
		catch(Exception e){
			throw e;
		}
		finally{
			E3HibernateUtil.closeSession();
		}
		
		return allWorkLogBaseList;
	}
	
	
	/**
	 * Builds a comma-separated list of distinct log days in yyyy-MM-dd form, in the order each day
	 * first appears. For example, three logs on two days give two values joined as "d1,d2". A null
	 * list and an empty list both return an empty string.
	 */
	public String getScheduleDateStrByList(List<WorkLogBase> workLogBaseList){
		
		if(workLogBaseList == null){
			return "";
		}
		
		List<String> dateList = new ArrayList<String>();
		String hilightDays = "";
		
		for(WorkLogBase workLogBase:workLogBaseList){
			try {
				Date startDate = workLogBase.getLogDate();
				
				// Logs without a date are skipped and add nothing to the string.
				if(startDate != null && startDate != null)
				{
					String dateStr = CommonUtils.format(startDate, "yyyy-MM-dd");
					// The contains check drops repeated days while keeping first-seen order.
					if(!dateList.contains(dateStr))
					{
						dateList.add(dateStr);
					}
				}
				
				
			} catch (Exception e) {
				// A failure on one log is printed and skipped, so the remaining logs are still
				// processed.
				e.printStackTrace();
			}
			
		}
		
		hilightDays = StringUtils.join(dateList, ",");

		return hilightDays;
	}
	
	
    // 获得我的日志数量
	public int getMyWorkLogCount (String userId, String firstDay, String lastDay) throws Exception {
		// The return inside try still runs the finally block, so the session is closed before the
		// count is handed back.
		Session session = E3HibernateUtil.getSession();
		try{
			WorkLogDao workLogDao = new WorkLogDao(session);
			int iCount = workLogDao.getMyWorkLogCount(userId, firstDay, lastDay);
			return iCount;
		}
		catch(Exception e){
			throw e;
		}
		finally{
			E3HibernateUtil.closeSession();
		}
	}
	

	/**
	 * startRow and maxRow are passed straight to the DAO as the paging window; getMyWorkLogCount
	 * takes the same user and day bounds without the window, for the page total.
	 */
	public List<WorkLogBase> getMyWorkLog(String userId, String firstDay, String lastDay, Integer startRow, Integer maxRow) throws Exception{
	    Session session = E3HibernateUtil.getSession();
        List<WorkLogBase> myWorkLogBaseList = new ArrayList<WorkLogBase>();

        try{
            WorkLogDao workLogDao = new WorkLogDao(session);
            myWorkLogBaseList = workLogDao.getMyWorkLog(userId, firstDay, lastDay, startRow, maxRow);
         
        }
        catch(Exception e){
            throw e;
        }
        finally{
            E3HibernateUtil.closeSession();
        }
        
        return myWorkLogBaseList;
	}

    /**
     * Both user ids, the day range and the paging window go unchanged to the DAO;
     * getShareWorkLogCount takes the same filters without the window.
     */
    public List<WorkLogBase> getShareWorkLog(String userId, String wlUserId, String firstDay, String lastDay, Integer startRow, Integer maxRow) throws Exception {
        Session session = E3HibernateUtil.getSession();
        List<WorkLogBase> shareWorkLogBaseList = new ArrayList<WorkLogBase>();

        try{
            WorkLogDao workLogDao = new WorkLogDao(session);
            shareWorkLogBaseList = workLogDao.getShareWorkLog(userId, wlUserId, firstDay, lastDay, startRow, maxRow);
         
        }
        catch(Exception e){
            throw e;
        }
        finally{
            E3HibernateUtil.closeSession();
        }
        
        return shareWorkLogBaseList;
	}
	
    // 获得共享日志数量
    public int getShareWorkLogCount (String userId, String wlUserId, String firstDay, String lastDay) throws Exception {
        // Like getMyWorkLogCount, the count is returned from inside try, and finally closes the
        // session first.
        Session session = E3HibernateUtil.getSession();
        try{
            WorkLogDao workLogDao = new WorkLogDao(session);
            int iCount = workLogDao.getShareWorkLogCount(userId, wlUserId, firstDay, lastDay);
            return iCount;
        }
        catch(Exception e){
            throw e;
        }
        finally{
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * Calls the DAO's getReplys rather than getWorkReplys, so replies are filtered by user and day
     * range with paging instead of by one log fid; getReplyWorkLogCount gives the matching total.
     */
    public List<WorkLogReply> getReplyWorkLog(String userId, String firstDay, String lastDay, Integer startRow, Integer maxRow) throws Exception {
        Session session = E3HibernateUtil.getSession();
        List<WorkLogReply> workLogReplyList = new ArrayList<WorkLogReply>();
        try{
            WorkLogDao workLogDao = new WorkLogDao(session);
            workLogReplyList = workLogDao.getReplys(userId, firstDay, lastDay, startRow, maxRow);
         
        }
        catch(Exception e){
            throw e;
        }
        finally{
            E3HibernateUtil.closeSession();
        }
        return workLogReplyList;
    }

    public int getReplyWorkLogCount(String userId, String firstDay, String lastDay) throws Exception {
        
        Session session = E3HibernateUtil.getSession();
        try{
            WorkLogDao workLogDao = new WorkLogDao(session);
            int iCount = workLogDao.getReplyCount(userId, firstDay, lastDay);
            return iCount;
        }
        catch(Exception e){
            throw e;
        }
        finally{
            E3HibernateUtil.closeSession();
        }
    }
	
	/**
	 * Each list element must be a WorkLogBase or the cast throws ClassCastException. One row per
	 * log is written to the sheet that ExcelUtil creates with the four headings, starting at row
	 * index 3 and leaving rows 0 to 2 to whatever createWorkBook writes; the first log lands on
	 * row 3, the second on row 4.
	 */
	public HSSFWorkbook toExcel(List userList) throws Exception {
	
		String[] headName = {"日志标题","日志日期","日志内容","共享人"};
		HSSFWorkbook workbook = ExcelUtil.createWorkBook("日志记录", headName);
		int startRow = 3;
		for(int i=0;i<userList.size();i++){
			WorkLogBase baseinfo = (WorkLogBase)userList.get(i);
			// The sheet is looked up by the same name passed to createWorkBook; POI's getSheet
			// returns null for a name it does not have.
			HSSFSheet sheet = workbook.getSheet("日志记录");
			HSSFRow dataRow = sheet.createRow(startRow++);
			HSSFCell cell = dataRow.createCell(0);
			// Each cell is created before the null check, so a missing field leaves a blank cell
			// instead of shifting later columns left.
			if(baseinfo.getTitle()!=null){
				cell.setCellValue(baseinfo.getTitle());
			}
			cell = dataRow.createCell(1);
			if(baseinfo.getLogDate()!=null){
				// This column is filled from getLogDate.
				cell.setCellValue(CommonUtils.format(baseinfo.getLogDate(),Constants.simpleDateFormate[1]));
			}
			cell = dataRow.createCell(2);
			if(baseinfo.getLogContent()!=null){
				// The content first passes through SysUtil.formatStringForApp, and tags are
				// removed only afterwards.
				String x = SysUtil.formatStringForApp(baseinfo.getLogContent());

				// strip HTML tags from the log content
				String p = "<[^>]*>";
				
				// The pattern deletes everything from a "<" to the next ">", so "<p>done</p>"
				// becomes "done".
				x = x.replaceAll(p, "");
				cell.setCellValue(x);
			}
			cell = dataRow.createCell(3);
			// The fourth column takes the share names as stored on the log, with no further
			// formatting.
			if(baseinfo.getShareNames()!=null){
				cell.setCellValue(baseinfo.getShareNames());
			}

		}
		return workbook;
	}
	
}
