/*
 * Opens a Hibernate session through E3HibernateUtil for each call, runs one or more SysTemplateDao
 * operations on it, and closes it in a finally block, so every entity it returns is detached.
 * Reads use a plain session. Writes use a transactional session: they commit at the end, and on an
 * exception they roll back and rethrow it to the action. Type-based reads short-circuit on a blank
 * type, returning an empty list or 0 without querying.
 */
package com.e3.model.systemplate;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.SysTemplate;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

public class SysTemplateProxy {

	/**
	 * 获取模板类型列表
	 */
	public List<SysTemplate> getTemplateListForTree() throws Exception{
		Session session = E3HibernateUtil.getSession();
		SysTemplateDao sysTemplateDao = new SysTemplateDao(session);
		try{
			List<SysTemplate> systemplateList = new ArrayList<SysTemplate>();
			List list = sysTemplateDao.getTemplateListForTree();
			// Each grouped row is an Object[] of {type, type name}; only those two fields are
			// filled on the new SysTemplate.
			for(int i = 0;i<list.size();i++){
				Object[] objects = (Object[])list.get(i);
				SysTemplate sysTemplate = new SysTemplate();
				sysTemplate.setTemplateType(objects[0].toString());
				sysTemplate.setTemplateTypeName(objects[1].toString());
				systemplateList.add(sysTemplate);
			}
			return systemplateList;
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 根据Template类型获取符合条件的模板列表
	 */
	public List<SysTemplate> getTemplateListByType(String templateType, Integer startRow, Integer rowCount) throws Exception{
		Session session = E3HibernateUtil.getSession();
		SysTemplateDao sysTemplateDao = new SysTemplateDao(session);
		List<SysTemplate> systemplateList = new ArrayList<SysTemplate>();
		try{
			// A blank type returns the empty list without a query, even though the DAO could query
			// every type.
			if(StringUtils.isNotBlank(templateType)){
				systemplateList = sysTemplateDao.getTemplateListByType(templateType, startRow, rowCount);
			}
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return systemplateList;
	}
	
	/**
	 * 根据Template类型获取符合条件的记录条数
	 */
	public int getTemplateCountByType(String templateType) throws Exception{
		Session session = E3HibernateUtil.getSession();
		SysTemplateDao sysTemplateDao = new SysTemplateDao(session);
		int count = 0;
		try{
			// A blank type gives a count of 0, which in turn makes the paged list empty.
			if(StringUtils.isNotBlank(templateType)){
				count = sysTemplateDao.getTemplateCountByType(templateType);
			}
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return count;
	}

	/**
	 * 新建保存之前查询该模板名称是否已经存在
	 */
	public int getTemplateByName(String tname){
		// There is no catch, so exceptions pass through unchanged after the session is closed; the
		// method declares no checked exceptions.
		try{
			Session session = E3HibernateUtil.getSession();
			SysTemplateDao sysDao = new SysTemplateDao(session);
			return sysDao.getTemplateByName(tname);
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 根据Template类型获取已经可以使用的模板列表
	 */
	public List<SysTemplate> getUsingTemplateListByType(String templateType) throws Exception{
		Session session = E3HibernateUtil.getSession();
		SysTemplateDao sysTemplateDao = new SysTemplateDao(session);
		List<SysTemplate> systemplateList = new ArrayList<SysTemplate>();
		try{
			if(StringUtils.isNotBlank(templateType)){
				systemplateList = sysTemplateDao.getUsingTemplateListByType(templateType);
			}
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
		return systemplateList;
	}
	
	/**
	 * 保存模板
	 */
	public void saveSysTemplate(SysTemplate sysTemplate) throws Exception
	{
		Session session = E3HibernateUtil.getTransactSession();
		SysTemplateDao sysTemplateDao = new SysTemplateDao(session);
		try
		{	
			// Reading the maximum and inserting happen in one transaction: a current maximum of 4
			// gives the new template orderNb 5, and a type with no rows gives 1.
			int max = sysTemplateDao.getMaxOrderNbByType(sysTemplate.getTemplateType());
			sysTemplate.setOrderNb(max+1);
			sysTemplateDao.saveOrUpdateSysTemplate(sysTemplate);
			E3HibernateUtil.commitTransaction();
		}
		catch(Exception e)
		{
			// Rolling back before rethrowing undoes the insert, and the action then answers with a
			// failure.
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}
		finally
		{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 根据fid获取模板
	 */
	public SysTemplate getSysTemplateById(String fid) throws Exception{

		// The placeholder object is replaced by the DAO result, which is null when no row has this
		// fid.
		SysTemplate sysTemplate = new SysTemplate();
		Session session = E3HibernateUtil.getSession();
		SysTemplateDao sysTemplateDao = new SysTemplateDao(session);
		try
		{	
			sysTemplate = sysTemplateDao.getSysTemplateById(fid);
		}
		catch(Exception e)
		{
			
			throw e;
		}
		finally
		{
			E3HibernateUtil.closeSession();
		}

		
		return sysTemplate;
		
	}
	
	/**
	 * 更新模板
	 */
	public SysTemplate updateSysTemplate(SysTemplate sysTemplate) throws Exception{

		Session session = E3HibernateUtil.getTransactSession();
		SysTemplateDao sysTemplateDao = new SysTemplateDao(session);
		try
		{	
			// The entity usually comes from an earlier, already closed session, and saveOrUpdate
			// reattaches it for the update.
			sysTemplateDao.saveOrUpdateSysTemplate(sysTemplate);
			E3HibernateUtil.commitTransaction();
		}
		catch(Exception e)
		{
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}
		finally
		{
			E3HibernateUtil.closeSession();
		}

		return sysTemplate;
		
	}
	
	/**
	 * 删除模板
	 */
	public void deleteSysTemplateById(String fid) throws Exception
	{
		Session session = E3HibernateUtil.getTransactSession();
		SysTemplateDao sysTemplateDao = new SysTemplateDao(session);
		try
		{	
			// Loading and flagging happen in the same transaction; an unknown fid gives null, and
			// the resulting exception triggers the rollback below.
			SysTemplate sysTemplate = sysTemplateDao.getSysTemplateById(fid);
			sysTemplate.setIsDel(true);
			sysTemplateDao.saveOrUpdateSysTemplate(sysTemplate);
			E3HibernateUtil.commitTransaction();
		}
		catch(Exception e)
		{
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}
		finally
		{
			E3HibernateUtil.closeSession();
		}
	}
}
