/*
 * Stores a batch of FileBase records and reads them back by refid. Each call opens its own session
 * and closes it in finally.
 */
package com.e3.model.manager;

import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.FileBase;

import java.util.List;

public class FileSelectProxy {

  public void saveFiles(List<FileBase> fileBases) throws Exception {
    FileSelectDao dao = new FileSelectDao(E3HibernateUtil.getSession());
    try {
      // All saves commit together. On any exception, rollbackTransaction undoes the whole batch
      // and the exception is rethrown.
      E3HibernateUtil.beginTransaction();
      for (FileBase fileBase : fileBases) {
        dao.saveFileBase(fileBase);
      }
      E3HibernateUtil.commitTransaction();
    } catch (Exception e) {
    	E3HibernateUtil.rollbackTransaction();
      throw e;
    } finally {
    	E3HibernateUtil.closeSession();
    }
  }

  public List<FileBase> getFileBases(String cpersonlineId) throws Exception {
    FileSelectDao dao = new FileSelectDao(E3HibernateUtil.getSession());
    List<FileBase> fileBases = null;
    try {
      fileBases = dao.getFileBases(cpersonlineId);

    } finally {
    	E3HibernateUtil.closeSession();
    }
    return fileBases;
  }
}
