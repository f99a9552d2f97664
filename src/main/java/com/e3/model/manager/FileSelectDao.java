/*
 * Runs save, delete and lookup statements for FileBase records keyed by refid, on a session that
 * the caller supplies. It never opens, commits or closes that session, so transactions and
 * lifetime belong to the caller.
 */
package com.e3.model.manager;

import com.e3.db.ProxyDao;
import com.e3.orm.e3.FileBase;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

public class FileSelectDao extends ProxyDao {

  public FileSelectDao(Session session) {
    super(session);
  }

  public void saveFileBase(FileBase fileBase) {
    session.save(fileBase);
  }

  /**
   * 根据refid删除文件记录
   * 
   * @param cpersonlineId
   * @return 删除的记录数
   */
  public int deleteFileSByRefid(String cpersonlineId) throws Exception {
    // executeUpdate returns the number of rows removed; 0 means no file referenced the id.
    String sql = " delete from FileBase where refid=?";
    Query q = session.createQuery(sql);
    q.setString(0, cpersonlineId);
    return q.executeUpdate();
  }

  /**
   * 根据refid获取本地文件记录
   * 
   * @param cpersonlineId
   */
  public List<FileBase> getFileBases(String cpersonlineId) {
    String sql = " from FileBase where refid=?";
    Query q = session.createQuery(sql);
    q.setString(0, cpersonlineId);
    return q.list();
  }

}
