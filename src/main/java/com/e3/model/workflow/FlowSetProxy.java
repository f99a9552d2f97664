/*
 * Service layer over FlowSetDao and E3CommonDao for workflow type, module and preset-answer setup.
 * Each FlowSetDao-backed method gets a session from E3HibernateUtil, builds a fresh FlowSetDao on
 * it, makes one call and closes the session in finally, so returned entities are used after their
 * session has closed. Most read methods rethrow failures as RuntimeException. The two writes that
 * go through FlowSetDao, delWfAnswer and updateWfType(String[]), run in a transaction session with
 * commit or rollback. Saves, updates and single-object deletes are passed to E3CommonDao instead.
 */
package com.e3.model.workflow;

import com.e3.db.CommonDao;
import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.WfAnswer;
import com.e3.orm.e3.WfModule;
import com.e3.orm.e3.WfType;

import java.util.List;

import org.hibernate.Session;

public class FlowSetProxy {
    public List<WfType> getWftypes() {
        // Pattern shared by the read methods below: session from E3HibernateUtil, a new
        // FlowSetDao, one call, and closeSession in finally even when the query throws. Checked
        // and unchecked failures both leave as RuntimeException.
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.getWftype();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    public List<WfType> getPAWftypeForPage(int startRow) {
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.getPAWftypeForPage(startRow);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            E3HibernateUtil.closeSession();
        }
    }


    public List<WfType> getPAWftype() {
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.getPAWftype();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    public int verificationWlTypeName(String fid, String fname, String status) throws Exception {
        // There is no catch block here, so the method declares Exception and any failure reaches
        // the caller unwrapped; the session is still closed. A return above 0 means the name is
        // taken by another type.
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.verificationWlTypeName(fid, fname, status);
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    public List<WfType> getWftypes(String status) {
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.getWftype(status);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    public WfType getWftype(String fid) {
        try {
            // The new WfType is replaced at once by the lookup result, so the method returns null
            // when no type has this fid, and the deleted flag is not checked.
            WfType wfType = new WfType();
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            wfType = (WfType) fsDao.getWftype(WfType.class, fid);
            return wfType;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    public List<WfAnswer> getWfAnswer() {
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.getWfAnswer();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    public Boolean delWfAnswer() {
        // Runs the bulk delete inside a transaction. The DAO catches delete failures itself and
        // returns false, and commitTransaction is still called in that case. The rollback path
        // here runs only when getting the session, the commit or another step throws, and the
        // result is then false rather than an exception.
        Boolean bret = true;
        try {
            Session session = E3HibernateUtil.getTransactSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            bret = fsDao.delWfAnswer();
            E3HibernateUtil.commitTransaction();
        } catch (Exception e) {
            E3HibernateUtil.rollbackTransaction();
            bret = false;
        } finally {
            E3HibernateUtil.closeSession();
        }
        return bret;
    }

    public void saveWfAnswer(WfAnswer wfAnswer) {
        // The save is passed to E3CommonDao; no session or transaction is opened in this method.
        CommonDao commonDao = new E3CommonDao();
        commonDao.saveOrUpdateObject(wfAnswer);
    }

    public List<WfModule> getWfModules(String caption, String wfType, String sortName, String sortType,
            Integer startRow) {
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.getWfModules(caption, wfType, sortName, sortType, startRow);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    public List<WfModule> getWfModules(String caption, String wfType, String sortName, String sortType,
                                       Integer startRow, String fStatus) {
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.getWfModules(caption, wfType, sortName, sortType, startRow,fStatus);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            E3HibernateUtil.closeSession();
        }
    }
    
    public int getWfModulesCount(String caption, String wfType, String fStatus) {
        // Pairs with the six-argument getWfModules, while the two-argument form below pairs with
        // the five-argument one; mixing them gives counts that do not match the listed rows.
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.getWfModuleCount(caption, wfType,fStatus);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            E3HibernateUtil.closeSession();
        }
    }
    public int getWfModulesCount(String caption, String wfType) {
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.getWfModuleCount(caption, wfType);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    public List<WfModule> getWfDraftModules(String caption, String wfType, String sortName, String sortType,
            Integer startRow) {
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.getWfDraftModules(caption, wfType, sortName, sortType, startRow);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    public int getWfDraftModulesCount(String caption, String wfType) {
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.getWfDraftModuleCount(caption,wfType);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            E3HibernateUtil.closeSession();
        }
    }
    public List<WfModule> getWfModulesByName(String wfName) {
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.getWfModuleByName(wfName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            E3HibernateUtil.closeSession();
        }
    }
    
    public WfModule getWfModulesByPageId(String pageId) {
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.getWfModuleByPageId(pageId);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            E3HibernateUtil.closeSession();
        }
    }
    
    
    public int getWfModulesByNameCount(String wfName) {
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.getWfModuleByNameCount(wfName);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

    public WfModule getWfModuleByFid(String fId) {
        CommonDao commonDao = new E3CommonDao();
        // The null check and cast only narrow the Object returned by getObjectById; a missing fid
        // gives null.
        Object obj = commonDao.getObjectById(WfModule.class, fId);
        if (obj == null) {
            return null;
        } else {
            return (WfModule) obj;
        }
    }
    
    public void saveWfType(WfType wfType) {
        CommonDao commonDao = new E3CommonDao();
        commonDao.saveOrUpdateObject(wfType);
    }

    public void updateWfType(WfType wfType) {
        CommonDao commonDao = new E3CommonDao();
        commonDao.updateObject(wfType);
    }
    
    public void delWfType(WfType wfType) {
        // Both delWfType overloads call CommonDao.deleteObject with the object or key, unlike
        // deleteWfType, which only sets isDel and saves the row.
        CommonDao commonDao = new E3CommonDao();
        commonDao.deleteObject(wfType);
    }
    
    public void delWfType(String fId) {
        CommonDao commonDao = new E3CommonDao();
        commonDao.deleteObject(WfType.class,fId);
    }
    
    public void saveWfModule(WfModule wfModule) throws Exception {
        CommonDao commonDao = new E3CommonDao();
        commonDao.saveOrUpdateObject(wfModule);
    }

    public void delWfModule(WfModule wfModule) {
        // Deletes logically: isDel is set on the passed object before it is saved, so the caller's
        // instance changes too and the row stays, hidden from the isdel=0 queries. delWfModuleByID
        // instead calls deleteObject with the key.
        wfModule.setIsDel(true);
        CommonDao commonDao = new E3CommonDao();
        commonDao.saveOrUpdateObject(wfModule);
    }
    
    public void delWfModuleByID(String fId){
    	CommonDao commonDao = new E3CommonDao();
    	commonDao.deleteObject(WfModule.class,fId);
    }

    public void updateWfType(String[] fid) throws Exception {
        // Rewrites type order from an array: each fid gets its array position as typeIndex, e.g.
        // ["a","b","c"] sets a=0, b=1, c=2. All updates share one transaction, so any failure
        // rolls back the whole reorder and the original exception is rethrown. An empty array
        // commits with no change, and ids absent from the array keep their old index.
        try {
            Session session = E3HibernateUtil.getTransactSession();
            FlowSetDao fsDao = new FlowSetDao(session);

            for (int i = 0; i < fid.length; i++) {
                fsDao.updateWfType(fid[i], i);
            }
            E3HibernateUtil.commitTransaction();
        } catch (Exception e) {
            E3HibernateUtil.rollbackTransaction();
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }
    
    public int getWfTypeByName(String fname) {
        // As in verificationWlTypeName, failures are not wrapped. The result counts non-deleted
        // types with this exact name, whatever their status.
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.getWfTypeByName(fname);

        } finally {
            E3HibernateUtil.closeSession();
        }
    }
    
    public int getMaxOrderNub() {
        // Highest typeIndex including deleted types, or 0 when no types exist.
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.getMaxOrderNub();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            E3HibernateUtil.closeSession();
        }
    }
    
    public int getWfTypeByNameAndFstatus(String fstatus, String fname) {
        // A non-blank fstatus must be numeric because the DAO parses it; the NumberFormatException
        // then reaches the caller unwrapped.
        try {
            Session session = E3HibernateUtil.getSession();
            FlowSetDao fsDao = new FlowSetDao(session);
            return fsDao.getWfTypeByNameAndFstatus(fstatus, fname);

        } finally {
            E3HibernateUtil.closeSession();
        }
    }
    
    public boolean deleteWfType(String fid) throws Exception {
        // Returns false while any in-use, non-deleted module still refers to this type; draft
        // modules do not block it. Otherwise the type is loaded through getWftype, flagged with
        // isDel and saved through updateWfType, and the method returns true; a missing type
        // returns false. The count query uses the session opened here, while the load and the
        // update go through getWftype and E3CommonDao.
        Session session = E3HibernateUtil.getSession();
        boolean isDelSuccess=false;
    		try {
                FlowSetDao fsDao = new FlowSetDao(session);
                int existedUsedNumber = fsDao.getWfModulesCountsByFid(fid);
                if(existedUsedNumber!=0){
                	isDelSuccess=false;
                	return isDelSuccess;
                }
                WfType wftype = getWftype(fid);
                if (wftype == null) {
                    return isDelSuccess;
                }
                wftype.setIsDel(true);
                updateWfType(wftype);
                isDelSuccess=true;
                return isDelSuccess;
            } catch (Exception e) {
            	throw e;
            } finally {
                E3HibernateUtil.closeSession();
            }
	}
    
}
