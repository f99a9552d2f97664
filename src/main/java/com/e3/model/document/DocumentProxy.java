/*
 * Wraps DocumentDao so that each call gets a session from E3HibernateUtil, runs one query on it,
 * and then calls closeSession. Callers do no session handling of their own.
 */
package com.e3.model.document;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.DocumentReceive;
import com.e3.orm.e3.DocumentSend;

import java.util.List;

import org.hibernate.Session;

/**
 * 代办事宜数据接口代理
 *
 */
public class DocumentProxy {

    /**
     * 取待发文件列表
     * @param userId
     * @return
     */
    public List<DocumentSend> getDocumentSendList(String userId) throws Exception {
        List<DocumentSend> list = null;
        Session s = E3HibernateUtil.getSession();
        DocumentDao  documentDao = new DocumentDao(s);
        try {
            list = documentDao.getDocumentSendList(userId);
        } catch (Exception e) {
            // The exception passes out unchanged, and the finally block still runs closeSession
            // before it leaves.
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
        // Reached only after a successful query; on failure the exception leaves before this line.
        return list;
    }
    
    /**
     * 取待收文件列表
     * @param userId
     * @return
     */
    public List<DocumentReceive> getDocumentReceiveList(String userId) throws Exception {
        List<DocumentReceive> list = null;
        Session s = E3HibernateUtil.getSession();
        DocumentDao  documentDao = new DocumentDao(s);
        try {
        	list = documentDao.getDocumentReceiveList(userId);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
        return list;
    }
    
    /**
     * 取待办任务数
     * @param userId
     * @return
     * @throws Exception
     */
    public int getTasksCount(String userId) throws Exception  {
        // Starts at 0 but is returned only after getTasksCount assigns it, so a failure throws
        // rather than returning 0.
        int count=0;
        Session s = E3HibernateUtil.getSession();
        DocumentDao  documentDao = new DocumentDao(s);
        try {
        	count=documentDao.getTasksCount(userId);
        } catch (Exception e) {
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
        return count;        
    }
}
