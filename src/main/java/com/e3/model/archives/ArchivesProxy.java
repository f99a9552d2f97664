/*
 * Provides the service calls for archive records, archive catalogs, catalog permissions and borrow
 * requests, each built on a fresh ArchivesDao or E3CommonDao. Most public methods get a Hibernate
 * session from E3HibernateUtil, hand it to a DAO, rethrow any exception and call closeSession in a
 * finally block. Read paths use getSession. deployArchives, flowArchivesBorrow, cancelBorrow and
 * clearChildCalalogPowerWithUserId instead use getTransactSession and either commit or roll back.
 * Catalog trees are built by recursive per-parent queries on one session before it is closed, and
 * processing users are gathered by walking parent ids in memory over a single catalog list.
 */
package com.e3.model.archives;

import com.e3.db.CommonDao;
import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.ArchivesBase;
import com.e3.orm.e3.ArchivesBorrow;
import com.e3.orm.e3.ArchivesBorrowProcess;
import com.e3.orm.e3.ArchivesCatalog;
import com.e3.orm.e3.ArchivesCatalogPower;
import com.e3.pubsub.Sort;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

/**
 * Holds no fields; each call builds its own DAO around the session it obtains, so no state carries
 * from one call to the next.
 */
public class ArchivesProxy {
	/**
	 * Returns the archives matching a name and a type id through the DAO; getArchivesCountByName
	 * takes the same two filters for the matching total.
	 */
	public List<ArchivesBase> getArchivesByNameOrTypeId(String fname,String typeId) throws Exception{
		ArchivesDao archivesDao = new ArchivesDao(E3HibernateUtil.getSession());
		try {
			return archivesDao.selectArchivesByName(fname,typeId);	
		} catch (Exception e) {
			// The catch only rethrows; the finally still runs closeSession on both the normal and
			// the failing path.
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
		
	}
	
	/**
	 * Looks up one archive together with the given user's access to it, and returns it as the
	 * ArchivesBorrow the DAO builds from the two ids.
	 */
	public ArchivesBorrow getArchivesWithRightById(String archivesId,String userId) throws Exception{
		ArchivesDao archivesDao = new ArchivesDao(E3HibernateUtil.getSession());
		try {
			return archivesDao.getArchivesWithRightById(archivesId,userId);	
		} catch (Exception e) {
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Companion count for getArchivesByNameOrTypeId, so a caller can page with the same name and
	 * type filters.
	 */
	public Integer getArchivesCountByName(String fname,String typeId) throws Exception{
		ArchivesDao archivesDao = new ArchivesDao(E3HibernateUtil.getSession());
		try {
			return archivesDao.getArchivesCountByName(fname,typeId);
		} catch (Exception e) {
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	
	public ArchivesBase getArchivesById(String fid) throws Exception {
		try{
			// The session is obtained inside the try, so closeSession runs even if getSession
			// itself throws.
			Session session = E3HibernateUtil.getSession();
			ArchivesDao dao = new ArchivesDao(session);
			return dao.getArchivesById(fid);		
		}catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 通过父档案目录id，获取档案目录
	 * @param pid
	 * @return
	 * @throws Exception
	 */
	public List<ArchivesCatalog> getArchivesCatalogByParentId(String pid,Sort sort,int startRow,int maxRow) throws Exception{
		try{
			Session session = E3HibernateUtil.getSession();
			ArchivesDao dao = new ArchivesDao(session);
			// Passes null for the user argument, unlike the tree builders below, which pass the
			// caller's user id to the same DAO query.
			List resultList=dao.getArchivesCatalogByParentId(pid, null,sort,startRow,maxRow);
			return resultList;
		}catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
	}
	/**
	 * 通过档案目录id获取档案目录对象
	 * @param fid
	 * @return
	 * @throws Exception
	 */
	public ArchivesCatalog getArchivesCatalogById(String fid) throws Exception{
		try{
			// Uses the generic DAO rather than ArchivesDao and does not fetch a session here, yet
			// still calls closeSession afterwards like the other methods.
			CommonDao<ArchivesCatalog> commonDao =new E3CommonDao<ArchivesCatalog>();
			return commonDao.getObjectById(ArchivesCatalog.class, fid);
		}catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
	}
	/**
	 * 通过父档案目录id，获取档案目录总数
	 * @param pid
	 * @return
	 * @throws Exception
	 */
	public int getArchivesCatalogCountByParentId(String pid) throws Exception{
		try{
			Session session = E3HibernateUtil.getSession();
			ArchivesDao dao = new ArchivesDao(session);
			// Count partner of getArchivesCatalogByParentId for paging the same parent's children.
			int count=dao.getArchivesCatalogCountByParentId(pid);
			return count;
		}catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 保存目录
	 * @param catalog
	 * @throws Exception
	 */
	public void saveArchivesCatalog(ArchivesCatalog catalog)throws Exception{
		try{
			CommonDao<ArchivesCatalog> commonDao =new E3CommonDao<ArchivesCatalog>();
			// Insert only; saveOrUpdateArchivesBase and the update methods below take the same
			// generic-DAO route with a different operation.
			commonDao.saveObject(catalog);
		}catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 保存或更新档案
	 * @param archivesBase
	 * @throws Exception
	 */
	public void saveOrUpdateArchivesBase(ArchivesBase archivesBase)throws Exception{
		try{
			CommonDao<ArchivesBase> commonDao =new E3CommonDao<ArchivesBase>();
			commonDao.saveOrUpdateObject(archivesBase);
		}catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 修改档案目录
	 * @param catalog
	 * @throws Exception
	 */
	public void updateArchivesCatalog(ArchivesCatalog catalog)throws Exception{
		try{
			CommonDao<ArchivesCatalog> commonDao =new E3CommonDao<ArchivesCatalog>();
			commonDao.updateObject(catalog);
		}catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 修改档案
	 * @param archivesBase
	 * @throws Exception
	 */
	public void updateArchives(ArchivesBase archivesBase)throws Exception{
		try{
			CommonDao<ArchivesBase> commonDao =new E3CommonDao<ArchivesBase>();
			commonDao.updateObject(archivesBase);
		}catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 删除档案目录
	 * @param catalog
	 * @throws Exception
	 */
	public void deleteArchivesCatalog(ArchivesCatalog catalog)throws Exception{
		try{
			CommonDao<ArchivesCatalog> commonDao =new E3CommonDao<ArchivesCatalog>();
			commonDao.deleteObject(catalog);
		}catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 删除档案
	 * @param archivesBase
	 * @throws Exception
	 */
	public void deleteArchives(ArchivesBase archivesBase)throws Exception{
		try{
			CommonDao<ArchivesCatalog> commonDao =new E3CommonDao<ArchivesCatalog>();
			// Removes the archive record through the generic DAO's deleteObject, then closes the
			// session in finally.
			commonDao.deleteObject(archivesBase);
		}catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 通过用户角色获取顶层档案目录
	 * @param userId
	 * @param sort
	 * @param startRow
	 * @param maxRow
	 * @return
	 * @throws Exception
	 */
	public List<ArchivesCatalog> getRootArchivesCatalogByManagerPower(String userId,Sort sort,int startRow,int maxRow) throws Exception{
		// Paged list of top-level catalogs the user can manage;
		// getRootArchivesCatalogCountByManagerPower gives the matching total.
		try{
			Session session = E3HibernateUtil.getSession();
			ArchivesDao dao = new ArchivesDao(session);
			return dao.getRootArchivesCatalogByManagerPower(userId, sort, startRow, maxRow);		
		}catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 通过用户角色获取顶层档案目录总数
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public int getRootArchivesCatalogCountByManagerPower(String userId) throws Exception{
		try{
			Session session = E3HibernateUtil.getSession();
			ArchivesDao dao = new ArchivesDao(session);
			return dao.getRootArchivesCatalogCountByManagerPower(userId);		
		}catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 通过用户权限获取树形档案目录结构
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public ArchivesCatalog getArchivesCatalogTreeByManagerPower(String userId) throws Exception{
		// Name-ascending order by fname, reused at every level of the tree so siblings are sorted
		// the same way throughout.
		Sort sort = new Sort();
		sort.setSortName("fname".toString());
		sort.setSortType("asc");
		// The root is a new object that is never saved here; fid and parentId "-1" mark it as the
		// synthetic top, and it only carries the display name and the child list.
		ArchivesCatalog rootCatalog = new ArchivesCatalog();
		rootCatalog.setFid("-1");
		rootCatalog.setFname("档案目录");
		rootCatalog.setParentId("-1");
		try{
			Session session = E3HibernateUtil.getSession();
			ArchivesDao dao = new ArchivesDao(session);
			// Uses the overload without paging arguments, so the top level comes back in one list.
			List<ArchivesCatalog> resultList = dao.getRootArchivesCatalogByManagerPower(userId, sort);
			// Children must be filled before the finally closes the session, because
			// setChildArchivesCatalog keeps querying on this same session.
			setChildArchivesCatalog(resultList,userId,sort,session);
			rootCatalog.setChildren(resultList);
		}catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
		// Returned after the finally, so the caller gets the tree with the session already closed.
		return rootCatalog;
	}
	
	/**
	 * 以指定目录为根获取树形档案目录结构
	 * @param userId
	 * @param catalog 根目录
	 * @return
	 * @throws Exception
	 */
	public ArchivesCatalog getArchivesCatalogTreeByCatalog(String userId,ArchivesCatalog catalog) throws Exception{
		// The caller's catalog is not modified; only its fid, name and parent id are copied into a
		// new root that receives the children.
		Sort sort = new Sort();
		sort.setSortName("fname".toString());
		sort.setSortType("asc");
		ArchivesCatalog rootCatalog = new ArchivesCatalog();
		rootCatalog.setFid(catalog.getFid());
		rootCatalog.setFname(catalog.getFname());
		rootCatalog.setParentId(catalog.getParentId());
		try{
			Session session = E3HibernateUtil.getSession();
			ArchivesDao dao = new ArchivesDao(session);
			// Start row 0 and Integer.MAX_VALUE as the maximum fetch all children of the given
			// catalog in one page.
			List<ArchivesCatalog> resultList = dao.getArchivesCatalogByParentId(catalog.getFid(),userId,sort,0,Integer.MAX_VALUE);
			setChildArchivesCatalog(resultList,userId,sort,session);
			rootCatalog.setChildren(resultList);
		}catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
		return rootCatalog;
	}
	
	/**
	 * Same shape as getArchivesCatalogTreeByManagerPower, but the top level comes from the plain
	 * per-parent query with parent "-1" and the user id, not from the manager power query.
	 */
	public ArchivesCatalog getArchivesCatalogTree(String userId) throws Exception{
		Sort sort = new Sort();
		sort.setSortName("fname".toString());
		sort.setSortType("asc");
		ArchivesCatalog rootCatalog = new ArchivesCatalog();
		rootCatalog.setFid("-1");
		rootCatalog.setFname("档案目录");
		rootCatalog.setParentId("-1");
		try{
			Session session = E3HibernateUtil.getSession();
			ArchivesDao dao = new ArchivesDao(session);
			List<ArchivesCatalog> resultList = dao.getArchivesCatalogByParentId("-1",userId,sort,0,Integer.MAX_VALUE);
			setChildArchivesCatalog(resultList,userId,sort,session);
			rootCatalog.setChildren(resultList);
		}catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
		return rootCatalog;
	}
	
	/**
	 * 填充子档案目录
	 * @param resultList
	 * @param sort
	 */
	private void setChildArchivesCatalog(List<ArchivesCatalog> resultList,String userId,Sort sort,Session session){
		// Depth-first fill that runs one query per node. Example: roots [A], where A has children
		// [B, C] and neither has children of its own. The queries are for A (returns 2), B
		// (returns 0) and C (returns 0), so 3 in total. Only A gets setChildren, and B and C are
		// left as loaded.
		for(ArchivesCatalog catalog : resultList){
			// A new DAO per iteration, but always around the session passed in, so the whole tree
			// is read within one session.
			ArchivesDao dao = new ArchivesDao(session);
			List<ArchivesCatalog> catalogList = dao.getArchivesCatalogByParentId(catalog.getFid(),userId,sort,0,Integer.MAX_VALUE);
			// An empty result means a leaf; setChildren is skipped, so leaves never receive an
			// empty list from here.
			if(catalogList.size()>0){
				//有下级目录
				setChildArchivesCatalog(catalogList,userId,sort,session);
				catalog.setChildren(catalogList);
			}
		}
	}
	
	/**
	 * 部署档案
	 * @throws Exception
	 */
	public void deployArchives() throws Exception{
		// Runs the DAO's deploy step in a transaction: commit only after it returns, otherwise
		// roll back and rethrow so the caller sees the failure.
		Session session =E3HibernateUtil.getTransactSession();
		try{
			ArchivesDao dao = new ArchivesDao(session);
			dao.deployArchives();
			E3HibernateUtil.commitTransaction();
		}catch(Exception e){
			E3HibernateUtil.rollbackTransaction();
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 管理员查询档案
	 * @param catalogId 档案目录id
	 * @param searchName 档案题名
	 * @param archivesState 档案状态
	 * @param sort 排序
	 * @param startRow
	 * @param maxRow
	 * @return 
	 * @throws Exception
	 */
	public List<ArchivesBase> searchArchivesByManager(String catalogId,String searchName,String archivesState,Boolean isDraft,Sort sort,int startRow,int maxRow) throws Exception{
		try{
			Session session =E3HibernateUtil.getSession();
			ArchivesDao dao = new ArchivesDao(session);
			return dao.searchArchivesByManager(catalogId, searchName, archivesState,isDraft, sort, startRow, maxRow);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	
	/**
	 * 管理员查询档案
	 * @param catalogId 档案目录id
	 * @param searchName 档案题名
	 * @param archivesState 档案状态
	 * @return 档案总数
	 * @throws Exception
	 */
	public int searchArchivesByManagerCount(String catalogId,String searchName,String archivesState,Boolean isDraft) throws Exception{
		// Count partner of searchArchivesByManager with the same four filters, for paging.
		try{
			Session session =E3HibernateUtil.getSession();
			ArchivesDao dao = new ArchivesDao(session);
			return dao.searchArchivesByManagerCount(catalogId, searchName, archivesState,isDraft);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 查询档案编号
	 * @param archivesNumber 档案编号
	 * @return 相同档案编号的数量
	 * @throws Exception
	 */
	public int checkArchivesNumber(String archivesNumber,String archivesId) throws Exception{
		// Per its doc, returns how many archives share the given number; archivesId is passed to
		// the DAO alongside it.
		try{
			Session session =E3HibernateUtil.getSession();
			ArchivesDao dao = new ArchivesDao(session);
			return dao.checkArchivesNumber(archivesNumber,archivesId);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 检索档案目录职权
	 * @param catalogId 档案目录id
	 * @return
	 * @throws Exception
	 */
	public List<ArchivesCatalogPower> searchArchivesCatalogPower(String catalogId) throws Exception{
		// First of three overloads; the others narrow the lookup by power type and then by user,
		// and return a single record instead of a list.
		try{
			Session session =E3HibernateUtil.getSession();
			ArchivesDao dao = new ArchivesDao(session);
			return dao.searchArchivesCatalogPower(catalogId);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 检索档案目录职权
	 * @param catalogId 档案目录id
	 * @param powerType 权限类型
	 * @return
	 * @throws Exception
	 */
	public ArchivesCatalogPower searchArchivesCatalogPower(String catalogId,int powerType) throws Exception{
		// Here the session is taken before the try; the DAO call and closeSession follow the usual
		// pattern.
		Session session =E3HibernateUtil.getSession();
		try{
			ArchivesDao dao = new ArchivesDao(session);
			return dao.searchArchivesCatalogPower(catalogId,powerType);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 检索档案目录职权
	 * @param catalogId 档案目录id
	 * @param powerType 权限类型
	 * @return
	 * @throws Exception
	 */
	public ArchivesCatalogPower searchArchivesCatalogPower(String catalogId,int powerType,String userId) throws Exception{
		Session session =E3HibernateUtil.getSession();
		try{
			ArchivesDao dao = new ArchivesDao(session);
			return dao.searchArchivesCatalogPower(catalogId,powerType,userId);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 保存目录职权
	 * @param catalogPower
	 * @throws Exception
	 */
	public void saveOrUpdateCatalogPower(ArchivesCatalogPower catalogPower)throws Exception{
		// Stores a catalog power record through the generic DAO's saveOrUpdateObject.
		try{
			CommonDao<ArchivesBase> commonDao =new E3CommonDao<ArchivesBase>();
			commonDao.saveOrUpdateObject(catalogPower);
		}catch(Exception e){
			throw e;
		} finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 根据目录的权限查询档案，
	 * @param userId 用户id
	 * @param catalogId 查询目录id
	 * @param searchName 查询档案名称
	 * @param archivesNumber 档案编号
	 * @param startDate 起始时间
	 * @param endDate 结束时间
	 * @param archivesState 档案状态
	 * @param sort 排序对象
	 * @param startRow
	 * @param maxRow
	 * @return 符合条件的档案集合
	 * @throws Exception
	 */
	public List<ArchivesBase> searchArchivesByPower(String userId,String catalogId,String searchName,String archivesNumber,String startDate,String endDate,String archivesState,Sort sort,int startRow,int maxRow) throws Exception{
		// Dates arrive as strings and are handed unchanged to the DAO, along with the filters,
		// sort and page window.
		try{
			Session session =E3HibernateUtil.getSession();
			ArchivesDao dao = new ArchivesDao(session);
			return dao.searchArchivesByPower(userId,catalogId, searchName,archivesNumber,startDate,endDate,archivesState,sort, startRow, maxRow);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 根据目录的权限查询档案总数
	 * @param userId 用户id
	 * @param catalogId 查询目录id
	 * @param searchName 查询档案名称
	 * @param archivesNumber 档案编号
	 * @param startDate 起始时间
	 * @param endDate 结束时间
	 * @param archivesState 档案状态
	 * @return  档案总数
	 * @throws Exception
	 */
	public int searchArchivesByPowerCount(String userId,String catalogId,String searchName,String archivesNumber,String startDate,String endDate,String archivesState) throws Exception{
		try{
			Session session =E3HibernateUtil.getSession();
			ArchivesDao dao = new ArchivesDao(session);
			// Count partner of searchArchivesByPower with the same seven filters, so a page and
			// its total agree.
			return dao.searchArchivesByPowerCount(userId,catalogId, searchName,archivesNumber,startDate,endDate,archivesState);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 查询档案
	 * @param userId 用户id
	 * @param catalogId
	 * @param searchName
	 * @param archivesNumber
	 * @param startDate
	 * @param endDate
	 * @param archivesState 档案状态
	 * @param sort
	 * @param startRow
	 * @param maxRow
	 * @return
	 * @throws Exception
	 */
	public List<ArchivesBase> searchArchives(String userId,String catalogId,String searchName,String archivesNumber,String startDate,String endDate,String archivesState,Sort sort,int startRow,int maxRow) throws Exception{
		try{
			Session session =E3HibernateUtil.getSession();
			ArchivesDao dao = new ArchivesDao(session);
			// Same parameter list as searchArchivesByPower but a different DAO query;
			// searchArchivesCount is its total.
			return dao.searchArchives(userId,catalogId, searchName,archivesNumber,startDate,endDate,archivesState,sort,startRow, maxRow);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 查询档案总数
	 * @param userId 用户id
	 * @param catalogId
	 * @param searchName
	 * @param archivesNumber
	 * @param startDate
	 * @param endDate
	 * @param archivesState 档案状态
	 * @return
	 * @throws Exception
	 */
	public int searchArchivesCount(String userId,String catalogId,String searchName,String archivesNumber,String startDate,String endDate,String archivesState) throws Exception{
		try{
			Session session =E3HibernateUtil.getSession();
			ArchivesDao dao = new ArchivesDao(session);
			return dao.searchArchivesCount(userId,catalogId, searchName,archivesNumber,startDate,endDate,archivesState);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}
	
	
	/**
	 * 查询子档案是否存在
	 * @param catalogId 档案目录id
	 * @return
	 * @throws Exception
	 */
	public int checkChildArchives(String catalogId) throws Exception{
		try{
			Session session =E3HibernateUtil.getSession();
			ArchivesDao dao = new ArchivesDao(session);
			// Per its doc, checks whether archives exist under the catalog; the DAO returns this
			// as an int.
			return dao.checkChildArchives(catalogId);
		}catch(Exception e){
			throw e;
		}finally{
			E3HibernateUtil.closeSession();
		}
	}

    /**
     * 档案借阅信息列表总数
     * @param map
     * @return
     * @throws Exception
     */
    public int getArchivesBorrowListCount(Map map) throws Exception {
        try{
            Session session =E3HibernateUtil.getSession();
            ArchivesDao dao = new ArchivesDao(session);
            // Total for the borrow list; takes the same filter map as getArchivesBorrowList so
            // paging stays consistent.
            return dao.getArchivesBorrowListCount(map);
        }catch(Exception e){
            throw e;
        }finally{
            E3HibernateUtil.closeSession();
        }
     }

    /**
     * 档案借阅信息列表
     * @param map
     * @param start
     * @param limit
     * @param sort
     * @return
     * @throws Exception
     */
    public List<ArchivesBorrow> getArchivesBorrowList(Map map, int start, int limit, Sort sort) throws Exception {
        try{
            Session session =E3HibernateUtil.getSession();
            ArchivesDao dao = new ArchivesDao(session);
            // One page of borrow records: rows from start, at most limit, ordered by sort,
            // filtered by map.
            return dao.getArchivesBorrowList(map, start, limit, sort);
        }catch(Exception e){
            throw e;
        }finally{
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * 获取档案借阅的状态
     * @param archivesBaseId
     * @return
     * @throws Exception
     */
    public List<ArchivesBorrow> getBorrowStatusForArchives(String userId, String[] archivesBaseId) throws Exception {
        try{
            Session session = E3HibernateUtil.getSession();
            ArchivesDao dao = new ArchivesDao(session);
            // Borrow status of several archives for one user, passed as an array of archive ids.
            return dao.getBorrowStatusForArchives(userId,archivesBaseId);
        }catch(Exception e){
            throw e;
        }finally{
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * 档案被删除
     * @param userId 用户id
     * @param idArray 档案id，数组
     * @throws Exception
     */
    public List<ArchivesBase> archivesDeleted(String userId, String[] idArray) throws Exception {
        try{
            Session session =E3HibernateUtil.getSession();
            ArchivesDao dao = new ArchivesDao(session);
            // Passes the user and the id array to the DAO and returns the archive list it gives
            // back.
            return dao.archivesDeleted(userId, idArray);
        }catch(Exception e){
            throw e;
        }finally{
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * 获取档案借阅信息对象
     * @param fid
     * @return
     * @throws Exception
     */
    public ArchivesBorrow getArchivesBorrow(String fid) throws Exception{
        try{
            Session session =E3HibernateUtil.getSession();
            ArchivesDao dao = new ArchivesDao(session);
            return dao.getArchivesBorrow(fid);
        }catch(Exception e){
            throw e;
        }finally{
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * 获取档案借阅的数量
     * @param fid
     * @return
     * @throws Exception
     */
    public int getArchivesBorrowByArchivesId(String fid) throws Exception{
        try{
            Session session =E3HibernateUtil.getSession();
            ArchivesDao dao = new ArchivesDao(session);
            // Despite the name, the DAO returns a count for the archive id, not a borrow object.
            return dao.getArchivesBorrowByArchivesId(fid);
        }catch(Exception e){
            throw e;
        }finally{
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * 获取当前目录及其上级目录处理人的userIds
     * @param catalogId   当前选中的目录
     * @return
     * @throws Exception
     */
    public Set<String> getProccessPersons(String catalogId) throws Exception{
        try{
            Session session =E3HibernateUtil.getSession();
            ArchivesDao dao = new ArchivesDao(session);
            // Loads every catalog once so the walk up the parent chain needs no further queries.
            List<ArchivesCatalog> catalogs = dao.searchAllArchivesCatalog();
            Set<String> set = new HashSet<String>();
            // The set is filled in place by the helper and removes duplicates when several
            // catalogs in the chain list the same user.
            this.getProccessPersonsUtil(catalogs, catalogId, set);
            return set;
        }catch(Exception e){
            throw e;
        }finally{
            E3HibernateUtil.closeSession();
        }
    }
    
    /**
     * Walks from a catalog up through its parents, adding each matched catalog's comma-separated
     * userIds. Example: A (fid a, parent -1, users "u1,u2") and B (fid b, parent a, users "u3").
     * Starting at b adds u3, moves to a and adds u1 and u2, then moves to -1, where nothing
     * matches. The result is {u1, u2, u3}.
     */
    public void getProccessPersonsUtil(List<ArchivesCatalog> catalogs,String catalogId,Set<String> set){
    	String tmpCatalogId = catalogId;
        // A null or empty catalog list leaves the set unchanged.
        if(catalogs != null && catalogs.size() > 0){
        	for (ArchivesCatalog catalog : catalogs) {
                if(tmpCatalogId.equals(catalog.getFid())){
                    if(catalog.getUserIds() != null){
                        // Entries are not trimmed, so "u1, u2" adds "u1" and " u2" as two distinct
                        // ids.
                        String[] s = catalog.getUserIds().split(",");
                        for (String string : s) {
                            set.add(string);
                        }
                    }
                    // After a match, tmpCatalogId holds the parent id, so the rest of this loop
                    // compares against the parent; any extra adds from that land in the set and
                    // collapse there.
                    tmpCatalogId = catalog.getParentId();
                    this.getProccessPersonsUtil(catalogs, tmpCatalogId, set);
                }
    		}
        }else{
        	return;
        }
    }
    
    /**
     * 借阅流程运转
     * @param borrow
     * @param transactMap
     * @param currentUserId  当前结束流程的用户ID
     * @param nextUserId     下一级处理用户的ID
     * @param opinion        意见
     * @throws Exception
     */
    public void flowArchivesBorrow(ArchivesBorrow borrow, Map<String ,Object> transactMap, String currentUserId, String nextUserId,String opinion) throws Exception {
        // Moves a borrow request to the next status in one transaction. It closes the current
        // process record, saves the new status and opens a process record for the next handler;
        // any failure rolls all three back.
        Session session = E3HibernateUtil.getTransactSession();
        ArchivesDao dao = new ArchivesDao(session);
        try{

            @SuppressWarnings("unused")
			int currentStatus = (Integer)transactMap.get("currentStatus");
            int targetStatus = (Integer)transactMap.get("targetStatus");
            //修改档案借阅过程记录对象--当前环节
            ArchivesBorrowProcess curProcess = dao.getArchivesBorrowProcessByFromStatus(borrow.getFid(), currentUserId, borrow.getCurrentStatus(), 0);
            //档案借阅对象，当前状态
            borrow.setCurrentStatus(targetStatus);
            // The borrow is saved with its new status before the process records, all inside the
            // same transaction.
            dao.saveArchivesBorrow(borrow);
            // When the DAO finds no record for the current user and status, no record is closed
            // and only the new step is added.
            if(curProcess != null){
                curProcess.setToStatus(targetStatus);
                curProcess.setFinishDate(new Date());
                dao.saveArchivesProcess(curProcess);
            }
            //添加档案借阅过程记录对象--下一个环节
            ArchivesBorrowProcess process = new ArchivesBorrowProcess();
            process.setBorrowId(borrow.getFid());
            process.setCreateDate(new Date());
            process.setFid(UUID.randomUUID().toString());
            process.setFromStatus(targetStatus);
            process.setIsDel(false);
            // A null or blank next user sends the step back to the borrow's initiator; for example
            // "  " trims to "", so getInitor() becomes the transactor.
            if(StringUtils.trimToEmpty(nextUserId).equals("")){
            	nextUserId = borrow.getInitor();
            }
            process.setTransactor(nextUserId);
            process.setOpinion(opinion);
            dao.saveArchivesProcess(process);
            // Commit only after both process records are saved; the catch prints the stack trace,
            // rolls back and rethrows.
            E3HibernateUtil.commitTransaction();
        }catch (Exception e) {
            e.printStackTrace();
            E3HibernateUtil.rollbackTransaction();
            throw e;
        }finally{
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * 取消借阅
     * @param borrowId
     * @throws Exception
     */
	public void cancelBorrow(String borrowId) throws Exception {
		 // Cancels by setting isDel on the borrow rather than deleting the row; an unknown id
		 // changes nothing, and the empty transaction is still committed.
		 Session session = E3HibernateUtil.getTransactSession();
		 ArchivesDao dao = new ArchivesDao(session);
		 try{
			 ArchivesBorrow borrow = dao.getArchivesBorrow(borrowId);
			if(borrow != null){
				borrow.setIsDel(true);
				dao.updateBorrow(borrow);
			}
			 E3HibernateUtil.commitTransaction();
		 }catch (Exception e) {
			 e.printStackTrace();
			 E3HibernateUtil.rollbackTransaction();
			 throw e;
	     }finally{
			 E3HibernateUtil.closeSession();
	     }
	}

    /**
     * The DAO fills a map of catalogs from the user id and starting catalog, and every catalog in
     * it is updated in one transaction, so either all updates commit or none do.
     */
    public void clearChildCalalogPowerWithUserId(String userId, ArchivesCatalog catalog) throws Exception {
        Session session = E3HibernateUtil.getTransactSession();
        ArchivesDao dao = new ArchivesDao(session);
        try{
            Map<String, ArchivesCatalog> map = new HashMap<String, ArchivesCatalog>();
            // The DAO's returned map replaces the empty one; a null or empty result means no
            // updates, followed by an empty commit.
            map = dao.clearChildCalalogPowerWithUserId(map, userId, catalog);
            if(map != null && map.keySet().size() > 0){
                for (Map.Entry<String, ArchivesCatalog> obj : map.entrySet()) {
                    dao.updateArchivesCatalog(obj.getValue());
                }
            }
            E3HibernateUtil.commitTransaction();
        }catch (Exception e) {
            e.printStackTrace();
            E3HibernateUtil.rollbackTransaction();
            throw e;
        }finally{
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * Read-only list of the process records for one borrow; errors are printed before being
     * rethrown.
     */
    public List<ArchivesBorrowProcess> getArchivesBorrowProcessList(String borrowId) throws Exception {
        Session session = E3HibernateUtil.getSession();
        ArchivesDao dao = new ArchivesDao(session);
        try{
            return            dao.getArchivesBorrowProcessList(borrowId);
        }catch (Exception e) {
            e.printStackTrace();
            throw e;
        }finally{
            E3HibernateUtil.closeSession();
        }
    }

    /**
     * Returns the catalog the DAO finds for the user's permission above the given catalog, or null
     * when it finds none.
     */
    public ArchivesCatalog hasParentsCalalogPower(String userId, ArchivesCatalog catalog) throws Exception {
        Session session = E3HibernateUtil.getSession();
        ArchivesDao dao = new ArchivesDao(session);
        try{
            ArchivesCatalog powerCatalog =  dao.getParentCalalogPower(userId, catalog);
            if(powerCatalog == null)
                return null;
            return powerCatalog;
        }catch (Exception e) {
            e.printStackTrace();
            throw e;
        }finally{
            E3HibernateUtil.closeSession();
        }
    }
}
