/*
 * Stores, loads and logically deletes received documents, and builds HQL for their paged lists and
 * counts. Each list view has a builder method that produces the from/where text. The list method
 * prepends a select and appends ordering from ProxyDao's orderBy, and the count method prepends a
 * count over the same text, so a list and its count filter alike. Filter values come from a params
 * map and the user id, pasted in after single quotes are doubled. Pages hold 10 rows from the
 * caller's offset.
 */
package com.e3.model.document;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.DocumentReceive;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 收文数据接口
 *
 */
public class DocumentReceiveDao extends ProxyDao {

    public DocumentReceiveDao(Session session) {
        super(session);
    }

    /**
     * 转义HQL字符串字面量中的单引号
     */
    private static String escapeHql(String value) {
        // A quote inside a value, as in it's, becomes it''s so it stays inside the HQL literal;
        // null passes through and, once concatenated, becomes the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 保存收文信息
     * @param documentReceive
     */
    public void saveDocumentReceive(DocumentReceive documentReceive) {
         // save makes the object persistent and gives it an id as its mapping defines; the insert
         // may run at flush rather than here.
         this.session.save(documentReceive);
    }

    /**
     * 修改收文信息
     * @param documentReceive
     */
    public void updateDocumentReceive(DocumentReceive documentReceive) {
        // merge copies the given object's state onto the persistent instance with the same id,
        // loading it if needed, so the argument need not belong to this session.
        this.session.merge(documentReceive);
    }

    /**
     * 逻辑删除收文信息
     * @param fid
     */
    public void deleteDocumentReceive(String fid) {
        // The row stays in the table with isDel set to true; the list and count queries here
        // filter isDel = 0, apart from getDocumentReceiveBySendId. An unknown fid does nothing.
        DocumentReceive documentReceive = (DocumentReceive) this.session.get(DocumentReceive.class, fid);
        if (documentReceive != null) {
            documentReceive.setIsDel(true);
            this.session.update(documentReceive);
        }
    }

    /**
     * 取收文信息
     * @param fid
     * @return
     */
    public DocumentReceive getDocumentReceive(String fid) {
        // Session.get returns null when no row has this fid, and it also returns logically deleted
        // rows.
        DocumentReceive retu = (DocumentReceive) this.session.get(DocumentReceive.class, fid);

        return retu;
    }
    
    /**
     * 取收文HQL
     * 
     * @param sortName
     * @param sortType
     * @return
     */
    public String getHQL(String sortName, String sortType,
            Map<String, Object> map) {
        StringBuffer hql = new StringBuffer("from DocumentReceive where isDel = 0 ");
        // A non-String value under fname or ftype throws ClassCastException, and a null map throws
        // NullPointerException; the blank check uses the trimmed text, but the untrimmed value
        // goes into the filter.
        String fname = (String) map.get("fname");
        if (fname != null && !fname.trim().equals("")) {
            // For fname plan this appends like '%plan%', a substring match.
            hql.append(" and fname like '%"+escapeHql(fname)+"%' ");
        }

        String ftype = (String) map.get("ftype");
        if (ftype != null && !ftype.trim().equals("")) {
            hql.append(" and ftype = '"+escapeHql(ftype)+"' ");
        }

        // The order clause must come last because getDocumentReceiveListCount cuts the string at
        // its last ' order by ' before counting.
        hql.append(orderBy("", sortName, sortType));
        return hql.toString();

    }

    /**
     * 取收文列表
     * 
     * @param startRow
     * @param sortName
     * @param sortType
     * @return
     * @throws HibernateException
     */
    public List<DocumentReceive> getDocumentReceiveList(Integer startRow,
            String sortName, String sortType,
            Map<String, Object> map) throws HibernateException {
        String hql=getHQL(sortName,sortType,map);
        Query query = this.session.createQuery(hql);

        // A null startRow returns every matching row; otherwise the page holds up to 10 rows from
        // that zero-based offset, so 20 gives rows 21 to 30.
        if (startRow != null) {
            query.setFirstResult(startRow);
            query.setMaxResults(10);
        }

        return query.list();
    }

    /**
     * 取收文列表数量
     * 
     * @param startRow
     * @param sortName
     * @param sortType
     * @return
     * @throws HibernateException
     */
    public int getDocumentReceiveListCount(int startRow, String sortName,
            String sortType,
            Map<String, Object> map) throws HibernateException {
        String hql=getHQL(sortName,sortType,map);
        // Drops the tail from the last ' order by ' so that only the filter is counted; if orderBy
        // added no such text, lastIndexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        hql = hql.substring(0, hql.lastIndexOf(" order by "));
        Query query = this.session.createQuery("select count(*) " + hql);
        Object obj = query.uniqueResult();
        if (obj != null) {
            // The count goes through its text into Integer, so a count above Integer.MAX_VALUE
            // would throw NumberFormatException.
            return new Integer(obj.toString());
        } else {
            return 0;
        }
    }
    //收文身份维护HQL
    public String getInitorListHQL(String userId,int type,Map<String, Object> params){
    	StringBuffer hql = new StringBuffer();
        // Keeps only documents whose builder is userId.
        hql.append(" from DocumentReceive s where s.isDel=0 and s.builder='" +escapeHql(userId)+ "' ");
          
        if (params.get("fname")!= null && !StringUtils.trimToEmpty((String)params.get("fname")).equals("")) {
            hql.append(" and s.fname like '%"+escapeHql(StringUtils.trimToEmpty((String)params.get("fname")))+"%' ");
        }
        if (params.get("ftype")!=null && !StringUtils.trimToEmpty((String)params.get("ftype")).equals("")) {
            hql.append(" and s.ftype = '"+escapeHql(StringUtils.trimToEmpty((String)params.get("ftype")))+"' ");
        }
        // type 0 keeps currentStatus 0, the value of DOCUMENT_RECEIVE_STATUS_INITOR; any other
        // type keeps every status above 0.
        if(type==0){
            hql.append(" and s.currentStatus = 0");
        }else{
            hql.append(" and s.currentStatus > 0 ");
        }
        return hql.toString();
    }
    
    /**
     * 收文身份维护列表
     * 
     * @param startRow
     * @param sortName
     * @param sortType
     * @return
     */
    public List<DocumentReceive> getInitorList(Integer startRow, String sortName,
            String sortType,String userId,int type,Map<String, Object> params ){
    	 String hql = this.getInitorListHQL(userId,type,params);
         // The alias s in the builder text lets the select and orderBy's s. prefix refer to the
         // same entity.
         hql = " select s " + hql; 
         hql = hql + orderBy("s.", sortName, sortType);
         Query query = this.session.createQuery(hql.toString());

         if (startRow != null) {
             query.setFirstResult(startRow); 
             query.setMaxResults(10);
         }
         return query.list();
    }


    /**
     * 取收文身份维护列表数量
     * 
     * @param startRow
     * @param sortName
     * @param sortType
     * @return
     * @throws HibernateException
     */
    public int getInitorListCount(int startRow, String sortName, String sortType,
    		String userId,int type, Map<String, Object> params ) {
    	String hql = this.getInitorListHQL(userId,type,params);
    	// Uses the same text as getInitorList minus the select and ordering, so the count equals
    	// the list size before paging.
    	Query query = this.session.createQuery("select count(*) " + hql);
        Object obj = query.uniqueResult();

        if (obj != null) {
            return new Integer(obj.toString());
        } else {
            return 0;
        }

    }
    
    
    /**
     * 收文转发HQL
     * 
     * @param userId
     * @param type
     * @param params
     * @return
     */
    public String getTransactListHQL(String userId,int type,Map<String, Object> params ){
    	StringBuffer hql = new StringBuffer();
        // Each document is joined to DocumentTransact rows through s.fid = b.docid, added in the
        // branch below, where the transactor must be userId and buildStatus 3.
        hql.append(" from DocumentReceive s,DocumentTransact b where s.isDel=0 ");
          
        if (params.get("fname")!= null && !StringUtils.trimToEmpty((String)params.get("fname")).equals("")) {
            hql.append(" and s.fname like '%"+escapeHql(StringUtils.trimToEmpty((String)params.get("fname")))+"%' ");
        }
        if (params.get("ftype")!=null && !StringUtils.trimToEmpty((String)params.get("ftype")).equals("")) {
        	 hql.append(" and s.ftype = '"+escapeHql(StringUtils.trimToEmpty((String)params.get("ftype")))+"' ");
        }
        
    	// type 0 keeps rows with transactStatus 0, and any other type keeps rows with
    	// transactStatus above 0.
    	if (type == 0) {
    		 hql.append(" and "); 
         	 hql.append("  b.isDel=0 and s.fid = b.docid and b.transactor = '" +escapeHql(userId)+ "' and b.buildStatus = 3 and b.transactStatus = 0  ");
         } else {
        	 hql.append(" and "); 
        	 hql.append(" b.isDel=0 and b.transactor = '" +escapeHql(userId)+ "' and s.fid = b.docid and b.buildStatus = 3 and b.transactStatus > 0 ");
         }
    	 return hql.toString();
    }
    

    /**
     * 收文转发列表
     * 
     * @param startRow
     * @param sortName
     * @param sortType
     * @return
     * @throws HibernateException
     */
    public List<DocumentReceive> getTransactList(Integer startRow, String sortName, String sortType,
    		 String userId,int type,Map<String, Object> params ){
    	String hql = this.getTransactListHQL(userId,type,params);
        // With no distinct, a document with two matching DocumentTransact rows appears twice;
        // getTransactListCount uses count(*) over the same join and so counts it twice too.
        hql = "select s " + hql;
        hql = hql + orderBy("s.", sortName, sortType);
        Query query = this.session.createQuery(hql.toString());

        if (startRow != null){
            query.setFirstResult(startRow); 
            query.setMaxResults(10);
        }
        return query.list();

    }
    

    /**
     * 取收文转发列表数量
     * 
     * @param startRow
     * @param sortName
     * @param sortType
     * @return
     * @throws HibernateException
     */
    public int getTransactListCount(int startRow, String sortName, String sortType,
    		 String userId,int type,Map<String, Object>params) {
    	String hql=getTransactListHQL(userId,type,params);
    	Query query = this.session.createQuery("select count(*) " + hql);
        Object obj = query.uniqueResult();
        if (obj != null) {
            return new Integer(obj.toString());
        } else {
            return 0;
        }

    }
    
    
    
    /**
     * 收文发送HQL
     * 
     * @param userId
     * @param type
     * @param params
     * @return
     */
    public String getSendListHQL(String userId,int type,Map<String, Object> params ){
    	StringBuffer hql = new StringBuffer();
        hql.append(" from DocumentReceive s where s.isDel=0 and s.builder='" +escapeHql(userId)+ "' ");
          
        if (params.get("fname")!= null && !StringUtils.trimToEmpty((String)params.get("fname")).equals("")) {
            hql.append(" and s.fname like '%"+escapeHql(StringUtils.trimToEmpty((String)params.get("fname")))+"%' ");
        }
        if (params.get("ftype")!=null && !StringUtils.trimToEmpty((String)params.get("ftype")).equals("")) {
            hql.append(" and s.ftype = '"+escapeHql(StringUtils.trimToEmpty((String)params.get("ftype")))+"' ");
        }
        // 4 is DOCUMENT_RECEIVE_STATUS_SEND; other types keep the statuses above it, which
        // DocumentConstant defines as SEND_OK, READ and ARCHIVES.
        if (type == 0) {
            hql.append(" and  s.currentStatus = 4 ");
        } else {
            hql.append(" and "); 
            hql.append("  s.currentStatus > 4");
        }
        return hql.toString();
    }
    
    /**
     * 收文发送列表
     * 
     * @param startRow
     * @param sortName
     * @param sortType
     * @return
     * @throws HibernateException
     */
    public List<DocumentReceive> getSendList(Integer startRow, String sortName, String sortType,
    		 String userId,int type,Map<String, Object> params ){
    	 String hql = this.getSendListHQL(userId,type,params);
         // getSendListCount uses count(distinct s) so that its count matches this distinct list.
         hql = "select distinct s " + hql;
         hql = hql + orderBy("s.", sortName, sortType);
         Query query = this.session.createQuery(hql.toString());

        if (startRow != null){
            query.setFirstResult(startRow);
            query.setMaxResults(10); 
        }
        return query.list();
    }
    

    /**
     * 取收文发送列表数量
     * 
     * @param startRow
     * @param sortName
     * @param sortType
     * @return
     * @throws HibernateException
     */
    public int getSendListCount(int startRow, String sortName, String sortType,
    		 String userId,int type,Map<String, Object>params) {
    	String hql=getSendListHQL(userId,type,params);
    	Query query = this.session.createQuery("select count(distinct s ) " + hql);
        Object obj = query.uniqueResult();
        if (obj != null) {
            return new Integer(obj.toString());
        } else {
            return 0;
        }

    }
    
    /**
     * 收文阅读HQL
     * 
     * @param userId
     * @param type
     * @param params
     * @return
     */
    public String getReadListHQL(String userId,int type,Map<String, Object> params ){
    	 StringBuffer hql = new StringBuffer();
         hql.append(" from DocumentReceive s,DocumentTransact b where s.isDel=0 ");  
         if (params.get("fname")!= null && !StringUtils.trimToEmpty((String)params.get("fname")).equals("")) {
             hql.append(" and s.fname like '%"+escapeHql(StringUtils.trimToEmpty((String)params.get("fname")))+"%' ");
         }
         if (params.get("ftype")!=null  && !StringUtils.trimToEmpty((String)params.get("ftype")).equals("")) {
             hql.append(" and s.ftype = '"+escapeHql(StringUtils.trimToEmpty((String)params.get("ftype")))+"' ");
         }
    	 if (type == 0) {
    		 hql.append(" and "); 
         	 // Same shape as getTransactListHQL but with buildStatus 5; type 0 keeps
         	 // transactStatus 0 and other types keep transactStatus above 0.
         	 hql.append(" b.isDel=0 and b.transactor = '" +escapeHql(userId)+ "' and s.fid = b.docid and b.buildStatus = 5 and  b.transactStatus = 0 ");
         } else {
        	 hql.append(" and "); 
         	 hql.append("  b.isDel=0 and b.transactor = '" +escapeHql(userId)+ "' and s.fid = b.docid and b.buildStatus = 5 and b.transactStatus > 0 ");
         }
    	 return hql.toString();
    } 
         
    
    /**
     * 收文阅读列表
     * 
     * @param startRow
     * @param sortName
     * @param sortType
     * @return
     * @throws HibernateException
     */
    public List<DocumentReceive> getReadList(int startRow, String sortName,String sortType,
    		 String userId,int type, Map<String, Object>params ){
    	String hql = this.getReadListHQL(userId,type,params);  
        // distinct merges a document joined to several matching transact rows into one entry, and
        // getReadListCount uses count(distinct s) to agree with it.
        hql = "select distinct s " + hql;
        hql = hql + orderBy("s.", sortName, sortType);
        Query query = this.session.createQuery(hql.toString());      
        // startRow is an int here, so this list is always paged at 10 rows from that offset.
        query.setFirstResult(startRow);
        query.setMaxResults(10); 
     
        return query.list();
    }
    

    /**
     * 取收文阅读列表数量
     * 
     * @param startRow
     * @param sortName
     * @param sortType
     * @return
     * @throws HibernateException
     */
    public int getReadListCount(int startRow, String sortName, String sortType, 
    		String userId,int type,Map<String, Object>params ){

    	 String hql = this.getReadListHQL(userId,type,params); 
    	 Query query = this.session.createQuery("select count( distinct s) " + hql);
         Object obj = query.uniqueResult();
         if (obj != null) {
            return new Integer(obj.toString());
         } else {
            return 0; 
         }

    } 
    
    
    /**
     * 根据收文类型查询数量
     * 
     * @param typeName
     * @return
     */
    public int getCountByDocType(String typeName) {
    
        int count = 0;
        // A null typeName becomes ftype = 'null', counting only documents whose type is that text.
        String hql = "select count(*) from DocumentReceive where isDel =0 and ftype = '"+escapeHql(typeName)+"'";
        Query query = this.session.createQuery(hql);

        Object obj = query.uniqueResult();

        if (obj != null) {
            return new Integer(obj.toString());
        } else {
            return 0;
        }
    }
    
    /**
     * 通过传入的发文id，取出发文对应的收文列表
     * @param sendId
     * @return
     */
    public List<DocumentReceive> getDocumentReceiveBySendId(String sendId) {
    	
    	 StringBuffer sb= new StringBuffer();
         // Matches docFrom against the given id with no isDel filter, so logically deleted rows
         // are returned too, with no ordering or paging.
         sb.append("from DocumentReceive where docFrom='");
         sb.append(escapeHql(sendId)).append("'");  
      
         Query query = this.session.createQuery(sb.toString()); 
         return query.list();
   }
}
