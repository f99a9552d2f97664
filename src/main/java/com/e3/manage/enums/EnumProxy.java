/*
 * Service layer for enum categories and items. Each method gets a Hibernate session from
 * E3HibernateUtil, does its work through EnumDao or E3CommonDao, and calls closeSession in
 * finally, which runs on both return and exception. Reads and single-object writes use getSession
 * with no transaction. saveEnumItem, saveEnums and updateEnums use getTransactSession, commit only
 * after all their writes, and on any exception call rollbackTransaction and rethrow it. saveObject
 * and updateObject skip E3HibernateUtil and go straight through a new E3CommonDao.
 */
package com.e3.manage.enums;

import com.e3.db.CommonDao;
import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.EnumBase;
import com.e3.orm.e3.EnumItem;

import java.util.List;

import org.hibernate.Session;

public class EnumProxy{
	
	/**
	 * Each call makes its own E3CommonDao; no state is kept between calls.
	 */
	public void saveObject(Object obj){
		CommonDao commonDao=new E3CommonDao();
		commonDao.saveObject(obj);
	}
	public void updateObject(Object obj){
		CommonDao commonDao=new E3CommonDao();
		commonDao.updateObject(obj);
	}
	/**
	 * 获取所有系统枚举分类列表
	 * @return
	 */
	public List<EnumBase> getSysEnumBaseList(){
		// The same pattern repeats in the read methods below: open a session, wrap it in a new
		// EnumDao, return the query result, and close the session in finally.
		EnumDao edao = null;
		try {
			Session session = E3HibernateUtil.getSession();
			edao = new EnumDao(session);
			return edao.getSysEnumBaseList();
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	/**
	 * 获取系统枚举数量
	 */
	public int getSysEnumBaseCount(){
		EnumDao edao = null;
		try {
			Session session = E3HibernateUtil.getSession();
			edao = new EnumDao(session);
			return edao.getSysEnumBaseListCount();
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
    /**
     * 获取所有非系统枚举分类列表
     * @return List<EnumBase>
     */
	public List<EnumBase> getEnumBaseList(){
		EnumDao edao = null;
		try {
			Session session = E3HibernateUtil.getSession();
			edao = new EnumDao(session);
			return edao.getEnumBaseList();
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	/**
	 * 将枚举分类标记为删除
	 * @param fid
	 */
	public void delEnumBase(String fid){
		// Soft delete: the category is loaded in its own session, which is closed before isDel is
		// set to true. A second session then saves the change. An unknown fid gives null, and
		// nothing happens.
		EnumBase enumBase=getEnumBaseByid(fid);
		if(enumBase!=null){
		   	enumBase.setIsDel(true);//把枚举设为删除
		   	EnumDao edao = null;
	    	try {
	            Session session = E3HibernateUtil.getSession();
	            edao = new EnumDao(session);
	            edao.updatesEnumBase(enumBase);	
	        } finally {
	            E3HibernateUtil.closeSession();
	        }
		}

	}
	
	/**
	 * 根据枚举分类ID获取枚举分类对象
	 * @param fid  枚举分类ID
	 * @return
	 */
	public EnumBase getEnumBaseByid(String fid){
		EnumDao edao = null;
    	try {
            Session session = E3HibernateUtil.getSession();
            edao = new EnumDao(session);
            return edao.getEnumBaseByfid(fid);
        } finally {
            E3HibernateUtil.closeSession();
        }
	}
	
	/**
	 * 根据枚举分类名称获取枚举分类对象
	 * @param fname  枚举分类名称
	 * @return
	 */
	
	public EnumBase getEnumBaseByName(String fname){
		EnumDao edao = null;
    	try {
            Session session = E3HibernateUtil.getSession();
            edao = new EnumDao(session);
            return edao.getEnumBaseByName(fname);
        } finally {
            E3HibernateUtil.closeSession();
        }
	}
	/**
	 * 根据枚举分类ID获取细目列表
	 * @param enumId  枚举分类ID
	 * @return
	 */
	public List<EnumItem> getEnumItemListByEnumId(String enumId){
		EnumDao edao = null;
		try {
			Session session = E3HibernateUtil.getSession();
			edao = new EnumDao(session);
			return edao.getEnumItemListByEnumId(enumId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	/**
	 * 保存枚举细项
	 * @param enumItems
	 * @throws Exception
	 */
	public void saveEnumItem(List<EnumItem> enumItems) throws Exception{
		try {
		   // All items are saved in one transactional session. An empty list commits with no
		   // writes. A null list throws NullPointerException inside the try, so the transaction is
		   // rolled back and the exception is rethrown.
		   Session session = E3HibernateUtil.getTransactSession();
		   E3CommonDao dao=new E3CommonDao();
		   for(EnumItem enumItem:enumItems){
		   dao.saveObjectForTranscation(enumItem, session);
		   }
		   E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
		   E3HibernateUtil.rollbackTransaction();
		   throw e;
		} finally {
		   E3HibernateUtil.closeSession();
		}
	}
	/**
	 * 保存枚举及细项
	 * @param enumItems
	 * @param enumBase
	 * @throws Exception
	 */
	public void saveEnums(List<EnumItem> enumItems,EnumBase enumBase) throws Exception{
		try {
		   Session session = E3HibernateUtil.getTransactSession();
		   E3CommonDao dao=new E3CommonDao();
		   for(EnumItem enumItem:enumItems){
		   dao.saveObjectForTranscation(enumItem, session);
		   }
		   // The items are saved first, then the category, and a single commit covers both. A
		   // failure partway through leads to rollbackTransaction rather than a partial commit
		   // call.
		   dao.saveObjectForTranscation(enumBase, session);
		   E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
		   E3HibernateUtil.rollbackTransaction();
		   throw e;
		} finally {
		   E3HibernateUtil.closeSession();
		}
	}
	/**
	 * 更新枚举及细项，需要先删除原有的细项
	 * @param enumItems
	 * @param enumBase
	 * @throws Exception
	 */
	public void updateEnums(List<EnumItem> enumItems,EnumBase enumBase) throws Exception{
		try {
		   Session session = E3HibernateUtil.getTransactSession();
		   E3CommonDao dao=new E3CommonDao();
		   EnumDao edao=new EnumDao(session);
		   // The old items are deleted before the new ones are saved, in the same session and try
		   // block. An exception after the delete still goes through rollbackTransaction. A null
		   // enumBase fails here with NullPointerException, which is also rolled back and
		   // rethrown.
		   edao.delEnumItem(enumBase.getFid());//删除原有的细项
		   for(EnumItem enumItem:enumItems){
		   dao.saveObjectForTranscation(enumItem, session);
		   }
		   dao.updateObjectForTranscation(enumBase, session);
		   E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
		   E3HibernateUtil.rollbackTransaction();
		   throw e;
		} finally {
		   E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 保存枚举分类
	 * @param enumBase
	 */
	public void saveEnumBase(EnumBase enumBase) {
        // Unlike saveEnums, this saves through EnumDao.saveObject on a plain session, and this
        // method makes no commit call.
        EnumDao edao = null;
    	try {
            Session session = E3HibernateUtil.getSession();
            edao = new EnumDao(session);
            edao.saveObject(enumBase);	
        } finally {
            E3HibernateUtil.closeSession();
        }
	}
	/**
	 * 更新枚举分类
	 * @param enumBase
	 */
	public void updateEnumBase(EnumBase enumBase) {
        EnumDao edao = null;
    	try {
            Session session = E3HibernateUtil.getSession();
            edao = new EnumDao(session);
            // The write goes through EnumDao.updatesEnumBase, which uses its own E3CommonDao; the
            // session opened here is only closed.
            edao.updatesEnumBase(enumBase);	
        } finally {
            E3HibernateUtil.closeSession();
        }
	}
	
	/**
	 * 根据枚举分类ID删除细项目
	 * @param enumId 枚举分类ID
	 */
	public void delEnumItem(String enumId) {
		EnumDao edao = null;
        try {
            Session session = E3HibernateUtil.getSession();
            edao = new EnumDao(session);
    	    // The item delete runs on a plain session, and this method makes no commit call. For a
    	    // delete together with saves in one commit, use updateEnums.
    	    edao.delEnumItem(enumId);
        } finally {
            E3HibernateUtil.closeSession();
        }
	}
	/**
	 * 根据枚举分类ID获取枚举分类细项值字符串，以|隔开
	 * @param enumId  枚举分类ID
	 * @return
	 */
	public String getEnumItemStrByEnumId(String enumId){
		 // Joins the item values in iIndex order, adding "|" after each, then trims the last "|".
		 // For example, values A, B, C give "A|B|C|", which becomes "A|B|C". With no items the
		 // result is "". A null value is concatenated as "null".
		 String val="";
		 EnumDao edao = null;
		 try {
			Session session = E3HibernateUtil.getSession();
			edao = new EnumDao(session);
			List<EnumItem> enumItems= edao.getEnumItemListByEnumId(enumId);
			for (EnumItem enumItem : enumItems) {
				val+=enumItem.getEnumValue()+"|";
			}
		} finally {
			E3HibernateUtil.closeSession();
		}
		 if(val.endsWith("|"))
			 val=val.substring(0, val.length()-1);
		 return val;
	}
	/**
	 * 分页获取系统枚举信息
	 * @param startRow
	 * @param iRowCount
	 * @return
	 */
    public List<EnumBase> getSysEnumBaseList(int startRow,int iRowCount){
    	// iRowCount is passed to EnumDao as the maximum number of rows; startRow is a zero-based
    	// offset.
    	EnumDao edao = null;
		try {
			Session session = E3HibernateUtil.getSession();
			edao = new EnumDao(session);
			return edao.getSysEnumBaseList(startRow, iRowCount);
		} finally {
			E3HibernateUtil.closeSession();
		}

	}
}
