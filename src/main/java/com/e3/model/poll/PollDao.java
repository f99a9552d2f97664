/*
 * Runs HQL reads, writes and bulk deletes for polls: the poll records (PollBase), their questions
 * (PollItem), options, participant links (PollUser) and answers, all through the Hibernate Session
 * given to the constructor and held by ProxyDao. The list methods build the query text step by
 * step. A filter's condition is appended, and its named parameter later bound, only when that
 * argument is non-blank, so every filter is optional. The ftype value separates drafts (below 3)
 * from published polls (3 and above), and autoendPoll moves expired auto-ending polls from 3 to 4.
 * Paged overloads sort through orderBy and return at most 20 rows starting at startRow.
 */
package com.e3.model.poll;

import com.e3.Constants;
import com.e3.db.ProxyDao;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.PollBase;
import com.e3.orm.e3.PollItem;
import com.e3.orm.e3.PollItemOption;
import com.e3.orm.e3.PollUser;
import com.e3.orm.e3.PollUserAnswer;
import com.e3.utils.CommonUtils;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class PollDao extends ProxyDao{

	/**
	 * The session is handed to ProxyDao and used by every method here, so all of them share its
	 * transaction and first-level cache.
	 */
	public PollDao(Session session) {
		super(session);
	}
	
	/*
	 * 删除主题调查下的问题
	 */
	public void deleteItemByPollId(String pollId)throws HibernateException{
		String hql = "delete from PollItem where pollId =:pollId" ;
		Query query = session.createQuery(hql) ;
		query.setString("pollId", pollId) ;
		query.executeUpdate() ;
	}
	
	/*
	 * 删除主题调查
	 */
	public void deletePollById(String pollId)throws HibernateException{
		String hql = "delete from PollBase where fid =:fid" ;
		Query query = session.createQuery(hql) ;
		query.setString("fid", pollId) ;
		query.executeUpdate() ;
	}
	
	/*
	 * 删除主题调查下的所有人员
	 */
	public void deleteUserByPollId(String pollId)throws HibernateException{
		String hql = "delete from PollUser where pollId =:pollId" ;
		Query query = session.createQuery(hql) ;
		query.setString("pollId", pollId) ;
		query.executeUpdate();
	}
	
	/**
	 * 删除主题调查下的所有选项
	 * @param pollId
	 * @throws HibernateException
	 */
	public void deleteOptionByPollId(String pollId)throws HibernateException{
		String hql = "delete from PollItemOption a where a.pollItemId in (select distinct fid from PollItem where pollId =:pollId)" ;
		Query query = session.createQuery(hql) ;
		query.setString("pollId", pollId) ;
		query.executeUpdate();
	}
	/**
	 * 获取主题调查下的选项
	 * @param pollId
	 * @throws HibernateException
	 */
	public List<PollItemOption> getOptionsByPollId(String pollId) throws HibernateException{
		// The join yields one row per option-question pair. Distinct removes repeated options, and
		// a pollId with no questions gives an empty list.
		String hql = "select distinct a from PollItemOption a,PollItem b where a.pollItemId =b.fid and b.pollId =:pollId" ;
		Query query = session.createQuery(hql) ;
		query.setString("pollId", pollId) ;
		return query.list();
	}
	
	/**
	 * Builds the "a.<field> <direction>" ORDER BY fragment used by the paged overloads. An
	 * unchecked field falls back to issueDate, and any sortType other than "desc" (ignoring case
	 * and outer spaces) gives "asc". Example: (" createTime ", "DESC ") gives "a.createTime desc",
	 * while ("name;x", null) gives "a.issueDate asc".
	 */
	private static String orderBy(String sortName,String sortType){
		String field = isPropertyName(sortName) ? sortName.trim() : "issueDate";
		String direction = "desc".equalsIgnoreCase(StringUtils.trim(sortType)) ? "desc" : "asc";
		return "a."+field+" "+direction;
	}
	
	/**
	 * Accepts a dotted path made of letters, digits and underscores only, so the field can be
	 * spliced into the query text. Examples: "user.name" passes, while "a..b", "a b" and "name."
	 * fail. The charAt(i - 1) check cannot go out of range because position 0 must be a letter, so
	 * a dot is never at index 0.
	 */
	private static boolean isPropertyName(String name){
		if(StringUtils.isBlank(name)){
			return false;
		}
		String s = name.trim();
		if(!Character.isLetter(s.charAt(0)) || s.endsWith(".")){
			return false;
		}
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			if(!(Character.isLetterOrDigit(c) || c == '_' || (c == '.' && s.charAt(i - 1) != '.'))){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * saveOrUpdate lets Hibernate choose between insert and update from the entity's identifier
	 * state. save always schedules an insert.
	 */
	public void saveOrUpDate(Object object)throws HibernateException{
		session.saveOrUpdate(object) ;
	}
	public void save(Object object)throws HibernateException{
		session.save(object);
	}
	
	/**
	 * 前台草稿箱列表
	 * @param userId
	 * @param searchName
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	public List<PollBase> getDraftPolls(String userId,String searchName,String startTime,String endTime) throws Exception{
		// Drafts are the polls with ftype below 3. Start and end times are bound as strings and
		// compared with issueDate, so they must use the format the database accepts for that
		// column.
		String hql = "select a from PollBase as a where a.ftype<3";
		if(StringUtils.isNotBlank(searchName)){
			hql += " and fname like :searchName" ;
		}
		if(StringUtils.isNotBlank(startTime)){
			hql += " and a.issueDate >= :startTime" ;
		}
		if(StringUtils.isNotBlank(endTime)){
			hql += " and a.issueDate <= :endTime" ;
		}
		// A blank userId, or "admin" in any letter case, lists drafts of all users. Any other
		// value restricts the list to polls whose userId matches.
		boolean filterUser = StringUtils.isNotBlank(userId) && !StringUtils.equalsIgnoreCase("admin",userId);
		if(filterUser){
			hql += " and a.userId =:userId" ;
		}
		hql += " order by a.issueDate desc,a.createTime desc ";
		Query query = session.createQuery(hql) ;
		// Each binding repeats the test that appended its condition. Hibernate fails when a named
		// parameter in the query is left unbound, or when a name is bound that the query lacks.
		// Both places must change together.
		if(StringUtils.isNotBlank(searchName)){
			query.setString("searchName", "%"+searchName+"%") ;
		}
		if(StringUtils.isNotBlank(startTime)){
			query.setString("startTime", startTime) ;
		}
		if(StringUtils.isNotBlank(endTime)){
			query.setString("endTime", endTime) ;
		}
		if(filterUser){
			query.setString("userId", userId) ;
		}
		return query.list();
	}
	/**
	 * Same filters as the unpaged overload, but the caller chooses the sort. createTime desc
	 * breaks ties so that pages stay in a stable order.
	 */
	public List<PollBase> getDraftPolls(String userId,String searchName,String startTime,String endTime,int startRow,String sortName,String sortType) throws Exception{
		String hql = "select a from PollBase as a where a.ftype <3";
		if(StringUtils.isNotBlank(searchName)){
			hql += " and a.fname like :searchName" ;
		}
		if(StringUtils.isNotBlank(startTime)){
			hql += " and a.issueDate >= :startTime" ;
		}
		if(StringUtils.isNotBlank(endTime)){
			hql += " and a.issueDate <= :endTime" ;
		}
		boolean filterUser = StringUtils.isNotBlank(userId) && !StringUtils.equalsIgnoreCase("admin",userId);
		if(filterUser){
			hql += " and a.userId =:userId" ;
		}
		hql += " order by "+orderBy(sortName,sortType)+",a.createTime desc";
		Query query = session.createQuery(hql) ;
		if(StringUtils.isNotBlank(searchName)){
			query.setString("searchName", "%"+searchName+"%") ;
		}
		if(StringUtils.isNotBlank(startTime)){
			query.setString("startTime", startTime) ;
		}
		if(StringUtils.isNotBlank(endTime)){
			query.setString("endTime", endTime) ;
		}
		if(filterUser){
			query.setString("userId", userId) ;
		}
		// Returns at most 20 rows from the zero-based startRow. For example, startRow 40 yields
		// the third page.
		query.setFirstResult(startRow);
		query.setMaxResults(20);
		return query.list() ;
	}
	
	/**
	 * 后台已发布列表
	 * @param userId
	 * @param searchName
	 * @param startTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	public List<PollBase> getPublishPolls(String userId,String searchName,String startTime,String endTime) throws Exception{
		// Published polls are those with ftype 3 or higher, which includes the ended state 4 set
		// by autoendPoll. The user filter follows the same admin rule as the draft lists.
		String hql = "select a from PollBase as a where a.ftype >=3";
		if(StringUtils.isNotBlank(searchName)){
			hql += " and a.fname like :searchName" ;
		}
		if(StringUtils.isNotBlank(startTime)){
			hql += " and a.issueDate >= :startTime" ;
		}
		if(StringUtils.isNotBlank(endTime)){
			hql += " and a.issueDate <= :endTime" ;
		}
		boolean filterUser = StringUtils.isNotBlank(userId) && !StringUtils.equalsIgnoreCase("admin",userId);
		if(filterUser){
			hql += " and a.userId =:userId" ;
		}
		hql += " order by a.issueDate desc,a.createTime desc ";
		Query query = session.createQuery(hql) ;
		if(StringUtils.isNotBlank(searchName)){
			query.setString("searchName", "%"+searchName+"%") ;
		}
		if(StringUtils.isNotBlank(startTime)){
			query.setString("startTime", startTime) ;
		}
		if(StringUtils.isNotBlank(endTime)){
			query.setString("endTime", endTime) ;
		}
		if(filterUser){
			query.setString("userId", userId) ;
		}
		return query.list();
	}
	/**
	 * Paged, caller-sorted variant of getPublishPolls, with 20 rows per page and createTime desc
	 * as the secondary order.
	 */
	public List<PollBase> getPublishPolls(String userId,String searchName,String startTime,String endTime,int startRow,String sortName,String sortType) throws Exception{
		String hql = "select a from PollBase as a where a.ftype >=3";
		if(StringUtils.isNotBlank(searchName)){
			hql += " and a.fname like :searchName" ;
		}
		if(StringUtils.isNotBlank(startTime)){
			hql += " and a.issueDate >= :startTime" ;
		}
		if(StringUtils.isNotBlank(endTime)){
			hql += " and a.issueDate <= :endTime" ;
		}
		boolean filterUser = StringUtils.isNotBlank(userId) && !StringUtils.equalsIgnoreCase("admin",userId);
		if(filterUser){
			hql += " and a.userId =:userId" ;
		}
		hql += " order by "+orderBy(sortName,sortType)+",a.createTime desc ";
		Query query = session.createQuery(hql) ;
		if(StringUtils.isNotBlank(searchName)){
			query.setString("searchName", "%"+searchName+"%") ;
		}
		if(StringUtils.isNotBlank(startTime)){
			query.setString("startTime", startTime) ;
		}
		if(StringUtils.isNotBlank(endTime)){
			query.setString("endTime", endTime) ;
		}
		if(filterUser){
			query.setString("userId", userId) ;
		}
		query.setFirstResult(startRow);
		query.setMaxResults(20);
		return query.list();
	}
	
	/*
	 * 根据id取得主题调查
	 */
	public List<PollBase> getPollById(String pollId)throws Exception{
		// Returns a list rather than one entity. It is empty when no poll has this fid.
		String hql = "select a from PollBase as  a where a.fid =:pollId" ;
		Query query = session.createQuery(hql) ;
		query.setString("pollId", pollId) ;
		return query.list();
	}
	
	/*
	 * 根据poll.fid 获得pollItem
	 */
	
	public List<PollItem> getPollItemByPollId(String pollId)throws Exception{
		// Questions come back in findex order, the display order within the poll.
		String hql = "select a from PollItem as a where a.pollId =:pollId order by a.findex asc" ;
		Query query = session.createQuery(hql) ;
		query.setString("pollId", pollId) ;
		return query.list();
	}
	
	/**
	 * 根据调查问题id 获得选项
	 * @param itemId
	 * @return
	 * @throws Exception
	 */
	public List<PollItemOption> getPollItemOptionByItemId(String itemId) throws Exception{
		// Options are ordered by findex within their question.
		String hql = "select a from PollItemOption a where a.pollItemId =:itemId order by a.findex asc" ;
		Query query = session.createQuery(hql) ;
		query.setString("itemId", itemId);
		return query.list() ;
	}
	
	/*
	 * 根据用户id 获得该用户的投票列表
	 */
	public List<PollBase> getMyPolls(String userId,String searchName,String startTime,String endTime,String unitId)throws Exception{
		StringBuffer hql = new StringBuffer("") ;
		hql.append("select distinct a from PollBase a,PollUser b where a.ftype >=3 and a.fid =b.pollId and b.userId = :userId ");
		if(StringUtils.isNotBlank(searchName)){
			hql.append(" and a.fname like :searchName") ;
		}
		if(StringUtils.isNotBlank(startTime)){
			hql.append(" and a.issueDate >= :startTime") ; 
		}
		if(StringUtils.isNotBlank(endTime)){
			hql.append(" and a.issueDate <= :endTime");
		}
		if(StringUtils.isNotBlank(unitId)){
			hql.append(" and a.unitId = :unitId");
		}
		hql.append(" order by a.issueDate desc,a.createTime desc");
		Query query = session.createQuery(hql.toString()) ;
		query.setString("userId", userId) ;
		if(StringUtils.isNotBlank(searchName)){
			query.setString("searchName", "%"+searchName+"%") ;
		}
		if(StringUtils.isNotBlank(startTime)){
			query.setString("startTime", startTime) ;
		}
		if(StringUtils.isNotBlank(endTime)){
			query.setString("endTime", endTime) ;
		}
		if(StringUtils.isNotBlank(unitId)){
			query.setString("unitId", unitId) ;
		}
		return query.list() ;
	}
	/*
	 * 分页并按指定字段排序的用户投票列表
	 */
	public List<PollBase> getMyPolls(String userId,String searchName,String startTime,String endTime,String unitId,int startRow,String sortName,String sortType)throws Exception{
		StringBuffer hql = new StringBuffer("") ;
		hql.append("select distinct a from PollBase a,PollUser b where a.ftype >=3 and  a.fid=b.pollId and b.userId = :userId ");
		if(StringUtils.isNotBlank(searchName)){
			hql.append(" and a.fname like :searchName") ;
		}
		if(StringUtils.isNotBlank(startTime)){
			hql.append(" and a.issueDate >= :startTime") ; 
		}
		if(StringUtils.isNotBlank(endTime)){
			hql.append(" and a.issueDate <= :endTime");
		}
		if(StringUtils.isNotBlank(unitId)){
			hql.append(" and a.unitId = :unitId");
		}
		hql.append(" order by "+orderBy(sortName,sortType)+",a.createTime desc");
		Query query = session.createQuery(hql.toString()) ;
		query.setString("userId", userId) ;
		if(StringUtils.isNotBlank(searchName)){
			query.setString("searchName", "%"+searchName+"%") ;
		}
		if(StringUtils.isNotBlank(startTime)){
			query.setString("startTime", startTime) ;
		}
		if(StringUtils.isNotBlank(endTime)){
			query.setString("endTime", endTime) ;
		}
		if(StringUtils.isNotBlank(unitId)){
			query.setString("unitId", unitId) ;
		}
		query.setFirstResult(startRow);
		query.setMaxResults(20);
		return query.list() ;
	}
	
	/**
	 * 根据pollId和userId查询与创建时间相比较的投票
	 * @param pollId 主题调查id
	 * @param userId 用户id
	 * @param isSueDate 创建时间
	 * @param type  	0  之前的 1 之后的
	 */
	public List<PollBase> getMyVotedPolls(String pollId,String userId,String isSueDate,int type,String hasVoted,boolean isMyPool) throws Exception{
		StringBuffer hql = new StringBuffer() ;
		if(isMyPool){
			hql.append("select a from PollBase a where a.ftype >=3 and a.fid <>:pollId ") ;
			hql.append(" and a.userId = :userId ") ;
		}else{
			if(StringUtils.isBlank(hasVoted) && !StringUtils.equalsIgnoreCase(userId, "admin")){
				hql.append("select distinct a from PollBase a,PollUser b where a.ftype >=3 and a.fid <>:pollId ");
				hql.append(" and a.fid=b.pollId and b.userId = :userId ") ;
			}else{
				if("true".equals(hasVoted)){
					hql.append("select distinct a from PollBase a,PollUser b where a.ftype >=3 and a.fid <>:pollId ");
					hql.append(" and a.fid=b.pollId and b.userId = :userId and b.isPolled =1 ") ;
				}else if("false".equals(hasVoted)){
					hql.append("select distinct a from PollBase a,PollUser b where a.ftype >=3 and a.fid <>:pollId ");
					hql.append(" and a.fid=b.pollId and b.userId = :userId and b.isPolled =0 ") ;
				}else{
					hql.append("select distinct a from PollBase a,PollUser b where a.ftype >=3 and a.fid <>:pollId ");
					hql.append(" and a.fid=b.pollId and b.userId = :userId ") ;
				}
			}
		}
		// type 0 takes polls created before isSueDate, nearest first. type 1 takes polls created
		// after it, nearest first. Any other type, or a blank date, adds no time filter and no
		// ordering.
		if(type == 0 && StringUtils.isNotBlank(isSueDate)){
			hql.append(" and a.createTime < :isSueDate");
			hql.append(" order by a.createTime desc");
		}
		if(type == 1 && StringUtils.isNotBlank(isSueDate)){
			hql.append(" and a.createTime > :isSueDate");
			hql.append(" order by a.createTime asc");
		}
		
		Query query = session.createQuery(hql.toString()) ;
		query.setString("pollId", pollId) ;
		if((type == 0 || type == 1) && StringUtils.isNotBlank(isSueDate)){
			query.setString("isSueDate", isSueDate) ;
		}
		// Every branch above contains :userId, so it is always bound. An admin id in any letter
		// case is bound as lowercase "admin".
		if(!StringUtils.equalsIgnoreCase(userId, "admin")){
			query.setString("userId", userId) ;
		}else{
			query.setString("userId", "admin") ;
		}
		return query.list() ;
	}
	
	/***获取用户相关的主题调查***/
	public List<PollBase> getMyVotedPolls(String userId,String hasVoted) throws Exception{
		StringBuffer hql = new StringBuffer() ;
		hql.append("select distinct a from PollBase a,PollUser b where a.ftype =3 ") ;
		if(StringUtils.isBlank(hasVoted)&&!StringUtils.equalsIgnoreCase(userId, "admin")){
			hql.append(" and a.fid=b.pollId and b.userId = :userId ") ;
		}else if ("true".equals(hasVoted)){
			hql.append(" and a.fid =b.pollId and b.userId = :userId and b.isPolled =1 ");
		}else if ("false".equals(hasVoted)){
			hql.append(" and a.fid=b.pollId and b.userId = :userId and b.isPolled =0 and b.isAbstain=0 ");
		}else{
			hql.append(" and a.fid=b.pollId and b.userId = :userId ") ;
		}
		hql.append(" order by a.issueDate desc,a.createTime desc");
		
		Query query = session.createQuery(hql.toString()) ;
		if(!StringUtils.equalsIgnoreCase(userId, "admin")){
			query.setString("userId", userId) ;
		}else{
			query.setString("userId", "admin") ;
		}
		
		return query.list() ;
	}
	/*
	 * 根据userId查询该用户所有与用户相关的主题调查
	 */
	public List<PollUser> getAllPollUsers(String userId)throws Exception{
		// One row per poll the user is linked to, ordered by the link's fid in descending order.
		String hql = "select a from PollUser a where a.userId = :userId order by a.fid desc" ;
		Query query = session.createQuery(hql) ;
		query.setString("userId", userId) ;
		return query.list();
	}
	/*
	 * 根据pollId得到该调查下所有人员列表
	 */
	public List<PollUser> getAllPollUserByPollId(String pollId)throws Exception{
		String hql = "from PollUser a where a.pollId = :pollId" ;
		Query query = session.createQuery(hql);
		query.setString("pollId", pollId) ;
		return query.list();
	}
	
	/*
	 * 根据pollId userId 删除答案
	 */
	public void deletePollUserAnswer(String pollId,String userId)throws Exception{
		// Deletes every answer this user gave in the poll. Callers that replace a submission can
		// then save a fresh set.
		String hql = "delete from PollUserAnswer a  where a.pollId =:pollId and a.userId =:userId" ;
		Query  query = session.createQuery(hql) ;
		query.setString("pollId", pollId) ;
		query.setString("userId", userId) ;
		query.executeUpdate() ;
	}
	
	
	/*
	 * 根据pollId userId 查询答案
	 */
	public List<PollUserAnswer> getMyPollUserAnswer(String pollId,String userId)throws Exception{
		// Returns the user's answers in the poll, ordered by answer fid in descending order.
		String hql = "select a from PollUserAnswer a where a.pollId =:pollId and a.userId = :userId order by a.fid desc" ;
		Query query = session.createQuery(hql) ;
		query.setString("pollId", pollId) ;
		query.setString("userId", userId) ;
		return query.list() ;
	}
	
	
	/*
	 * 查看统计中根据不同统计类型(itemType) 查询用户答案
	 * itemType 为 notchoice 时查询 ftype=1 的问题，否则查询 ftype<>1 的问题
	 */
	public List<PollUserAnswer>	getPollUserAnswer(String pollId,String itemType)throws Exception{
		// "notchoice" selects answers to questions whose ftype is 1. Any other value, including
		// null, selects every other question type. Distinct removes repeats caused by the join
		// with PollItem.
		StringBuffer hql = new StringBuffer("select distinct a from PollUserAnswer a,PollItem b ");
		if(StringUtils.equals(itemType, "notchoice")){
			hql.append("where a.itemId=b.fid and b.pollId =:pollId and b.ftype =1") ;
		}else{
			hql.append("where a.itemId=b.fid and b.pollId =:pollId and b.ftype <>1");
		}
		hql.append(" order by a.fid desc") ;
		Query query = session.createQuery(hql.toString()) ;
		query.setString("pollId", pollId) ;
		return query.list();
	}
	
	/*
	 * 根据pollId 查询所有用户答案
	 */
	public List<PollUserAnswer>	getPollUserAnswer(String pollId)throws Exception{
		StringBuffer hql = new StringBuffer("") ;
		// Returns all answers in the poll, with no join and no question-type split.
		hql.append("select a from PollUserAnswer a where a.pollId =:pollId") ;
		hql.append(" order by a.fid desc") ;
		Query query = session.createQuery(hql.toString()) ;
		query.setString("pollId", pollId) ;
		return query.list();
	}
	
	/**
	 * 点击某个答案时查看给出此答案的用户
	 * @param pollId
	 * @param itemId
	 * @param optionId
	 * @return
	 * @throws Exception
	 */
	public List<HrUser> lookPollUsers(String pollId,String itemId,String optionId)throws Exception{
		// Joins users to answers on HrUser.fid = PollUserAnswer.userId and keeps those who chose
		// this option on this question. Distinct lists each user once, ordered by userNo in
		// descending order.
		StringBuffer hql = new StringBuffer("select distinct a from  HrUser a,PollUserAnswer b where a.fid=b.userId and b.pollId =:pollId and b.itemId =:itemId")
			.append(" and b.optionId =:optionId ");
		hql.append(" order by a.userNo desc") ;
		Query query = session.createQuery(hql.toString()) ;
		query.setString("pollId", pollId) ;
		query.setString("itemId", itemId) ;
		query.setString("optionId", optionId) ;
		return query.list();
	}
	
	/*
	 * 将已到结束时间且设置自动结束的调查置为结束状态
	 */
	public void autoendPoll(){
	    // The current time is formatted with Constants.simpleDateFormate[1] and embedded as a
	    // literal. The endDate comparison therefore depends on endDate being stored in that same
	    // format.
	    String currTime = CommonUtils.format(new Date(), Constants.simpleDateFormate[1]);
		// Only polls with autoEnd=0 and ftype 3 whose endDate is at or before now move to ftype 4.
		// After that, getMyVotedPolls(userId, hasVoted), which needs ftype 3, no longer lists
		// them.
		StringBuffer hql = new StringBuffer("update PollBase a set ftype=4 where a.autoEnd=0");
        hql.append(" and a.ftype=3 ");
        hql.append(" and a.endDate <= '"+currTime+"'");
        Query query = session.createQuery(hql.toString());
        query.executeUpdate();
	}
	
}
