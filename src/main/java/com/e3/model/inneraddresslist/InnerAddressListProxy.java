/*
 * Builds contact rows for active employees from the HR cache, finds them by name, phone or unit
 * name, and exports them as an Excel workbook, CSV text or vCard texts; it also keeps contact
 * groups and their members through InnerAddressListDao. The search methods turn their input into a
 * set of user ids, and buildEmployeeList turns ids into rows from cached users, units and unit
 * links plus position names, with buildEmployee filling each row. The export methods read fields
 * through valueOf, so a missing value is written as an empty string.
 */
package com.e3.model.inneraddresslist;

import com.e3.db.E3HibernateUtil;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrPositionProxy;
import com.e3.orm.e3.HrPosition;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.InnerAddressListGroupBase;
import com.e3.orm.e3.InnerAddressListGroupUser;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.ExcelUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Workbook;
import org.hibernate.Session;

/**
 * 内部通讯录。Each method takes its own session from E3HibernateUtil and closes it in finally;
 * writes commit, or roll back and rethrow. Employee rows are DynaBeans with the properties of
 * EMPLOYEE_PROPERTIES, one row per active user and unit (a user without a unit gets one row with
 * blank unit fields); no property is null.
 */
public class InnerAddressListProxy {

	/**
	 * Defines the row shape: buildEmployeeList hands these names to BeanWrapperUtil, and
	 * buildEmployee sets each of them; the exports read only a subset.
	 */
	private static final String[] EMPLOYEE_PROPERTIES = { "unitId", "userId", "unitName", "parentUnitName", "userName",
			"positionName", "mobileNumber", "email" };

	/**
	 * Used both to create the sheet and to fetch it again in employeeListToExcel, so both uses
	 * must name the same sheet.
	 */
	private static final String EXCEL_SHEET_NAME = "内部通讯录";

	/**
	 * 查找员工：姓名或电话包含searchName的员工，以及名称包含searchName的部门中的员工
	 */
	public List<DynaBean> searchEmployee(String searchName, Sort sort) throws Exception {
		// An insertion-ordered set, so a user matched both by phone and through a matched unit is
		// listed once, in the order of the first match.
		Set<String> userIds = new LinkedHashSet<String>();
		Session session = E3HibernateUtil.getSession();
		InnerAddressListDao dao = new InnerAddressListDao(session);
		try {
			for (Object obj : dao.searchEmployeeByUserNameOrPhone(searchName)) {
				userIds.add(((HrUser) obj).getFid());
			}
			for (Object obj : dao.searchEmployeeByUnitName(searchName)) {
				// The queried unit is replaced by the cached one, whose user collection is read; a
				// unit missing from the cache adds no users.
				HrUnit unit = HrCache.getInstance().getUnitMap().get(((HrUnit) obj).getFid());
				if (unit != null && unit.getUsers() != null) {
					for (HrUser user : unit.getUsers()) {
						userIds.add(user.getFid());
					}
				}
			}
		} finally {
			// The session is closed before rows are built because buildEmployeeList does not use
			// it.
			E3HibernateUtil.closeSession();
		}
		List<DynaBean> empList = buildEmployeeList(userIds);
		// Rows are sorted only when a sort name is given; otherwise they keep id order, with one
		// row per unit link of each user.
		if (sort != null && StringUtils.isNotBlank(sort.getSortName())) {
			Sort.sort(empList, sort.getSortName(), sort.getSortType());
		}
		return empList;
	}

	/**
	 * 全部在职员工的通讯信息
	 */
	public List<DynaBean> getAllUserInfo(String currUserId) throws Exception {
		// Every cached user id is passed; buildEmployeeList drops the inactive ones.
		return buildEmployeeList(HrCache.getInstance().getUserMap().keySet());
	}

	/**
	 * userIds以逗号分隔的员工通讯信息
	 */
	public List<DynaBean> getUserInfoById(String userIds) throws Exception {
		Set<String> ids = new LinkedHashSet<String>();
		// StringUtils.split returns null for null input and drops empty tokens; for " a, ,b,a" the
		// blank token is skipped and the trimmed ids a, b, a collapse to the set a, b.
		String[] idArr = StringUtils.split(userIds, ",");
		if (idArr != null) {
			for (String id : idArr) {
				if (StringUtils.isNotBlank(id)) {
					ids.add(id.trim());
				}
			}
		}
		return buildEmployeeList(ids);
	}

	private List<DynaBean> buildEmployeeList(Collection<String> userIds) throws Exception {
		// Position id to name, built once per call; an unknown position id gives null, which
		// buildEmployee writes as an empty string.
		Map<String, String> positionNames = new HashMap<String, String>();
		List<HrPosition> positions = new HrPositionProxy().getAllPosition();
		if (positions != null) {
			for (HrPosition position : positions) {
				positionNames.put(position.getFid(), position.getFname());
			}
		}
		Map<String, List<HrUnitUser>> unitUsers = new HashMap<String, List<HrUnitUser>>();
		// Groups unit links by user id, dropping only links whose isUsed is exactly FALSE, so a
		// null isUsed counts as in use.
		for (HrUnitUser unitUser : HrCache.getInstance().getUnituserlist()) {
			if (Boolean.FALSE.equals(unitUser.getIsUsed())) {
				continue;
			}
			List<HrUnitUser> list = unitUsers.get(unitUser.getUserId());
			if (list == null) {
				list = new ArrayList<HrUnitUser>();
				unitUsers.put(unitUser.getUserId(), list);
			}
			list.add(unitUser);
		}

		BeanWrapper wrapper = BeanWrapperUtil.buildBeanWrapper(EMPLOYEE_PROPERTIES);
		List<DynaBean> empList = new ArrayList<DynaBean>();
		Map<String, HrUser> userMap = HrCache.getInstance().getUserMap();
		for (String userId : userIds) {
			HrUser user = userMap.get(userId);
			// Only a state of exactly TRUE counts as active; a null state and ids absent from the
			// cache are skipped without a row.
			if (user == null || !Boolean.TRUE.equals(user.getState())) {
				continue;
			}
			List<HrUnitUser> links = unitUsers.get(userId);
			if (links == null || links.isEmpty()) {
				// A user with no usable link still gets one row, with blank unit, parent unit and
				// position.
				empList.add(buildEmployee(wrapper, user, null, null));
				continue;
			}
			// One row per link, so a user in two units yields two rows; a link to a unit missing
			// from the cache gives blank unit fields but keeps the position from the link.
			for (HrUnitUser link : links) {
				HrUnit unit = HrCache.getInstance().getUnitMap().get(link.getUnitId());
				empList.add(buildEmployee(wrapper, user, unit, positionNames.get(link.getPositionId())));
			}
		}
		return empList;
	}

	private DynaBean buildEmployee(BeanWrapper wrapper, HrUser user, HrUnit unit, String positionName) throws Exception {
		Bean bean = wrapper.getBean("employee");
		String unitId = "";
		String unitName = "";
		String parentUnitName = "";
		if (unit != null) {
			unitId = unit.getFid();
			unitName = unit.getFname();
			// The parent shown is the cached unit named by showUpperId; if it is not cached the
			// parent name stays blank.
			HrUnit parent = HrCache.getInstance().getUnitMap().get(unit.getShowUpperId());
			if (parent != null) {
				parentUnitName = parent.getFname();
			}
		}
		// defaultString turns each null into an empty string, so a null from the user or unit
		// never reaches the row.
		bean.setString("unitId", StringUtils.defaultString(unitId));
		bean.setString("userId", StringUtils.defaultString(user.getFid()));
		bean.setString("unitName", StringUtils.defaultString(unitName));
		bean.setString("parentUnitName", StringUtils.defaultString(parentUnitName));
		bean.setString("userName", StringUtils.defaultString(user.getFname()));
		bean.setString("positionName", StringUtils.defaultString(positionName));
		bean.setString("mobileNumber", StringUtils.defaultString(user.getMobilePhone()));
		bean.setString("email", StringUtils.defaultString(user.getEmail()));
		return bean.getEntity();
	}

	/**
	 * 导出Excel：标题、导出时间、列头之后每个员工一行
	 */
	public Workbook employeeListToExcel(List empList) throws Exception {
		// Parallel arrays: column i is headed headNames[i] and filled from properties[i].
		String[] headNames = { "姓名", "部门", "上级部门", "职位", "手机", "电子邮件" };
		String[] properties = { "userName", "unitName", "parentUnitName", "positionName", "mobileNumber", "email" };
		HSSFWorkbook workbook = ExcelUtil.createWorkBook(EXCEL_SHEET_NAME, headNames);
		HSSFSheet sheet = workbook.getSheet(EXCEL_SHEET_NAME);
		// Data rows start at index 3, below the three header rows named in the method comment.
		int rowIndex = 3;
		for (Object obj : empList) {
			DynaBean emp = (DynaBean) obj;
			HSSFRow row = sheet.createRow(rowIndex++);
			for (int i = 0; i < properties.length; i++) {
				row.createCell(i).setCellValue(valueOf(emp, properties[i]));
			}
		}
		return workbook;
	}

	/**
	 * 导出CSV：列头之后每个有手机号码的员工一行（姓名,手机,电子邮件,部门）
	 */
	public String employeeListToCSV(List empList) throws Exception {
		StringBuilder csv = new StringBuilder();
		// CRLF line ends, and a header of four columns that matches the four fields written per
		// row.
		csv.append("姓名,手机,电子邮件,部门\r\n");
		for (Object obj : empList) {
			DynaBean emp = (DynaBean) obj;
			// Rows with a blank mobile number are skipped, so a person with only an email address
			// does not appear in the CSV.
			if (StringUtils.isBlank(valueOf(emp, "mobileNumber"))) {
				continue;
			}
			csv.append(csvField(valueOf(emp, "userName"))).append(',');
			csv.append(csvField(valueOf(emp, "mobileNumber"))).append(',');
			csv.append(csvField(valueOf(emp, "email"))).append(',');
			csv.append(csvField(valueOf(emp, "unitName"))).append("\r\n");
		}
		return csv.toString();
	}

	/**
	 * 导出vCard：每个有手机号码或电子邮件的员工一张名片（vCard 3.0文本）
	 */
	public List<String> employeeListToVcard(List empList) throws Exception {
		List<String> vcfList = new ArrayList<String>();
		for (Object obj : empList) {
			DynaBean emp = (DynaBean) obj;
			String mobile = valueOf(emp, "mobileNumber");
			String email = valueOf(emp, "email");
			// A card is skipped only when both the mobile number and the email are blank.
			if (StringUtils.isBlank(mobile) && StringUtils.isBlank(email)) {
				continue;
			}
			StringBuilder vcf = new StringBuilder();
			vcf.append("BEGIN:VCARD\r\n");
			vcf.append("VERSION:3.0\r\n");
			vcf.append("FN:").append(vcardValue(valueOf(emp, "userName"))).append("\r\n");
			// The whole name goes in the first component of N, and the other four components are
			// left empty.
			vcf.append("N:").append(vcardValue(valueOf(emp, "userName"))).append(";;;;\r\n");
			if (StringUtils.isNotBlank(valueOf(emp, "unitName"))) {
				vcf.append("ORG:").append(vcardValue(valueOf(emp, "unitName"))).append("\r\n");
			}
			if (StringUtils.isNotBlank(valueOf(emp, "positionName"))) {
				vcf.append("TITLE:").append(vcardValue(valueOf(emp, "positionName"))).append("\r\n");
			}
			if (StringUtils.isNotBlank(mobile)) {
				vcf.append("TEL;TYPE=CELL:").append(vcardValue(mobile)).append("\r\n");
			}
			if (StringUtils.isNotBlank(email)) {
				vcf.append("EMAIL;TYPE=INTERNET:").append(vcardValue(email)).append("\r\n");
			}
			vcf.append("END:VCARD\r\n");
			// Each list entry is one complete card with its own BEGIN and END lines.
			vcfList.add(vcf.toString());
		}
		return vcfList;
	}

	private String valueOf(DynaBean bean, String name) {
		// A null property reads as an empty string, so the exports never write the text null.
		Object value = bean.get(name);
		return value == null ? "" : value.toString();
	}

	private String csvField(String value) {
		// Quotes a value only if it holds a comma, quote, CR or LF, doubling inner quotes: He said
		// "hi", x becomes "He said ""hi"", x". Other values pass through unchanged.
		if (StringUtils.containsAny(value, ",\"\r\n")) {
			return "\"" + StringUtils.replace(value, "\"", "\"\"") + "\"";
		}
		return value;
	}

	private String vcardValue(String value) {
		// Backslashes are escaped first so the backslashes added for commas and semicolons are not
		// doubled: a;b\c becomes a\;b\\c. CR is then removed and LF becomes the two characters
		// backslash and n.
		String escaped = StringUtils.replace(value, "\\", "\\\\");
		escaped = StringUtils.replace(escaped, ",", "\\,");
		escaped = StringUtils.replace(escaped, ";", "\\;");
		return StringUtils.replace(StringUtils.replace(escaped, "\r", ""), "\n", "\\n");
	}

	/**
	 * 获取用户的通讯组列表
	 */
	public List<InnerAddressListGroupBase> getAddressGroupList(String userId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		InnerAddressListDao dao = new InnerAddressListDao(session);
		try {
			return dao.getAddressGroupList(userId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 获取通讯组的全部成员
	 */
	public List<InnerAddressListGroupUser> getGroupAllUser(String groupId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		InnerAddressListDao dao = new InnerAddressListDao(session);
		try {
			return dao.getGroupAllUser(groupId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 通讯组的最大排序号，没有通讯组时为0
	 */
	public int getGroupMaxIndex() throws Exception {
		Session session = E3HibernateUtil.getSession();
		InnerAddressListDao dao = new InnerAddressListDao(session);
		try {
			return dao.getGroupMaxIndex();
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 按id读取对象，没有时为null
	 */
	public Object getObjcetById(String fid, Class clazz) {
		Session session = E3HibernateUtil.getSession();
		try {
			return session.get(clazz, fid);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Saves or updates one group in its own transaction; on failure it rolls back and rethrows.
	 */
	public void saveOrUpdateObject(InnerAddressListGroupBase addressGroup) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		InnerAddressListDao dao = new InnerAddressListDao(session);
		try {
			dao.saveOrUpdateObj(addressGroup);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 删除通讯组及其全部成员；没有该组时什么也不做
	 */
	public void deleteObject(Class<InnerAddressListGroupBase> clazz, String groupId) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		InnerAddressListDao dao = new InnerAddressListDao(session);
		try {
			// Members are deleted before the group in the same transaction, so a failure keeps
			// both; the member delete runs even when no group has this id.
			dao.deleteGroupAllUser(groupId);
			Object group = session.get(clazz, groupId);
			if (group != null) {
				dao.deleteObj(group);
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
	 * 向通讯组添加成员：已在组中的用户不再添加，新成员排在组内最后
	 */
	public void addAddressGroupUser(String groupId, List groupUserList) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		InnerAddressListDao dao = new InnerAddressListDao(session);
		try {
			// New members are numbered after the current maximum: with a maximum of 4, three new
			// users get 5, 6 and 7; skipped users take no number.
			int maxIndex = dao.getGroupUserMaxIndex(groupId);
			for (Object obj : groupUserList) {
				InnerAddressListGroupUser groupUser = (InnerAddressListGroupUser) obj;
				if (dao.getGroupUser(groupId, groupUser.getUserId()) != null) {
					continue;
				}
				// The caller's objects are changed in place, getting this group id and their new
				// index.
				groupUser.setGroupId(groupId);
				groupUser.setFindex(Integer.valueOf(++maxIndex));
				dao.saveOrUpdateObj(groupUser);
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
	 * 从通讯组删除成员，userIds以逗号分隔
	 */
	public void deleteGroupUser(String groupId, String userIds) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		InnerAddressListDao dao = new InnerAddressListDao(session);
		try {
			String[] idArr = StringUtils.split(userIds, ",");
			if (idArr != null) {
				for (String userId : idArr) {
					// Each id is trimmed before deleting; split drops empty tokens, so "a, b,,c"
					// removes a, b and c, and a null or empty list commits without deleting
					// anything.
					dao.deleteGroupUser(groupId, userId.trim());
				}
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
