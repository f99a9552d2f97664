/*
 * Reads and writes meeting records, meeting rooms, meeting reports and the user rows attached to
 * them through the Hibernate Session inherited from ProxyDao. Most finder methods build an HQL
 * string in a StringBuffer, appending a filter clause only when its argument is present, and then
 * bind each named parameter under the same condition; a clause and its binding must stay in step,
 * or Hibernate rejects the query for an unbound or unknown parameter. Day-only date arguments are
 * widened to the whole day with " 00:00:00" and " 23:59:59". Paged overloads use setFirstResult
 * and setMaxResults, and sortable ones end with appendOrderBy. Writes use saveOrUpdate or bulk HQL
 * deletes, and no method here begins, flushes or commits a transaction.
 */
package com.e3.model.meet;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.MeetBase;
import com.e3.orm.e3.MeetJoinUsers;
import com.e3.orm.e3.MeetReportBase;
import com.e3.orm.e3.MeetReportSendUsers;
import com.e3.orm.e3.MeetReportTask;
import com.e3.orm.e3.MeetRoomBase;
import com.e3.orm.e3.MeetSendUsers;
import com.e3.pubsub.Sort;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class MeetDao extends ProxyDao {
    /**
     * Every method below runs its HQL through this session, so the lifetime of a MeetDao is
     * bounded by the session it is given.
     */
    public MeetDao(Session session) {
		super(session);
	}

    /**
     * Returns "findex" or "fname" to name the field that clashes with a live room (isDel=0), or
     * null when nothing clashes. Pass fid when editing a room so that the room's own row is
     * excluded. Pass null for a new room.
     */
    public String checkRepeatRoom(String fid,String findex,String fname){
		StringBuffer hql=new StringBuffer("from MeetRoomBase where isDel=0 and (findex=:findex or fname=:fname)");
		// Only null skips the exclusion. An empty string still appends "fid!=:fid" and binds "",
		// which leaves every row in play.
		if(fid!=null){
			hql.append(" and fid!=:fid");
		}
		Query query=session.createQuery(hql.toString());
		query.setString("findex", findex);
		query.setString("fname", fname);
		if(fid!=null){
			query.setString("fid", fid);
		}
		List list=query.list();
		// Only the first row is examined, and the query has no ORDER BY, so when findex matches
		// one room and fname matches another, which word comes back depends on row order.
		if(list!=null&&list.size()>0){
			MeetRoomBase mrb=(MeetRoomBase)list.get(0);
			// Example: a stored room with findex "01" and fname "East", checked with findex "02"
			// and fname "East", fails this test and yields "fname". Checked with findex "01", it
			// yields "findex" whatever the name.
			if(mrb.getFindex().equals(findex)){
				return "findex";
			}else{
				return "fname";
			}
		}
		return null;
	}
    
	//获取用户参与的已发布会议
	public List<MeetBase> getMySectionMeetBase(String userId,String searchName,String startTime, String endTime) throws Exception {
		// Returns non-deleted meetings with ftype exactly 3. When userId is given, only meetings
		// with a MeetSendUsers row for that user are returned, newest startDate first. The join
		// returns one MeetBase per matching MeetSendUsers row.
		StringBuffer hql = new StringBuffer();
		if(StringUtils.isNotBlank(userId)){
			hql.append("select a from MeetBase a,MeetSendUsers b where a.ftype=3 and a.isDel =0 ");
			hql.append(" and a.fid =b.meetId and b.userId  =:userId");
		}else{
			hql.append(" from MeetBase a where a.ftype=3 and a.isDel =0 ");
		}
		if(StringUtils.isNotBlank(searchName)){
			hql.append(" and a.fname like :searchName");
		}
		// Unlike the other finders, the time bounds here are tested against null rather than
		// blankness and are bound as given without padding. The caller therefore passes complete
		// timestamp strings, and an empty string still adds the clause.
		if(startTime!=null){
        	hql.append(" and a.startDate >=:startTime");
        }
		if(endTime!=null){
        	hql.append(" and a.startDate <=:endTime");
        }
		hql.append(" order by a.startDate desc");
		Query query = session.createQuery(hql.toString());
		if(StringUtils.isNotBlank(userId)){
			query.setString("userId", userId);
		}
		if(StringUtils.isNotBlank(searchName)){
			// The name filter is a substring match, because the term is wrapped in % on both
			// sides. Example: "plan" matches "Q3 planning".
			query.setString("searchName", "%"+searchName+"%");
		}
		if(startTime!=null){
			query.setString("startTime", startTime);
		}
		if(endTime!=null){
			query.setString("endTime", endTime);
		}
		return query.list();
	}
    /**
     * 保存会议
     * @param meetBase
     * @throws Exception
     */
    public void saveOrUpdateMeet(MeetBase meetBase) throws Exception{
    	// Hibernate's saveOrUpdate inserts a transient instance and updates a detached one. The
    	// row reaches the database when the session flushes.
    	session.saveOrUpdate(meetBase);
    }
    /**
     * 保存会议中的执行人相关信息
     * @param meetSendUsers
     * @throws Exception
     */
    public void saveOrUpdateMeetSendUser(MeetSendUsers meetSendUsers) throws Exception{
    	// Same saveOrUpdate semantics as saveOrUpdateMeet, applied to a single MeetSendUsers row.
    	session.saveOrUpdate(meetSendUsers);
    }
    /**
     * 保存会议汇报里的执行人相关信息
     * @param meetSendUsers
     * @throws Exception
     */
    public void saveOrUpdateMeetReportSendUser(MeetReportSendUsers meetSendUsers) throws Exception{
    	// Stores a MeetReportSendUsers row. The parameter name is kept from the meeting variant.
    	session.saveOrUpdate(meetSendUsers);
    }
    
    public void saveOrUpdateReport(MeetReportBase meetReportBase)throws Exception{
    	// The report row is written on flush. Its send users and tasks are saved through their own
    	// methods.
    	session.saveOrUpdate(meetReportBase);
    }
    
    public void saveMeetJoinUser(MeetJoinUsers meetJoinUsers)throws Exception{
    	// Same saveOrUpdate semantics as the other save methods. Uses this.session, which is the
    	// same inherited field.
    	this.session.saveOrUpdate(meetJoinUsers);
    }
    
    /**
     * 删除会议汇报下的所有执行人
     * @param meetId
     * @param reportId
     * @return
     * @throws Exception
     */
    public int deleteReportUserByMeetId(String meetId,String reportId)throws Exception{
    	// A bulk HQL delete runs directly in the database and does not touch entities already
    	// loaded in the session. Instances loaded before this call stay in memory. The return
    	// value is the number of rows removed, and both meetId and reportId must match.
    	String hql=" delete from MeetReportSendUsers where meetId =? and reportId =?";
    	Query query=session.createQuery(hql);
    	query.setString(0, meetId);
    	query.setString(1, reportId);
    	return query.executeUpdate();
    }
    /**
     * 删除会议汇报中执行人的任务数据
     * @param meetId
     * @param reportId
     * @return
     * @throws Exception
     */
    public int deleteMeetTasks(String meetId,String reportId)throws Exception{
    	// Deletes MeetReportTask rows for one meeting and report pair and returns the count.
    	// Because it is a bulk delete, objects previously returned by getMeetReportTasks stay in
    	// the session.
    	String hql=" delete from MeetReportTask where meetId =? and reportId =?";
    	Query query=session.createQuery(hql);
    	query.setString(0, meetId);
    	query.setString(1, reportId);
    	return query.executeUpdate();
    }
    
    
    /**
     * 删除会议所有的参与人员
     * @param meetId
     * @return
     * @throws Exception
     */
    public int deleteMeetJoinUser(String meetId)throws Exception{
    	// Removes every MeetJoinUsers row of the meeting and returns the count. A caller that
    	// replaces a meeting's join list would typically run this before saving the new rows with
    	// saveMeetJoinUser.
    	String hql=" delete from MeetJoinUsers where meetId =? ";
    	Query query=session.createQuery(hql);
    	query.setString(0, meetId);
    	return query.executeUpdate();
    }
    /**
     * 查询所有会议室
     * @param isDel
     * @return
     * @throws Exception
     */
    public List<MeetRoomBase> getAllMeetRoomBase(Boolean isDel)throws Exception{
    	// isDel is a Boolean that is unboxed by the if, so null throws NullPointerException. true
    	// keeps only rooms with isDel=0, and false returns every room, deleted ones included. Both
    	// cases are sorted by findex.
    	StringBuffer hql=new StringBuffer("from MeetRoomBase");
    	if(isDel){
    		hql.append(" where isDel =0");
    	}
    	hql.append(" order by findex asc");
    	Query query=session.createQuery(hql.toString());
    	return query.list();
    }
  
    /**
     * 获取会议执行人的任务
     * @param reportId
     * @return
     * @throws Exception
     */
    public List<MeetReportTask> getMeetReportTasks(String reportId)throws Exception{
    	// Returns all tasks of one report, in no guaranteed order, with no meeting or user filter.
    	StringBuffer hql=new StringBuffer("from MeetReportTask where reportId=:reportId");
    	Query query=session.createQuery(hql.toString());
    	query.setString("reportId", reportId);
    	return query.list();
    }
    
    /**
     * 获得会议室
     * @param fid
     * @return
     * @throws Exception
     */
    public List<MeetRoomBase> getMeetRoomBase(String fid)throws Exception{
    	// Looks up a room by id but returns a list, which is empty when the id is unknown. isDel
    	// is not checked, so deleted rooms are found too.
    	String hql=" from MeetRoomBase where fid =? order by findex asc";
    	Query query=session.createQuery(hql);
    	query.setString(0, fid);
    	return query.list();
    }
    
    /**
     * 获得会议执行人
     * @param meetId
     * @return
     * @throws Exception
     */
    public List<MeetSendUsers> getMeetSendUsersByMeetId(String meetId)throws Exception{
    	// All send-user rows of a meeting, ordered by their own fid. No deletion flag is checked.
    	String hql=" from MeetSendUsers where meetId =? order by fid asc";
    	Query query=session.createQuery(hql);
    	query.setString(0, meetId);
    	return query.list();
    }
    
    /**
     * 获取我的会议信息
     * @param meetId
     * @param userId
     * @return
     * @throws Exception
     */
    public List<MeetSendUsers> getMyMeetSendUsers(String meetId, String userId) throws Exception{
    	// Narrows getMeetSendUsersByMeetId to one user. An empty list means the user has no send
    	// row for that meeting.
    	String hql=" from MeetSendUsers where meetId =? and userId =? order by fid asc";
    	Query query=session.createQuery(hql);
    	query.setString(0, meetId);
    	query.setString(1, userId);
    	return query.list();
    }
    
    /**
     * 删除原来的会议执行人
     * @param fid 会议ID
     * @throws Exception
     */
    public void deleteMeetSendUser(String fid)throws Exception{
    	// Same bulk delete pattern as deleteMeetJoinUser, but the row count is discarded.
    	// Session-cached MeetSendUsers objects are not updated.
    	String hql=" delete from MeetSendUsers where meetId =?";
    	Query query=session.createQuery(hql);
    	query.setString(0, fid);
    	query.executeUpdate();
    }
    
    /**
     * 删除会议室
     * @param fid
     * @return
     * @throws Exception
     */
    public int deleteMeetRoomBase(String fid)throws Exception{
    	// Physically removes the room row instead of setting isDel. Meetings whose roomId points
    	// at it are not changed here.
    	String hql=" delete from MeetRoomBase a where a.fid =?";
    	Query query=session.createQuery(hql);
    	query.setString(0, fid);
    	return query.executeUpdate();
    }
    
    /**
     * 查询用户创建的会议
     * @param userId
     * @return
     * @throws Exception
     */
    public List<MeetBase> getAllMeetBase(String userId,String searchName,String startTime,String endTime)throws Exception{
    	// Meetings with ftype 3 or above that are not deleted. A non-blank userId other than
    	// "admin" (compared case-insensitively) limits the result to meetings that user built.
    	// "admin" or a blank id returns everyone's.
    	StringBuffer hql=new StringBuffer(" from MeetBase a where a.ftype >=3 and a.isDel =0 ");
    	if(StringUtils.isNotBlank(userId)&&!StringUtils.equalsIgnoreCase(userId, "admin")){
    		hql.append(" and a.buildUserId =:userId");
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		hql.append(" and a.fname like :searchName");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and a.startDate >=:startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and a.startDate <=:endTime");
    	}
    	hql.append(" order by a.startDate desc");
    	Query query=session.createQuery(hql.toString());
    	// This repeats the condition from the clause above. Both places must test the same thing,
    	// or :userId is either bound without being declared or declared without being bound.
    	if(StringUtils.isNotBlank(userId)&&!StringUtils.equalsIgnoreCase(userId, "admin")){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		// startTime and endTime are day strings. A day D is bound as "D 00:00:00" and a day E
    		// as "E 23:59:59", so meetings starting at any time on either end day are included.
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime+" 23:59:59");
    	}
    	return query.list();
    }
    
    public List<MeetBase> getAllMeetBaseByMRBase(String mrId,String endTime) throws Exception{
    	// Published meetings (ftype 3, not deleted) in one room whose endDate is at or after the
    	// very end of day endTime. A meeting that ends earlier on that same day is therefore
    	// excluded. Blank arguments drop their filter.
    	StringBuffer hql=new StringBuffer(" from MeetBase a where a.ftype =3 and a.isDel =0 ");
    	if(StringUtils.isNotBlank(mrId)){
    		hql.append(" and a.roomId =:roomId");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and a.endDate>=:endTime");
    	}
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(mrId)){
    		query.setString("roomId", mrId);
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime+" 23:59:59");
    	}
    	return query.list();
    }
    
    /**
     * 查询用户创建的会议
     * @param userId
     * @return
     * @throws Exception
     */
    public List<MeetBase> getAllMeetBase(String userId,String searchName,String startTime,String endTime,int startRow,String sortName,String sortType)throws Exception{
    	
    	// Same filters as the four-argument getAllMeetBase, plus paging and a caller-chosen sort.
    	StringBuffer hql=new StringBuffer(" from MeetBase a where a.ftype >=3 and a.isDel =0 ");
    	if(StringUtils.isNotBlank(userId)&&!StringUtils.equalsIgnoreCase(userId, "admin")){
    		hql.append(" and a.buildUserId =:userId");
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		hql.append(" and a.fname like :searchName");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and a.startDate >=:startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and a.startDate <=:endTime");
    	}
    	// The ORDER BY must be appended after every WHERE clause and before createQuery.
    	// appendOrderBy throws IllegalArgumentException when sortName is null, so this overload
    	// has no default sort.
    	appendOrderBy(hql, "a.", sortName, sortType);
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(userId)&&!StringUtils.equalsIgnoreCase(userId, "admin")){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime+" 23:59:59");
    	}
    	// setFirstResult is zero-based and the page size is fixed at 20. Example: startRow 40
    	// returns rows 41 to 60, the third page.
    	query.setFirstResult(startRow);
        query.setMaxResults(20);
    	return query.list();
    }
    
    /**
     * 查询用户创建的会议草稿
     * @param userId
     * @return
     * @throws Exception
     */
    public List<MeetBase> getAllDraftMeetBase(String userId,String searchName,String startTime,String endTime)throws Exception{
    	// Draft counterpart of getAllMeetBase, matching ftype below 3. There is no "admin"
    	// exception here: any non-blank userId restricts the result to that builder's drafts.
    	StringBuffer hql=new StringBuffer(" from MeetBase a where a.ftype <3 and a.isDel =0 ");
    	if(StringUtils.isNotBlank(userId)){
    		hql.append(" and a.buildUserId =:userId");
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		hql.append(" and a.fname like :searchName");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and a.startDate >=:startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and a.startDate <=:endTime");
    	}
    	hql.append(" order by a.startDate desc");
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(userId)){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime+" 23:59:59");
    	}
    	return query.list();
    }
    
    /**
     * 查询用户创建的会议草稿
     * @param userId
     * @return
     * @throws Exception
     */
    public List<MeetBase> getAllDraftMeetBase(String userId,String searchName,String startTime,String endTime,int startRow,String sortName,String sortType)throws Exception{
    	// Paged and sortable version of the draft query, with the same fixed 20-row page and
    	// zero-based startRow as the paged getAllMeetBase.
    	StringBuffer hql=new StringBuffer(" from MeetBase a where a.ftype <3 and a.isDel =0 ");
    	if(StringUtils.isNotBlank(userId)){
    		hql.append(" and a.buildUserId =:userId");
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		hql.append(" and a.fname like :searchName");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and a.startDate >=:startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and a.startDate <=:endTime");
    	}
    	appendOrderBy(hql, "a.", sortName, sortType);
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(userId)){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime+" 23:59:59");
    	}
    	query.setFirstResult(startRow);
        query.setMaxResults(20);
    	return query.list();
    }
    
    /**
     * 获取我的会议信息
     * @param userId
     * @return
     * @throws Exception
     */
    public List<MeetBase> getMyMeetBase(String userId,String searchName,String startTime,String endTime)throws Exception{
    	// Meetings with ftype 3 or above that the user has a MeetSendUsers row for. A blank userId
    	// drops the join and returns all such meetings. Day bounds are padded as in
    	// getAllMeetBase.
    	StringBuffer hql=new StringBuffer();
    	if(StringUtils.isNotBlank(userId)){
    		hql.append("select a from MeetBase a,MeetSendUsers b where a.ftype >=3 and a.isDel =0 ");
    		hql.append(" and a.fid =b.meetId and b.userId  =:userId");
    	}else{
    		hql.append(" from MeetBase a where a.ftype >=3 and a.isDel =0 ");
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		hql.append(" and a.fname like :searchName");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and a.startDate >=:startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and a.startDate <=:endTime");
    	}
    	hql.append(" order by a.startDate desc");
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(userId)){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime+" 23:59:59");
    	}
    	return query.list();
    }
    /**
     * 获取我未确定的会议信息
     * @param userId
     * @return
     * @throws Exception
     */
    public List<MeetBase> getMyNoAgreeMeetBase(String userId,String searchName,String startTime,String endTime)throws Exception{
    	// Limits results to send rows whose answerDate compares equal to null. Both the join and
    	// that condition apply only when userId is present, so a blank userId returns all
    	// published meetings whatever their answer state.
    	StringBuffer hql=new StringBuffer();
    	if(StringUtils.isNotBlank(userId)){
    		hql.append("select a from MeetBase a,MeetSendUsers b where a.ftype =3 and a.isDel =0 ");
    		hql.append(" and a.fid=b.meetId and b.answerDate=null and b.userId  =:userId");
    	}else{
    		hql.append(" from MeetBase a where a.ftype =3 and a.isDel =0 ");
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		hql.append(" and a.fname like :searchName");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and a.startDate >=:startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and a.startDate <=:endTime");
    	}
    	hql.append(" order by a.startDate desc");
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(userId)){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime+" 23:59:59");
    	}
    	return query.list();
    }
    /**
     * 获取我未确定的会议信息
     * @param userId
     * @return
     * @throws Exception
     */
    public List<MeetBase> getMyNoAgreeMeetBase(String userId,String searchName,String startTime,String endTime,int startRow
    		,int maxRow)throws Exception{
    	// Unlike the unpaged overload, which requires ftype = 3, this one accepts ftype 3 and
    	// above. The page size comes from maxRow instead of a fixed 20.
    	StringBuffer hql=new StringBuffer();
    	if(StringUtils.isNotBlank(userId)){
    		hql.append(" select a from MeetBase a,MeetSendUsers b where a.ftype >=3 and a.isDel =0 ");
    		hql.append(" and a.fid =b.meetId and b.answerDate=null and b.userId  =:userId");
    	}else{
    		hql.append(" from MeetBase a where a.ftype >=3 and a.isDel =0 ");
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		hql.append(" and a.fname like :searchName");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and a.startDate >=:startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and a.startDate <=:endTime");
    	}
    	hql.append(" order by a.startDate desc");
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(userId)){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime+" 23:59:59");
    	}
    	// Paging is applied after the ORDER BY, so each page is a slice of the
    	// startDate-descending list.
    	query.setFirstResult(startRow);
    	query.setMaxResults(maxRow);
    	return query.list();
    }
    /**
     * 获取我确定好的会议信息
     * @param userId
     * @return
     * @throws Exception
     */
    public List<MeetBase> getMyAgreeMeetBase(String userId,String searchName,String startTime,String endTime)throws Exception{
    	// Meetings the user has a send row with isAgree=1 for, restricted to ftype 3. The end
    	// bound tests endDate rather than startDate, and the comparison is strict.
    	StringBuffer hql=new StringBuffer();
    	if(StringUtils.isNotBlank(userId)){
    		hql.append(" select a from MeetBase a,MeetSendUsers b where a.ftype =3 and a.isDel =0 ");
    		hql.append(" and a.fid=b.meetId and b.isAgree=1 and b.userId  =:userId");
    	}else{
    		hql.append(" from MeetBase a where a.ftype =3 and a.isDel =0 ");
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		hql.append(" and a.fname like :searchName");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and a.startDate >=:startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and a.endDate >:endTime");
    	}
    	hql.append(" order by a.startDate desc");
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(userId)){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		// endTime is bound exactly as given, without the " 23:59:59" padding, so the result
    		// holds meetings still running after that moment. Example: if endTime is a full
    		// timestamp T, a meeting ending at T itself is excluded by the strict ">".
    		query.setString("endTime", endTime);
    	}
    	return query.list();
    }
    /**
     * 获取我确定好的会议信息
     * @param userId
     * @return
     * @throws Exception
     */
    public List<MeetBase> getMyAgreeMeetBase(String userId,String searchName,String startTime,String endTime,int startRow,int maxRow)throws Exception{
    	// Paged form of getMyAgreeMeetBase. Filters and the unpadded endTime are identical, and
    	// maxRow sets the page size.
    	StringBuffer hql=new StringBuffer();
    	if(StringUtils.isNotBlank(userId)){
    		hql.append(" select a from MeetBase a,MeetSendUsers b where a.ftype =3 and a.isDel =0 ");
    		hql.append(" and a.fid=b.meetId and b.isAgree=1 and b.userId  =:userId");
    	}else{
    		hql.append(" from MeetBase a where a.ftype =3 and a.isDel =0 ");
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		hql.append(" and a.fname like :searchName");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and a.startDate >=:startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and a.endDate >:endTime");
    	}
    	hql.append(" order by a.startDate desc");
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(userId)){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime);
    	}
    	query.setFirstResult(startRow);
    	query.setMaxResults(maxRow);
    	return query.list();
    }
    
    /**
     * 获取我的会议信息
     * @param userId
     * @param searchName
     * @param startTime
     * @param endTime
     * @param startRow
     * @param sortName
     * @param sortType
     * @return
     * @throws Exception
     */
    public List<MeetBase> getMyMeetBase(String userId,String searchName,String startTime,String endTime,int startRow,String sortName,String sortType)throws Exception{
    	// Paged and sortable form of the four-argument getMyMeetBase. With userId it joins
    	// MeetSendUsers, and it returns 20 rows from startRow.
    	StringBuffer hql=new StringBuffer();
    	if(StringUtils.isNotBlank(userId)){
    		hql.append("select a from MeetBase a,MeetSendUsers b where a.ftype >=3 and a.isDel =0 ");
    		hql.append(" and a.fid=b.meetId and b.userId  =:userId");
    	}else{
    		hql.append(" from MeetBase a where a.ftype >=3 and a.isDel =0 ");
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		hql.append(" and a.fname like :searchName");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and a.startDate >=:startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and a.startDate <=:endTime");
    	}
    	// sortName is appended with the "a." alias, so it must be a MeetBase property. For example
    	// "startDate" becomes "a.startDate".
    	appendOrderBy(hql, "a.", sortName, sortType);
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(userId)){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime+" 23:59:59");
    	}
    	query.setFirstResult(startRow);
        query.setMaxResults(20);
    	return query.list();
    }
   /**
    * 获取会议信息
    * @param meetId
    * @return
    * @throws Exception
    */
    public List<MeetBase> getMeetBaseById(String meetId)throws Exception{
    	// Fetches by id with no isDel or ftype check, so deleted meetings and drafts are returned
    	// as well. An unknown id gives an empty list.
    	StringBuffer hql=new StringBuffer(" from MeetBase a ");
    	hql.append(" where a.fid =:meetId");
    	Query query=session.createQuery(hql.toString());
    	query.setString("meetId", meetId);
    	return query.list();
    }
    /**
     * 获取会议信息
     * @return
     * @throws Exception
     */
    public List<MeetBase> getAllMeetBase()throws Exception{
    	// Every non-deleted meeting of any ftype, drafts included, oldest buildDate first.
    	String hql=" from MeetBase where isDel =0 order by buildDate asc";
    	Query query=session.createQuery(hql);
    	return query.list();
    }
    
  
    /**
     * 获取指定日期内的会议信息
     * @param startDate
     * @return
     * @throws Exception
     */
    public List<MeetBase> getMeetBaseByStartDate(String startDate)throws Exception{
    	// Only published meetings lying wholly inside day startDate: they must start at or after
    	// "D 00:00:00" and end at or before "D 23:59:59". A meeting that crosses midnight into or
    	// out of that day is not returned.
    	StringBuffer hql=new StringBuffer(" from MeetBase where isDel =0 and ftype =3 ");
    	hql.append(" and startDate>=:dayStart");
    	hql.append(" and endDate<=:dayEnd");
    	hql.append(" order by buildDate asc");
    	Query query=session.createQuery(hql.toString());
    	query.setString("dayStart", startDate+" 00:00:00");
    	query.setString("dayEnd", startDate+" 23:59:59");
    	return query.list();
    }
    
    /**
     * 查询会议室在指定时间段内有冲突的会议
     * @param roomId 会议室ID
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return
     * @throws Exception
     */
    public List<MeetBase> checkMeetBase(String roomId,String startTime,String endTime) throws Exception{
    	
    	// Finds published meetings in the room whose time span touches [startTime, endTime]. The
    	// bounds are bound as given, so callers pass full timestamps. BETWEEN is inclusive at both
    	// ends.
    	StringBuffer hql=new StringBuffer(" from MeetBase where isDel =0 and ftype = 3 ");
    	hql.append(" and roomId =:roomId");
    	// Worked cases for the overlap test. An existing meeting from 09:00 to 10:00 against a
    	// request from 10:00 to 11:00 matches on the second test, because its endDate lies between
    	// the requested bounds, so touching ends count as a conflict. An existing meeting from
    	// 08:00 to 12:00 against a request from 09:00 to 10:00 misses the first two tests and is
    	// caught by the third.
    	hql.append(" and ((startDate between :startTime and :endTime)");
    	hql.append(" or (endDate  between :startTime and :endTime)");
    	hql.append(" or (:startTime between startDate and endDate)");
    	hql.append(" or (:endTime between startDate and endDate))");
    	Query query=session.createQuery(hql.toString());
    	query.setString("roomId", roomId);
    	query.setString("startTime", startTime);
    	query.setString("endTime", endTime);
    	return query.list();
    }
    
    public List<MeetBase> checkRoomMeetBase(String roomId,String endTime) throws Exception{
    	// Published meetings in the room that end at or after endTime, which is used unpadded. A
    	// blank endTime returns every published meeting ever booked in the room. roomId is always
    	// bound.
    	StringBuffer hql=new StringBuffer(" from MeetBase where isDel =0 and ftype = 3 ");
    	hql.append(" and roomId =:roomId");
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and endDate >=:endTime");
    	}
    	Query query=session.createQuery(hql.toString());
    	query.setString("roomId", roomId);
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime);
    	}
    	return query.list();
    }
    
    /**
     * 获取我的会议汇报
     * @param userId
     * @param searchName
     * @param startTime
     * @param endTime
     * @param ftype
     * @return
     * @throws Exception
     */
    public List<MeetReportBase> getMyMeetReport(String userId,String searchName,String startTime,String endTime,String ftype)throws Exception{
    	StringBuffer hql=new StringBuffer();
    	if(StringUtils.isNotBlank(searchName)){
    		// MeetBase is joined only when a name search is given, because the name lives on the
    		// meeting. Only in that case are reports of deleted meetings excluded. Note the report
    		// flag is spelled "isdel" while MeetBase uses "isDel", and each must match its own
    		// entity's property.
    		hql.append("select a from MeetReportBase a,MeetBase b where a.isdel =0 ");
    		hql.append(" and a.meetId =b.fid and b.fname like :searchName and b.isDel =0");
    	}else{
    		hql.append(" from MeetReportBase a where a.isdel =0 ");
    	}
    	// "draft" keeps report ftype below 3 and "public" keeps ftype = 3. Any other value,
    	// including blank, adds no ftype filter.
    	if(StringUtils.isNotBlank(ftype)&&StringUtils.equals(ftype, "draft")){
    		hql.append(" and a.ftype <3");
    	}
    	if(StringUtils.isNotBlank(ftype)&&StringUtils.equals(ftype, "public")){
    		hql.append(" and a.ftype =3");
    	}
    	if(StringUtils.isNotBlank(userId)){
    		// userId filters on the report's own userId column. No MeetReportSendUsers join is
    		// made here.
    		hql.append(" and a.userId = :userId");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and a.sendDate >= :startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and a.sendDate <= :endTime");
    	}
    	hql.append(" order by a.sendDate desc");
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(userId)){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime+" 23:59:59");
    	}
    	return query.list();
    }
    
    /**
     * 获取我的会议汇报
     * @param userId
     * @param searchName
     * @param startTime
     * @param endTime
     * @param ftype
     * @return
     * @throws Exception
     */
    public List<MeetReportBase> getMyMeetReport(String userId,String searchName,String startTime,String endTime,String ftype,int startRow,String sortName,String sortType)throws Exception{
    	// Paged and sortable form of getMyMeetReport, with identical filters, returning 20 rows
    	// from the zero-based startRow.
    	StringBuffer hql=new StringBuffer();
    	if(StringUtils.isNotBlank(searchName)){
    		hql.append("select a from MeetReportBase a,MeetBase b where a.isdel =0 ");
    		hql.append(" and a.meetId=b.fid and b.fname like :searchName");
    		hql.append(" and b.isDel =0");
    	}else{
    		hql.append(" from MeetReportBase a where a.isdel =0 ");
    	}
    	if(StringUtils.isNotBlank(ftype)&&StringUtils.equals(ftype, "draft")){
    		hql.append(" and a.ftype <3");
    	}
    	if(StringUtils.isNotBlank(ftype)&&StringUtils.equals(ftype, "public")){
    		hql.append(" and a.ftype =3");
    	}
    	if(StringUtils.isNotBlank(userId)){
    		hql.append(" and a.userId = :userId");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and a.sendDate >= :startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and a.sendDate <= :endTime");
    	}
    	appendOrderBy(hql, "a.", sortName, sortType);
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(userId)){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime+" 23:59:59");
    	}
    	query.setFirstResult(startRow);
    	query.setMaxResults(20);
    	return query.list();
    }
    
    /**
     * 获取执行人的会议汇报
     * @param userId
     * @param searchName
     * @param startTime
     * @param endTime
     * @param ftype
     * @return
     * @throws Exception
     */
    public List<MeetReportBase> getReplyMeetReport(String userId,String searchName,String startTime,String endTime,String ftype)throws Exception{
    	StringBuffer hql=new StringBuffer();
    	// The FROM clause is chosen from four combinations of userId and searchName. Each branch
    	// declares exactly the parameters whose arguments are non-blank, which is what allows the
    	// later bindings to test userId and searchName on their own.
    	if(StringUtils.isNotBlank(userId)&&StringUtils.isNotBlank(searchName)){ //用户不为空，并会议名称不为空
    		hql.append("select a from MeetReportBase a,MeetReportSendUsers b,MeetBase c where a.isdel =0 ");
    		// Here userId matches the send-user row (b.userId), not the report's author, so the
    		// result is reports sent to that user. Reports written by the user come from
    		// getMyMeetReport.
    		hql.append(" and a.fid =b.reportId and b.userId =:userId");
    		hql.append(" and a.meetId =c.fid and c.fname like :searchName");
    		hql.append(" and c.isDel =0");
    	}else if(StringUtils.isNotBlank(userId)&&StringUtils.isBlank(searchName)){//用户不为空,并会议名称为空
    		hql.append("select a from MeetReportBase a,MeetReportSendUsers b where a.isdel =0 ");
    		hql.append(" and a.fid=b.reportId and b.userId =:userId");
    	}else if(StringUtils.isNotBlank(searchName)&&StringUtils.isBlank(userId)){
    		hql.append("select a from MeetReportBase a,MeetBase c where a.isdel =0 ");
    		hql.append(" and a.meetId=c.fid and c.fname like :searchName");
    		hql.append(" and c.isDel =0");
    	}else{
    		hql.append(" from MeetReportBase a where a.isdel =0 ");
    	}
    	if(StringUtils.isNotBlank(ftype)&&StringUtils.equals(ftype, "draft")){
    		hql.append(" and a.ftype <3");
    	}
    	if(StringUtils.isNotBlank(ftype)&&StringUtils.equals(ftype, "public")){
    		hql.append(" and a.ftype =3");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and a.sendDate >= :startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and a.sendDate <= :endTime");
    	}
    	hql.append(" order by a.sendDate desc");
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(userId)){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime+" 23:59:59");
    	}
    	return query.list();
    }
    /**
     * 获取执行人未打开汇报信息
     * @param userId
     * @param searchName
     * @param startTime
     * @param endTime
     * @param ftype
     * @return
     * @throws Exception
     */
    public List<MeetReportBase> getNoOpenReplyMeetReport(String userId,String searchName,String startTime,String endTime,String ftype)throws Exception{
    	StringBuffer hql=new StringBuffer();
    	if(StringUtils.isNotBlank(userId)&&StringUtils.isNotBlank(searchName)){ //用户不为空，并会议名称不为空
    		hql.append(" select a from MeetReportBase a ,MeetReportSendUsers b ,MeetBase c where a.isdel =0 ");
    		// isopen=0 sits on the MeetReportSendUsers row. When userId is blank that table is not
    		// joined, and no open-state filter applies at all.
    		hql.append(" and a.fid=b.reportId and b.isopen=0 and b.userId =:userId");
    		hql.append(" and a.meetId=c.fid and c.fname like :searchName");
    		hql.append(" and c.isDel =0");
    	}else if(StringUtils.isNotBlank(userId)&&StringUtils.isBlank(searchName)){//用户不为空,并会议名称为空
    		hql.append(" select a from MeetReportBase a,MeetReportSendUsers b where a.isdel =0 ");
    		hql.append(" and a.fid=b.reportId and b.isopen=0 and b.userId =:userId");
    	}else if(StringUtils.isNotBlank(searchName)&&StringUtils.isBlank(userId)){
    		// The no-user branches use "select a" with a single alias, which yields the same
    		// MeetReportBase list as the bare "from" form.
    		hql.append("select a  from MeetReportBase a,MeetBase c where a.isdel =0 ");
    		hql.append(" and a.meetId=c.fid and c.fname like :searchName");
    		hql.append(" and c.isDel =0 ");
    	}else{
    		hql.append("select a  from MeetReportBase a where a.isdel =0 ");
    	}
    	if(StringUtils.isNotBlank(ftype)&&StringUtils.equals(ftype, "draft")){
    		hql.append(" and a.ftype <3");
    	}
    	if(StringUtils.isNotBlank(ftype)&&StringUtils.equals(ftype, "public")){
    		hql.append(" and a.ftype =3");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and a.sendDate >= :startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and a.sendDate <= :endTime");
    	}
    	hql.append(" order by a.sendDate desc");
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(userId)){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime+" 23:59:59");
    	}
    	return query.list();
    }
    
    /**
     * 获取执行人的汇报信息
     * @param userId
     * @param searchName
     * @param startTime
     * @param endTime
     * @param ftype
     * @return
     * @throws Exception
     */
    public List<MeetReportBase> getNoOpenReplyMeetReport2(String userId,String searchName,String startTime,String endTime,String ftype)throws Exception{
    	StringBuffer hql=new StringBuffer();
    	
    	// Applies no isopen condition. Its results match the unpaged getReplyMeetReport for the
    	// same arguments.
    	if(StringUtils.isNotBlank(userId)&&StringUtils.isNotBlank(searchName)){ //用户不为空，并会议名称不为空
    		hql.append("select a from MeetReportBase a,MeetReportSendUsers b ,MeetBase c where a.isdel =0 ");
    		hql.append(" and a.fid =b.reportId and b.userId =:userId");
    		hql.append(" and a.meetId =c.fid and c.fname like :searchName");
    		hql.append(" and c.isDel =0");
    	}else if(StringUtils.isNotBlank(userId)&&StringUtils.isBlank(searchName)){//用户不为空,并会议名称为空
    		hql.append("select a  from MeetReportBase a,MeetReportSendUsers b where a.isdel =0 ");
    		hql.append(" and a.fid=b.reportId and b.userId =:userId");
    	}else if(StringUtils.isNotBlank(searchName)&&StringUtils.isBlank(userId)){
    		hql.append("select a  from MeetReportBase a,MeetBase c where a.isdel =0 ");
    		hql.append(" and a.meetId =c.fid and c.fname like :searchName");
    		hql.append(" and c.isDel =0");
    	}else{
    		hql.append("select a  from MeetReportBase a where a.isdel =0 ");
    	}
    	if(StringUtils.isNotBlank(ftype)&&StringUtils.equals(ftype, "draft")){
    		hql.append(" and a.ftype <3");
    	}
    	if(StringUtils.isNotBlank(ftype)&&StringUtils.equals(ftype, "public")){
    		hql.append(" and a.ftype =3");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and a.sendDate >= :startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and a.sendDate <= :endTime");
    	}
    	hql.append(" order by a.sendDate desc");
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(userId)){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime+" 23:59:59");
    	}
    	return query.list();
    }
    
    /**
     * 获取执行人的会议汇报
     * @param userId
     * @param searchName
     * @param startTime
     * @param endTime
     * @param ftype
     * @return
     * @throws Exception
     */
    public List<MeetReportBase> getReplyMeetReport(String userId,String searchName,String startTime,String endTime,String ftype,int startRow,String sortName,String sortType)throws Exception{
    	StringBuffer hql=new StringBuffer();
    	// Paged and sortable form of getReplyMeetReport, choosing among the same four FROM clauses
    	// by userId and searchName.
    	if(StringUtils.isNotBlank(userId)&&StringUtils.isNotBlank(searchName)){ //用户不为空，并会议名称不为空
    		hql.append("select a from MeetReportBase a,MeetReportSendUsers b,MeetBase c where a.isdel =0 ");
    		hql.append(" and a.fid=b.reportId and b.userId =:userId");
    		hql.append(" and a.meetId =c.fid and c.fname like :searchName");
    		hql.append(" and c.isDel =0");
    	}else if(StringUtils.isNotBlank(userId)&&StringUtils.isBlank(searchName)){//用户不为空,并会议名称为空
    		hql.append("select a from MeetReportBase a,MeetReportSendUsers b where a.isdel =0 ");
    		hql.append(" and a.fid =b.reportId and b.userId =:userId");
    	}else if(StringUtils.isNotBlank(searchName)&&StringUtils.isBlank(userId)){
    		hql.append("select a from MeetReportBase a,MeetBase c where a.isdel =0 ");
    		hql.append(" and a.meetId=c.fid and c.fname like :searchName");
    		hql.append(" and c.isDel =0");
    	}else{
    		hql.append("select a from MeetReportBase a where a.isdel =0 ");
    	}
    	if(StringUtils.isNotBlank(ftype)&&StringUtils.equals(ftype, "draft")){
    		hql.append(" and a.ftype <3");
    	}
    	if(StringUtils.isNotBlank(ftype)&&StringUtils.equals(ftype, "public")){
    		hql.append(" and a.ftype =3");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and a.sendDate >= :startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and a.sendDate <= :endTime");
    	}
    	// sortName gets the "a." prefix, so it must name a MeetReportBase property such as
    	// sendDate.
    	appendOrderBy(hql, "a.", sortName, sortType);
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(userId)){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime+" 23:59:59");
    	}
    	query.setFirstResult(startRow);
    	query.setMaxResults(20);
    	return query.list();
    }
    /**
     * 获取汇报信息
     * @param reportId
     * @return
     * @throws Exception
     */
    public List<MeetReportBase> getReportById(String reportId)throws Exception{
    	// Fetches a report by id with no isdel check. The result is a list that is empty when the
    	// id is unknown.
    	String hql=" from MeetReportBase a where a.fid =?";
    	Query query=session.createQuery(hql);
    	query.setString(0, reportId);
    	return query.list();
    }
    /**
     * 获取会议下所有的会议汇报。
     * @param meetId
     * @return
     * @throws Exception
     */
    public List<MeetReportBase> getReportByMeetId(String meetId)throws Exception{
    	// Unlike getReportById, this skips reports with isdel set.
    	String hql=" from MeetReportBase a where a.meetId =? and a.isdel =0";
    	Query query=session.createQuery(hql);
    	query.setString(0, meetId);
    	return query.list();
    }
    /**
     * 查询会议参与人员
     * @param meetId
     * @return
     */
    public List<MeetJoinUsers> getMeetJoinUsers(String meetId)throws Exception{
    	// Join users of the meeting with the highest ftype first.
    	String hql=" from MeetJoinUsers where meetId =? order by ftype desc";
    	Query query=session.createQuery(hql);
    	query.setString(0, meetId);
    	return query.list();
    }
    /**
     * 查询相关的汇报
     * @param userId
     * @param reportId
     * @param meetId
     * @return
     * @throws Exception
     */
    public List<MeetReportSendUsers> getReportSendUser(String userId,String reportId,String meetId)throws Exception{
    	// userId is required and always bound, so a null or blank userId matches rows with that
    	// exact value and does not widen the search. reportId and meetId are optional narrowing
    	// filters.
    	StringBuffer hql=new StringBuffer("from MeetReportSendUsers where userId =:userId");
    	if(StringUtils.isNotBlank(reportId)){
    		hql.append(" and reportId =:reportId ");
    	}
    	if(StringUtils.isNotBlank(meetId)){
    		hql.append(" and meetId =:meetId ");
    	}
    	Query query=session.createQuery(hql.toString());
    	query.setString("userId", userId);
    	if(StringUtils.isNotBlank(reportId)){
    		query.setString("reportId", reportId);
    	}
    	if(StringUtils.isNotBlank(meetId)){
    		query.setString("meetId", meetId);
    	}
    	return query.list();
    }
    
    /**
     * 查询会议汇报的执行人信息
     * @param userId
     * @param reportId
     * @param meetId
     * @return
     * @throws Exception
     */
    public List<MeetReportSendUsers> getMeetReportSendUser(String userId,String reportId,String meetId)throws Exception{
    	// "1=1" lets every optional filter begin with " and". When all three arguments are blank,
    	// every MeetReportSendUsers row is returned.
    	StringBuffer hql=new StringBuffer("from MeetReportSendUsers where 1=1 ");
    	if(StringUtils.isNotBlank(reportId)){
    		hql.append(" and reportId =:reportId ");
    	}
    	if(StringUtils.isNotBlank(meetId)){
    		hql.append(" and meetId =:meetId ");
    	}
    	if(StringUtils.isNotBlank(userId)){
    		hql.append(" and userId =:userId ");
    	}
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(reportId)){
    		query.setString("reportId", reportId);
    	}
    	if(StringUtils.isNotBlank(meetId)){
    		query.setString("meetId", meetId);
    	}
    	if(StringUtils.isNotBlank(userId)){
    		query.setString("userId", userId);
    	}
    	return query.list();
    }
    
    /**
     * 查询需要批复的会议汇报
     * @param userId
     * @return
     */
    public List<MeetReportBase> getNeedApprMeetReport(String userId){
    	// Reports by the user whose apprUserIds column holds any value. isdel and ftype are not
    	// checked.
    	StringBuffer hql=new StringBuffer("from MeetReportBase where userId=:userId and apprUserIds is not null");
    	Query query=session.createQuery(hql.toString());
    	query.setString("userId", userId);
    	return query.list();
    }
    
    /**
     * 查询批复信息
     * @param userId
     * @param ftype
     * @param startRow
     * @param maxRow
     * @return
     */
    public List<MeetReportBase> getApprMeetReport(String userId,int ftype,String apprUserId,int startRow,int maxRow,Sort sort,String searchName,String startTime,String endTime){
    	// Paged approval list. sort must be non-null, since its getters are called
    	// unconditionally. meetName is matched on the report itself, so no join to MeetBase is
    	// needed.
    	StringBuffer hql=new StringBuffer("from MeetReportBase where  apprUserIds is not null and isdel=0 ");
    	if(StringUtils.isNotBlank(userId)){
    		hql.append(" and userId=:userId ");
    	}
    	// ftype is an int and is written into the HQL as a literal rather than bound. 0 means
    	// "either 4 or 5". Example: ftype 4 appends " and ftype=4".
    	if(ftype!=0){
    		hql.append(" and ftype=").append(ftype);
    	}else{
    		hql.append(" and (ftype=4 or ftype = 5) ");
    	}
    	if(StringUtils.isNotBlank(apprUserId)){
    		// The approver filter is a text containment test on apprUserIds: any row whose stored
    		// text contains apprUserId matches.
    		hql.append(" and apprUserIds like :apprUserId");
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		hql.append(" and meetName like :searchName ");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and sendDate >= :startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and sendDate <= :endTime");
    	}
    	// No alias is used in this query, so the prefix is empty and sortName refers directly to a
    	// MeetReportBase property.
    	appendOrderBy(hql, "", sort.getSortName(), sort.getSortType());
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(userId)){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(apprUserId)){
    		query.setString("apprUserId", "%"+apprUserId+"%");
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime+" 23:59:59");
    	}
    	query.setFirstResult(startRow);
    	// maxRow is the page size. Together with startRow, it slices the sorted list, whose total
    	// comes from getCountApprMeetReport.
    	query.setMaxResults(maxRow);
    	return query.list();
    }
    
    /**
     * 我已批复和未批复的批复信息总数
     * @param userId
     * @param ftype
     * @param apprUserId
     * @return
     */
    public int getCountApprMeetReport(String userId,int ftype,String apprUserId,String searchName,String startTime,String endTime){
    	// Counts the rows getApprMeetReport would page through, using the same filters without
    	// ORDER BY or paging. Any filter added to one method must be added to the other, or page
    	// totals drift from the listed rows.
    	StringBuffer hql=new StringBuffer("select count(fid) from MeetReportBase where  apprUserIds is not null and isdel=0 ");
    	if(StringUtils.isNotBlank(userId)){
    		hql.append(" and userId=:userId ");
    	}
    	if(ftype!=0){
    		hql.append(" and ftype=").append(ftype);
    	}else{
    		hql.append(" and (ftype=4 or ftype = 5) ");
    	}
    	if(StringUtils.isNotBlank(apprUserId)){
    		hql.append(" and apprUserIds like :apprUserId");
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		hql.append(" and meetName like :searchName ");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		hql.append(" and sendDate >= :startTime");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		hql.append(" and sendDate <= :endTime");
    	}
    	Query query=session.createQuery(hql.toString());
    	if(StringUtils.isNotBlank(userId)){
    		query.setString("userId", userId);
    	}
    	if(StringUtils.isNotBlank(apprUserId)){
    		query.setString("apprUserId", "%"+apprUserId+"%");
    	}
    	if(StringUtils.isNotBlank(searchName)){
    		query.setString("searchName", "%"+searchName+"%");
    	}
    	if(StringUtils.isNotBlank(startTime)){
    		query.setString("startTime", startTime+" 00:00:00");
    	}
    	if(StringUtils.isNotBlank(endTime)){
    		query.setString("endTime", endTime+" 23:59:59");
    	}
    	// A count query yields a single value. toString then parseInt turns the numeric result
    	// into an int, so a count above Integer.MAX_VALUE would throw NumberFormatException. A
    	// null result gives 0.
    	Object obj=query.uniqueResult();
    	if(obj!=null){
    		return Integer.parseInt(obj.toString());
    	}
    	return 0;
    }
    
    private static void appendOrderBy(StringBuffer hql,String prefix,String sortName,String sortType){
    	// sortName is concatenated into the HQL rather than bound, so it must look like a property
    	// path: a letter or underscore, then letters, digits, underscores or dots. Example:
    	// "startDate" and "room.findex" pass, while null or "x y" throws IllegalArgumentException.
    	if(sortName==null||!sortName.matches("[A-Za-z_][A-Za-z0-9_.]*")){
    		throw new IllegalArgumentException("sortName: "+sortName);
    	}
    	// Surrounding spaces are trimmed. Null or blank leaves the direction empty, so the
    	// database's default ascending order applies. Only "asc" or "desc", in any case, are
    	// accepted.
    	String type=sortType==null?"":sortType.trim();
    	if(type.length()>0&&!"asc".equalsIgnoreCase(type)&&!"desc".equalsIgnoreCase(type)){
    		throw new IllegalArgumentException("sortType: "+sortType);
    	}
    	// Example: prefix "a.", sortName "startDate" and sortType "DESC" append " order by
    	// a.startDate DESC". An empty type leaves a trailing space, which HQL ignores.
    	hql.append(" order by ").append(prefix).append(sortName).append(" ").append(type);
    }
}
