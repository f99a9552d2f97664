/*
 * Service layer for customer records. Each public method opens a Hibernate session through
 * E3HibernateUtil, builds a CustomerDao on it, delegates the work and closes the session in a
 * finally block. Writes use the transactional session and commit, or roll back before rethrowing.
 * Reads use the plain session. Unit lookups combine DAO queries with the HrCache unit tree.
 * Several methods render customers, units or users as a JavaScript array of id/pId/name nodes
 * whose values pass through escapeJs, and the spreadsheet import calls addCustomer and
 * LinkManProxy once per row, so each row commits on its own.
 */
package com.e3.model.customers;

import com.e3.db.E3HibernateUtil;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.Customer;
import com.e3.orm.e3.CustomerTransfer;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.LinkMan;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.hibernate.Session;

/**
 * 功能：客户关系数据代理类
 * 描述：客户关系处理
 */
public class CustomerProxy {

	/** 
	 * 功能：添加客户关系
	 * @param customer
	 * @throws Exception
	 */
	public void addCustomer(Customer customer) throws Exception {
		// The DAO is built on the transactional session, while commit, rollback and close are
		// static calls on E3HibernateUtil rather than calls on this local; the other write methods
		// repeat this pattern.
		Session session = E3HibernateUtil.getTransactSession();
		CustomerDao customerDao = new CustomerDao(session);
		try {
			customerDao.saveCustomer(customer);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			// Rolling back before rethrowing leaves nothing half-written; the finally block then
			// closes the session on both the success and the failure path.
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/** 
	 * 功能：编辑客户关系
	 * @param customer
	 * @throws Exception
	 */
	public void editCustomer(Customer customer) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		CustomerDao customerDao = new CustomerDao(session);
		try {
			customerDao.updateCustomer(customer);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 功能：删除客户关系
	 * @param fid
	 * @throws Exception
	 */
	public void deleteCustomer(String fid) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		CustomerDao customerDao = new CustomerDao(session);
		try {
			// Deletion is soft: the row is loaded, its isDel flag is set to 1 and it is written
			// back with updateCustomer inside the same transaction.
			Customer customer = customerDao.getCustomerByFid(fid);
			customer.setIsDel(1);
			customerDao.updateCustomer(customer);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public Customer getCustomerByFid(String fid) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerDao customerDao = new CustomerDao(session);
			return customerDao.getCustomerByFid(fid);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 功能：获取客户关系的经营范围列表
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<HrUnit> getUnitsByUserId(String userId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerDao customerDao = new CustomerDao(session);
			return customerDao.getUnitsByUserId(userId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 功能：获取客户关系列表
	 * @param map
	 * @param startRow
	 * @param rowCount
	 * @return
	 * @throws Exception
	 */
	public List<Customer> getCustomers(Map<String, Object> map, Integer startRow,
			Integer rowCount) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerDao customerDao = new CustomerDao(session);
			return customerDao.getCustomers(map, startRow, rowCount);
		} catch (Exception e) {
			// Failures are printed to standard error before being rethrown to the caller.
			e.printStackTrace();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 功能：获取客户关系数量
	 * @param map
	 * @return
	 * @throws Exception
	 */
	public int getCustomersCount(Map<String, Object> map) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerDao customerDao = new CustomerDao(session);
			return customerDao.getCustomersCount(map);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 功能：获取查询客户关系的单位列表
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<HrUnit> getUnitList(String userId) throws Exception {
		// The result keeps list order. Each unit whose showUpperId is null, empty or "0" is added
		// followed by its direct children from HrCache, and any other unit is added alone. For
		// example, a top unit T with children C1 and C2 yields T, C1, C2.
		List<HrUnit> unitList = new ArrayList<HrUnit>();
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerDao customerDao = new CustomerDao(session);
			List<HrUnit> unitLists = customerDao.getUnitByMasterUserId(userId);
			if (unitList == null || unitLists.size() == 0) {
				return unitList;
			}
			for (HrUnit unit : unitLists) {
				if (unit.getShowUpperId() == null || unit.getShowUpperId().equals("")) {
					unitList.add(unit);
					
					// Only direct children are added here, not deeper descendants; getHrunits is
					// the recursive walk that collects leaves.
					List<HrUnit> children = (List<HrUnit>) HrCache.getInstance().getUnit(unit.getFid()).getChildren();
					unitList.addAll(children);
				} else if (unit.getShowUpperId().equals("0")) {
					unitList.add(unit);
					
					List<HrUnit> children = (List<HrUnit>) HrCache.getInstance().getUnit(unit.getFid()).getChildren();
					unitList.addAll(children);
				} else {
					unitList.add(unit);
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return unitList;
	}

	/** 
	 * 功能：获取所有客户关系，树型结构
	 * 注意：该方法不支持分页
	 * @return
	 * @throws Exception
	 */
	public String getCustomerJSON() throws Exception {
		// Builds tree nodes for all customers matched by the fixed filter name=order, flag=3, with
		// no paging because both row arguments are null.
		StringBuilder sb = new StringBuilder();
		try {
			Session session = E3HibernateUtil.getSession();
			CustomerDao customerDao = new CustomerDao(session);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name","order");
			map.put("flag","3");
			List<Customer> customerList = customerDao.getCustomers(map,null,null);
			sb.append("[");
			// A synthetic root node with id '0' and pId '-1' is written first so that customers
			// can hang under it.
			sb.append("{id:'0',pId:'-1',name:'客户'},");
			for (Customer customer : customerList) {
				sb.append("{ id:'" + escapeJs(customer.getFid())+"',");
				// A customer with no pid becomes a child of the root '0'; setPid changes the
				// loaded entity itself, not just the output text.
				if (customer.getPid() == null) {
					customer.setPid("0");
				}
				sb.append(" pId:'" + escapeJs(customer.getPid())+"',");
				sb.append(" name:'" + escapeJs(customer.getCustomerName()) + "'}");
				sb.append(",");
			}
			sb.append("]");
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return sb.toString();
	}

	/** 
	 * 功能：获取组织机构数据
	 * @return 属性树型数据字符串
	 * @throws Exception
	 */
	public String getOrgJSON() throws Exception {
		StringBuilder sb = new StringBuilder();
		try {
			Session session = E3HibernateUtil.getSession();
			CustomerDao customerDao = new CustomerDao(session);
			// Every unit becomes a node, and units with a null or empty showUpperId get pId '-1',
			// which makes them tree roots; the '-1' is set on the entity itself.
			List<HrUnit> hrunitlist = customerDao.getAllUnit();
			sb.append("[");
			for (HrUnit hrunit:hrunitlist) {
				sb.append("{ id:'" + escapeJs(hrunit.getFid()) + "',");
				if (hrunit == null
						|| hrunit.getShowUpperId() == null
						|| hrunit.getShowUpperId().equals("")) {
					hrunit.setShowUpperId("-1");
				}
				sb.append(" pId:'" + escapeJs(hrunit.getShowUpperId()) + "',");
				sb.append(" name:'" + escapeJs(hrunit.getFname()) + "'}");
				sb.append(",");
			}
			// Drops the comma after the last node before closing the array. This needs at least
			// one comma in the buffer: with no units, lastIndexOf returns -1, substring(0, -1)
			// throws StringIndexOutOfBoundsException, and the catch rethrows it.
			sb = new StringBuilder(sb.substring(0, sb.lastIndexOf(",")));
			sb.append("]");
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return sb.toString();
	}

	/** 
	 * 功能：添加转移客户关系
	 * @param customertransfer
	 * @throws Exception
	 */
	public void addCustomerTransfer(CustomerTransfer customertransfer)
			throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		CustomerDao customerDao = new CustomerDao(session);
		try {
			// 判断是否是第一条记录
			int count = customerDao.getTransferCountBy(customertransfer
					.getCustomerid());
			// Both branches save the new transfer. When earlier transfers exist for the customer,
			// updateTransferBy on that customer runs first, and because both calls share one
			// transaction, a failure in either rolls back both.
			if (count > 0) {
				// 把以前的一手删除
				customerDao.updateTransferBy(customertransfer.getCustomerid());
				// 把新的一手插入
				customerDao.saveCustomerTransfer(customertransfer);

			} else {
				// 直接保存新的一手
				customerDao.saveCustomerTransfer(customertransfer);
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
	 * @param customerid
	 * @return
	 * @throws Exception
	 */
	public List<CustomerTransfer> getCustomersTransfer(String customerid)
			throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerDao customerDao = new CustomerDao(session);
			return customerDao.getCustomerTransfer(customerid);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 功能：获取子单位列表 
	 * 
	 * @param departmentId 父单位ID
	 * @return
	 * @throws Exception
	 */
	public List<HrUnit> getChildrenHrUnit(String departmentId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			CustomerDao customerDao = new CustomerDao(session);
			return customerDao.getChildrenUnit(departmentId);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/** 
	 * 功能：获取负责人所负责单位下的末级单位，没有负责的单位时返回null
	 * 
	 * @param userId
	 * @return
	 * @throws Exception
	 */
	public List<HrUnit> getHrUnitsByMasterId(String userId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		List<HrUnit> units = new ArrayList<HrUnit>();
		try {
			CustomerDao customerDao = new CustomerDao(session);
			List<HrUnit> unitlist = customerDao.getUnitByMasterUserId(userId);
			// Returns null rather than an empty list when the user has no units; otherwise
			// getHrunits fills units with the leaf descendants.
			if (unitlist == null || unitlist.size() == 0) {
				return null;
			}
			units = getHrunits(unitlist, units);
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return units;
	}

	/** 
	 * 功能：递归遍历单位列表
	 * @param units
	 * @param list
	 * @return
	 */
	private List<HrUnit> getHrunits(List<HrUnit> units, List<HrUnit> list) {
		// Depth-first walk through HrCache: a unit with no children is added to list, otherwise
		// its children are walked in its place, so only leaves reach the result. Example: A has
		// children B (childless) and C, and C has child D; the call on [A] returns [B, D]. The
		// passed list is mutated and also returned.
		for (HrUnit unit : units) {
			String unitfid = unit.getFid();
			// HrCache must hold an entry for each unit id visited, and the getChildren result is
			// cast to List<HrUnit>.
			List<HrUnit> children = (List<HrUnit>) HrCache.getInstance()
					.getUnit(unitfid).getChildren();
			if (children == null || children.size() == 0) {
				list.add(unit);
			} else {
				getHrunits(children, list);
			}
		}
		return list;
	}

	/**
	 * 功能：更新客户名称
	 * @param customername
	 * @param customerId
	 * @throws Exception
	 */
	public void updateCustomerNameByCustomerId(String customername,
			String customerId) throws Exception {

        Session session = E3HibernateUtil.getTransactSession();
        CustomerDao customerDao = new CustomerDao(session);
        try {
            customerDao.updateCustomerNameByCustomerId(customername, customerId);
            E3HibernateUtil.commitTransaction();

        } catch (Exception e) {
            E3HibernateUtil.rollbackTransaction();
            throw e;
        } finally {
            E3HibernateUtil.closeSession();
        }
    }

	/** 
	 * 功能：获取组织机构及人员数据
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getOrgUserJSON() throws Exception {
		StringBuilder sb = new StringBuilder();
		try {
			Session session = E3HibernateUtil.getSession();
			CustomerDao customerDao = new CustomerDao(session);
			List<HrUnit> hrunitlist = customerDao.getAllUnit();
			// Units and users share one array; the user field is '0' for unit nodes and '1' for
			// user nodes, which tells the two kinds apart.
			sb.append("[");
			for (HrUnit hrunit:hrunitlist) {
				sb.append("{ id:'" + escapeJs(hrunit.getFid()) + "',");
				if (hrunit == null
						|| hrunit.getShowUpperId() == null
						|| hrunit.getShowUpperId().equals("")) {
					hrunit.setShowUpperId("-1");
				}
				sb.append(" pId:'" + escapeJs(hrunit.getShowUpperId()) + "',");
				sb.append(" user:'" + 0 + "',");
				sb.append(" name:'" + escapeJs(hrunit.getFname()) + "'}");
				sb.append(",");
			}
			// Each user row is an Object array read by position: index 2 becomes the node id,
			// index 0 becomes pId and index 1 becomes the display name, so each user attaches
			// under the node whose id equals index 0.
			List<Object[]> users = customerDao.getUsers();
			for (Object[] obj : users) {
				sb.append("{ id:'" + escapeJs(obj[2]) + "',");
				sb.append(" pId:'" + escapeJs(obj[0]) + "',");
				sb.append(" user:'" + 1 + "',");
				sb.append(" name:'" + escapeJs(obj[1]) + "'}");

				sb.append(",");
			}

			// Same trailing-comma trim as getOrgJSON, so it needs at least one unit or user in the
			// buffer.
			sb = new StringBuilder(sb.substring(0, sb.lastIndexOf(",")));
			sb.append("]");
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return sb.toString();
	}

	/**
	 * Reads the first sheet of a binary .xls workbook through HSSF and skips row 0 as a header.
	 * Columns are read by position: 0 customer name, 1 address, 2 phone, 3 contact name, 4 email,
	 * 5 contact telephone. A row is skipped when the row object or its name cell is absent.
	 */
	public void importCustomerByExcel(String userId, File importFile,Boolean flag, String userid) throws Exception {
		int beginRowIndex = 1;
		int totalRows = 0;
		if (!importFile.exists())
			throw new Exception("not found file");
		HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(importFile));
		HSSFSheet sheet = workbook.getSheetAt(0);
		// getLastRowNum is zero-based and inclusive, hence the <= in the loop; a sheet holding
		// only a header gives 0, and the loop body never runs.
		totalRows = sheet.getLastRowNum();
		
		for (int i = beginRowIndex; i <= totalRows; i++) {
			HSSFRow row = sheet.getRow(i);
			if (row == null) {
				continue;
			}
			HSSFCell name = row.getCell(0);
			if (name == null) {
				continue;
			}
			HSSFCell address = row.getCell(1);
			HSSFCell phone = row.getCell(2);
			
			HSSFCell linkman = row.getCell(3);
			HSSFCell email = row.getCell(4);
			HSSFCell telphone = row.getCell(5);
			
			Session session = E3HibernateUtil.getSession();
			CustomerDao customerDao = new CustomerDao(session);
			// The existing customer is looked up by the name cell text and the userid parameter;
			// the match decides whether a new customer is created below.
			List<Customer> customers=customerDao.getCustomersByName(name.getStringCellValue(),userid);
			
			LinkMan linkMan = new LinkMan();
			linkMan.setBirthday(null);
			linkMan.setEducation("");
			String ema = "";
			if(email!=null){
				// Numeric cells go through parseDouble, so a number such as 12345.0 is stored as
				// "12345"; other cell types are read as strings.
				if(email.getCellType()==HSSFCell.CELL_TYPE_NUMERIC){    
					ema = parseDouble(email.getNumericCellValue());
				}else{              
					ema = email.getStringCellValue();    
				} 
			}
			linkMan.setEmail(ema);
			linkMan.setFamily("");
			linkMan.setFax("");
			// Each row gets a fresh UUID for its contact.
			linkMan.setFid(UUID.randomUUID().toString());
			linkMan.setGraduation("");
			linkMan.setHasaccessory(new Boolean(false));
			linkMan.setHobby("");
			linkMan.setImportance("");
			linkMan.setCustomerName(name.getStringCellValue());
			linkMan.setMemo("");
			linkMan.setMessage("");
			String lman = "";
			if(linkman!=null){
				if(linkman.getCellType()==HSSFCell.CELL_TYPE_NUMERIC){    
					lman = parseDouble(linkman.getNumericCellValue());
				}else{              
					lman = linkman.getStringCellValue();    
				} 
			}
			linkMan.setName(lman);
			linkMan.setNation("");
			linkMan.setPosition("");
			linkMan.setQq("");
			linkMan.setSex("");
			linkMan.setState("");
			String tel = "";
			if(telphone!=null){
				if(telphone.getCellType()==HSSFCell.CELL_TYPE_NUMERIC){    
					tel = parseDouble(telphone.getNumericCellValue());
				}else{              
					tel = telphone.getStringCellValue();    
				} 
			}
			linkMan.setTelphone(tel);
			linkMan.setCreator(userid);
			linkMan.setIsDel(0);
			
			// When a customer with that name exists, the contact takes the first match's fid and
			// transferid. Otherwise a new customer with a new UUID is created; the contact's
			// transferid then comes from userid, while the customer's creatorId and transferid
			// come from userId.
			if(customers!=null&&customers.size()>0){
				String fid = customers.get(0).getFid();
				linkMan.setCustomerId(fid);
				linkMan.setTransferid(customers.get(0).getTransferid());
			}else{
				String uuid = UUID.randomUUID().toString();
				linkMan.setCustomerId(uuid);
				linkMan.setTransferid(userid);
				Customer customer = new Customer();
				customer.setCustomerName(name.getStringCellValue());
				customer.setFid(uuid);
				customer.setCustomerNo("");
				String addr = "";
				if(address!=null){
					if(address.getCellType()==HSSFCell.CELL_TYPE_NUMERIC){    
						addr = parseDouble(address.getNumericCellValue());
					}else{              
						addr = address.getStringCellValue();    
					} 
				}
				customer.setAddress(addr);
				String pho = "";
				if(phone!=null){
					if(phone.getCellType()==HSSFCell.CELL_TYPE_NUMERIC){    
						pho = parseDouble(phone.getNumericCellValue());
					}else{              
						pho = phone.getStringCellValue();    
					} 
				}
				customer.setTelphone(pho);
				customer.setBusiness("");
				customer.setCtype("");
				customer.setIndustry("");
				customer.setPhase("");
				customer.setRelation("");
				customer.setCountry("");
				customer.setProperty("");
				customer.setLegal("");
				customer.setOutput("");
				customer.setSource("");
				customer.setScale("");
				customer.setCreatorId(userId);
				customer.setTransferid(userId);
				customer.setCreateDate(new Date());
				customer.setDepartmentId("000");
				customer.setPid("0");
				customer.setIsDel(0);
				customer.setHasaccessory(new Boolean(false));
				// addCustomer opens and commits its own transaction, so each new customer is saved
				// before its contact, and rows processed before a failure stay saved.
				this.addCustomer(customer);
			}
			
			LinkManProxy manProxy = new LinkManProxy();
			// The contact is saved through LinkManProxy with one call per row.
			manProxy.add(linkMan);
		}
	}

	/**
	 * Same node format and root node as getCustomerJSON, but filtered with flag 0 and creatorId
	 * set to uid.
	 */
	public String getSelfCustomerJSON(String uid) throws Exception {
		StringBuilder sb = new StringBuilder();
		try {
			Session session = E3HibernateUtil.getSession();
			CustomerDao customerDao = new CustomerDao(session);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name","order");
			map.put("flag","0");
			map.put("creatorId",uid);
			List<Customer> customerList = customerDao.getCustomers(map,null,null);
			sb.append("[");
			sb.append("{id:'0',pId:'-1',name:'客户'},");
			for (Customer customer : customerList) {
				sb.append("{ id:'" + escapeJs(customer.getFid())+"',");
				if (customer.getPid() == null) {
					customer.setPid("0");
				}
				sb.append(" pId:'" + escapeJs(customer.getPid())+"',");
				sb.append(" name:'" + escapeJs(customer.getCustomerName()) + "'}");
				sb.append(",");
			}
			sb.append("]");
		} catch (Exception e) {
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
		return sb.toString();
	}

	/**  
     * 将double值转换为String类型  
     * @return
     */  
    private String parseDouble(double number){  
        // The pattern "#" prints no fraction digits and no grouping and rounds half-even: 12345.0
        // gives "12345", 12.5 gives "12" and 13.5 gives "14".
        DecimalFormat decimalFormat = new DecimalFormat ("#");  
        return decimalFormat.format(number);  
    }

    /**
     * 将值转换为单引号JavaScript字符串内容
     * @return
     */
    private String escapeJs(Object value) {
        String s = String.valueOf(value);
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                    || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * 更新类型
     * @param tableName
     * @param tname
     * @param oname
     * @throws Exception
     */
	public void updateType(String tableName, String tname, String oname) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		CustomerDao customerDao = new CustomerDao(session);
		try {
			// The table name and both values are passed unchanged to CustomerDao.updateType inside
			// one transaction.
			customerDao.updateType(tableName, tname, oname);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
    
}
