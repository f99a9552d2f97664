/*
 * Builds HQL over CertBase certificate records using a session passed in by the caller: get, save,
 * update and hard delete, a query for certificates whose reminder window covers today, and a
 * filtered, paged list with a matching count. Apart from the get and the hard delete, every query
 * skips rows whose isDel flag is set. getCertList and getCertsCount apply the same filters, so a
 * page and its total agree only while the two filter blocks are kept identical.
 */
package com.e3.model.cert;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.CertBase;
import com.e3.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 证照model层
 *
 */
public class CertDao extends ProxyDao {

	public CertDao(Session session) {
		super(session);
	}
	
	public CertBase getCertById(String fid){
		return (CertBase) session.get(CertBase.class, fid);
	}
	
	/**
	 * 删除证照记录
	 * @param fid
	 */
	public void delCertById(String fid) {
		// Physically removes the row with a bulk HQL delete rather than setting isDel; an unknown
		// fid deletes nothing.
		StringBuffer sb = new StringBuffer();
		sb.append("delete CertBase where fid=:fid");
		Query query = session.createQuery(sb.toString());
		query.setString("fid", fid);
		query.executeUpdate();
	}
	
	/**
	 * 保存证照
	 * @param certBase
	 */
	public void saveCert(CertBase certBase) {
		session.save(certBase);
	}
	
	public void updateCert(CertBase certBase) {
		session.update(certBase);
	}
	
	/**
	 * 查询人员需要提示的证照列表
	 * @return
	 */
	public List<CertBase> getNeedAttentionCert(){
		// Formats the current date with the pattern yyyy-MM-dd and adds midnight, so both
		// comparisons below measure against the start of the current day, not the current moment.
		String nowDate = CommonUtils.format(new Date(), "yyyy-MM-dd");
		nowDate += " 00:00:00";
		StringBuffer hql = new StringBuffer("select a from CertBase a where a.isDel=0 and ");
		hql.append(" a.hintDate <= '").append(nowDate).append("' and ");
		// A certificate is picked when its hintDate is on or before today and the sum
		// hintDate+hintCount, computed by the database, is on or after today; the subquery reads
		// the same table, so it works as a second condition on each row.
		hql.append(" a.fid in (select fid from CertBase b where  (b.hintDate+b.hintCount)>='");
		hql.append(nowDate).append("')");
		
		Query query = session.createQuery(hql.toString());
		return query.list();
	}
	
	/**
	 * 查询证照列表
	 * @param certBase
	 * @param manager
	 * @param startRow
	 * @param rowCount
	 * @return
	 */
	public List<CertBase> getCertList(CertBase certBase, String manager, Integer startRow,Integer rowCount) {
		List<CertBase> certList = new ArrayList<CertBase>();
		Map<String, String> params = new HashMap<String, String>();
		StringBuffer sb = new StringBuffer();
		sb.append("from CertBase where isDel=0 and 1=1");
		// Text filters match substrings: a certNo of A1 becomes the pattern %A1%, which matches
		// any number containing A1.
		if(StringUtils.isNotBlank(certBase.getCertNo())){
			sb.append(" and certNo like :certNo");
			params.put("certNo", "%" + certBase.getCertNo() + "%");
		}
		if(StringUtils.isNotBlank(certBase.getCertName())){
			sb.append(" and certName like :certName");
			params.put("certName", "%" + certBase.getCertName() + "%");
		}
		if(StringUtils.isNotBlank(certBase.getCertType())){
			sb.append(" and certType=:certType");
			params.put("certType", certBase.getCertType());
		}
		// manager and certBase.getManageUserId become two separate conditions on the same column,
		// so when both are given and differ, no row matches.
		if(StringUtils.isNotBlank(manager)){
			sb.append(" and manageUserId=:manager");
			params.put("manager", manager);
		}
		if(StringUtils.isNotBlank(certBase.getManageUserId())){
			sb.append(" and manageUserId=:manageUserId");
			params.put("manageUserId", certBase.getManageUserId());
		}
		
		// Dates are formatted to the second and written as quoted literals into the HQL itself;
		// only the string filters are bound as named parameters.
		SimpleDateFormat df  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		if(certBase.getStartDate()!=null){
			String startDate = df.format(certBase.getStartDate());
			sb.append(" and startDate >='").append(startDate).append("'");
		}
		if(certBase.getEndDate()!=null){
			String endDate = df.format(certBase.getEndDate());
			sb.append(" and endDate <='").append(endDate).append("'");
		}
		if(certBase.getNextCheckBeginDate()!=null){
			String nextCheckBeginDate = df.format(certBase.getNextCheckBeginDate());
			sb.append(" and nextCheckBeginDate >='").append(nextCheckBeginDate).append("'");
		}
		if(certBase.getNextCheckEndDate()!=null){
			String nextCheckEndDate = df.format(certBase.getNextCheckEndDate());
			sb.append(" and nextCheckEndDate <='").append(nextCheckEndDate).append("'");
		}
		sb.append(" order by nextCheckBeginDate,startDate ");
		
		Query query = session.createQuery(sb.toString());
		// The map holds only keys whose clause was appended above, so every bound name exists in
		// the query.
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.setString(param.getKey(), param.getValue());
		}
		// startRow is zero-based: startRow 20 with rowCount 10 returns the third page of ten. A
		// null startRow or rowCount throws NullPointerException when unboxed to int.
		query.setFirstResult(startRow);
		query.setMaxResults(rowCount);
		
		certList = query.list();
		
		return certList;
	}
	
	
	/**
	 * 查询证照个数
	 * @param certBase
	 * @param manager
	 * @return
	 */
	public int getCertsCount(CertBase certBase, String manager){
		Map<String, String> params = new HashMap<String, String>();
		StringBuffer sb = new StringBuffer();
		// Uses the same filters as getCertList but with no ordering or paging, so the result is
		// the total across all pages.
		sb.append("select count(*) from CertBase a where isDel=0 ");
		if(StringUtils.isNotBlank(certBase.getCertNo())){
			sb.append(" and certNo like :certNo");
			params.put("certNo", "%" + certBase.getCertNo() + "%");
		}
		if(StringUtils.isNotBlank(certBase.getCertName())){
			sb.append(" and certName like :certName");
			params.put("certName", "%" + certBase.getCertName() + "%");
		}
		if(StringUtils.isNotBlank(certBase.getCertType())){
			sb.append(" and certType=:certType");
			params.put("certType", certBase.getCertType());
		}
		if(StringUtils.isNotBlank(manager)){
			sb.append(" and manageUserId=:manager");
			params.put("manager", manager);
		}
		if(StringUtils.isNotBlank(certBase.getManageUserId())){
			sb.append(" and manageUserId=:manageUserId");
			params.put("manageUserId", certBase.getManageUserId());
		}
		
		SimpleDateFormat df  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		if(certBase.getStartDate()!=null){
			String startDate = df.format(certBase.getStartDate());
			sb.append(" and startDate >='").append(startDate).append("'");
		}
		if(certBase.getEndDate()!=null){
			String endDate = df.format(certBase.getEndDate());
			sb.append(" and endDate <='").append(endDate).append("'");
		}
		if(certBase.getNextCheckBeginDate()!=null){
			String nextCheckBeginDate = df.format(certBase.getNextCheckBeginDate());
			sb.append(" and nextCheckBeginDate >='").append(nextCheckBeginDate).append("'");
		}
		if(certBase.getNextCheckEndDate()!=null){
			String nextCheckEndDate = df.format(certBase.getNextCheckEndDate());
			sb.append(" and nextCheckEndDate <='").append(nextCheckEndDate).append("'");
		}
		
		//先查询总数
		Query query = session.createQuery(sb.toString());
		for (Map.Entry<String, String> param : params.entrySet()) {
			query.setString(param.getKey(), param.getValue());
		}

		// count(*) arrives as a number object and is converted to an int through its string form.
		return new Integer(query.uniqueResult().toString());
	}
	
	/**
	 * 根据类型查询个数
	 * @param certType
	 * @return
	 */
	public int getCertsByType(String certType){
		StringBuffer sb = new StringBuffer();
		sb.append("select count(*) from CertBase a where isDel=0 ");
		// A blank certType drops the filter, and the method then counts every non-deleted
		// certificate.
		if(StringUtils.isNotBlank(certType)){
			sb.append(" and certType=:certType");
		}
		//先查询总数
		Query query = session.createQuery(sb.toString());
		if(StringUtils.isNotBlank(certType)){
			query.setString("certType", certType);
		}

		return new Integer(query.uniqueResult().toString());
	}
}
