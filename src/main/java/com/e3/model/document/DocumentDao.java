/*
 * Queries one user's pending work: documents to send, documents to receive, and a count of open
 * task rows. Each is built as HQL on the session held by ProxyDao, with the user id pasted into
 * the text after its single quotes are doubled.
 */
package com.e3.model.document;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.DocumentReceive;
import com.e3.orm.e3.DocumentSend;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 代办事宜数据接口
 *
 */
public class DocumentDao extends ProxyDao  {

	public DocumentDao(Session session) {
		super(session);
	}

	/**
	 * 转义HQL字符串字面量中的单引号
	 */
	private static String escapeHql(String value) {
		// Doubling turns it's into it''s, which HQL reads as one quote inside the literal; a null
		// stays null, and appending it writes the text null, so the query then matches transactor
		// 'null'.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 取待发文件列表
	 * @param userId
	 * @return
	 */
	public List<DocumentSend> getDocumentSendList(String userId)  {
		StringBuilder sb = new StringBuilder();
		// distinct is needed because one document can join several DocumentTransact rows; doctype
		// 0 here and 1 in the receive query keep the two lists apart.
		sb.append("select distinct a from DocumentSend a,DocumentTransact b where a.fid=b.docid and b.transactor = '");
		sb.append(escapeHql(userId)).append("' and b.transactStatus =0 and b.doctype = 0 and a.isDel=0"); 
		sb.append(" and b.buildStatus in (1,2,3) order by a.buildDate desc");
		Query query=session.createQuery(sb.toString());
		return  query.list();  
		
	}
	
	/**
	 * 取待收文件列表
	 * @param userId
	 * @return
	 */
	public List<DocumentReceive> getDocumentReceiveList(String userId)  {
		StringBuilder sb = new StringBuilder();
		sb.append("select distinct a from DocumentReceive a,DocumentTransact b where a.fid =b.docid and b.transactor = '");
		sb.append(escapeHql(userId)).append("' and b.transactStatus = 0 and b.doctype = 1 and a.isDel=0 "); 
		sb.append("  and b.buildStatus in (1,4,3) order by a.buildDate desc");
		Query query=session.createQuery(sb.toString());
		return  query.list();
		
	}
	
	/**
	 * 取待办任务数
	 * 
	 * @param userId
	 * @return
	 * @throws HibernateException
	 */
	public int getTasksCount(String userId) throws HibernateException {
		StringBuilder sb = new StringBuilder();
		sb.append("select count(*) from DocumentTransact where transactor ='");
		// Counts every open row for the user whatever its doctype or buildStatus, so it can exceed
		// the sizes of the two lists above.
		sb.append(escapeHql(userId)).append("' and transactStatus = 0 ");
		Query query = session.createQuery(sb.toString());
		Object obj = query.uniqueResult();
		if (obj != null) {
			return new Integer(obj.toString());
		} else {
			return 0;
		}
	}
}
