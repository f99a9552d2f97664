/*
 * Serves the internal address book through Struts dispatch methods: an employee search that
 * answers with JSON or opens the organisation explorer page, a unit detail page, the signed-in
 * user's own contact groups and their members, and export of the directory as Excel, CSV or zipped
 * vCards. Each method reads request parameters and the session user, gets data from
 * InnerAddressListProxy, HrProxy or the HrCache singleton, and then either sets request attributes
 * and returns a named forward or writes the body straight to the response. Changes to an existing
 * group first pass isOwnGroup, and each group change logs a success or failure entry through
 * OperateLogManager. exportCheck repeats exportUser's lookups without writing a file, so a client
 * can ask whether an export would hold any data before downloading it.
 */
package com.e3.model.inneraddresslist;

import com.e3.E3Server;
import com.e3.manager.OperateLogManager;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrProxy;
import com.e3.orm.e3.HrPosition;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.InnerAddressListGroupBase;
import com.e3.orm.e3.InnerAddressListGroupUser;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.Sort;
import com.e3.pubsub.TableInfo;
import com.e3.pubsub.Tree;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 内部通讯录Action
 */
public class InnerAddressListAction extends DispatchAction {
    private static final Log log      = LogFactory.getLog(InnerAddressListAction.class);
    /**
     * Values of the exportType request parameter that exportCheck and exportUser compare with
     * StringUtils.equals; a missing value or any other value matches none of the branches.
     */
    private static final String EXPORTTYPE_EXCEL = "1";
    private static final String EXPORTTYPE_CSV = "2";
    private static final String EXPORTTYPE_VCARD = "3";
    /**
     * 员工搜索（查找）
     * 
     * @param mapping
     *            struts mapping
     * @param form
     *            struts form
     * @param request
     *            HttpServletRequest
     * @param response
     *            HttpServletResponse
     * @return ActionForward
     */
    public ActionForward searchEmployee(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Stays "error" until just before the explorer page is returned; the JSON branch writes
        // its own response and never uses this value.
        String returnUrl = "error";

        RequestUtil.findPresistParam(request);
        String unitId = request.getParameter("unitId");
        String searchName = StringUtils.trimToEmpty(request.getParameter("searchName"));
        String sortName = request.getParameter("sortName");
        String sortType = request.getParameter("sortType");
        String initData = request.getParameter("initData");

        // Sort starts from the request; an explicit sortName overrides both name and type, with
        // sortType taken as sent even if null. Otherwise rows are ordered by userName, descending.
        Sort sort = new Sort(request);
        if (StringUtils.isNotBlank(sortName)) {
            sort.setSortName(sortName);
            sort.setSortType(sortType);
        }
        else {
            sort.setSortName("userName");
            sort.setSortType("desc");
        }

        InnerAddressListProxy addressProxy = new InnerAddressListProxy();

        // The JSON search runs only when searchName is non-empty after trimming and initData is
        // absent or empty. For example, searchName "  li " becomes "li" and with no initData takes
        // this branch, while any initData value sends the call to the explorer page even when a
        // name is given.
        if (StringUtils.isNotEmpty(searchName) && StringUtils.isEmpty(initData)) {
            List empList = null;

            // If the proxy throws, the client gets the failure marker and no table, and the method
            // returns at once.
            try {
                empList = addressProxy.searchEmployee(searchName, sort);
            }
            catch (Exception e) {
                e.printStackTrace(LogUtil.getErrorStream(log));
                ResponseUtil.writeFailed(response);
                return mapping.findForward(null);
            }

            // The JSON rows are built from exactly these eight properties of each result bean, in
            // this order.
            String[] propertyNames = { "unitId", "userId", "unitName", "parentUnitName", "userName", "positionName", 
                    "mobileNumber", "email" };
            BeanWrapper employeeBeanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
            String empListJson = JsonUtil.dynaBean2Json(empList, employeeBeanWrapper);
            // TableInfo carries the row count and the sort actually applied, so the client learns
            // the order even when the defaults above were used.
            TableInfo tableInfo = new TableInfo();
            tableInfo.setRowsCount(empList.size());
            tableInfo.setSortName(sort.getSortName());
            tableInfo.setSortType(sort.getSortType());
            tableInfo.setDatas(empListJson);

            try {
                ResponseUtil.write(response, tableInfo.toJson());
            }
            catch (Exception e) {
                ResponseUtil.writeFailed(response);
                e.printStackTrace();
            }

            return mapping.findForward(null);
        }

        // Org explorer
        HttpSession session = request.getSession();
        // The signed-in user comes from the server's session manager, not from a parameter, so the
        // default unit depends on who is logged in.
        String userId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
        HrUser currUser = HrCache.getInstance().getUser(userId);

        // With no unitId, the explorer opens on the first unit from the user's unit set, so which
        // unit that is depends on the set's iteration order. A user with no units leaves unitId
        // empty, and a user not found in the cache falls back to the root unit "0".
        if (StringUtils.isEmpty(unitId)) {
            if (currUser != null) {
                Set unitSet = currUser.getUnits();

                if (!unitSet.isEmpty()) {
                    Iterator unitIter = unitSet.iterator();

                    if (unitIter.hasNext()) {
                        HrUnit currUnit = (HrUnit) unitIter.next();
                        unitId = currUnit.getFid();
                    }
                }
            }
            else {
                unitId = "0";
            }
        }

        // The client may send "root" in any letter case; it maps to "0", the id used for the top
        // unit.
        if (StringUtils.equalsIgnoreCase(unitId, "root")) {
            unitId = "0";
        }

        // The tree is built from the request and given the cached root unit as its only top node.
        Tree tree = new Tree(request);
        List<HrUnit> unitTree = new ArrayList<HrUnit>();
        unitTree.add(HrCache.getInstance().getUnit("0"));
        tree.setTreeNodes(unitTree);

        // unitId tells the page which unit to open first; rootUnitName labels the root of the
        // tree.
        request.setAttribute("unitId", unitId);
        request.setAttribute("rootUnitName", HrCache.getInstance().getUnit("0").getFname());

        returnUrl = "toSearchEmployee";

        return mapping.findForward(returnUrl);

    }

    /**
     * 显示部门属性
     * 
     * @param mapping
     *            struts mapping
     * @param form
     *            struts form
     * @param request
     *            HttpServletRequest
     * @param response
     *            HttpServletResponse
     * @return ActionForward
     */
    public ActionForward showUnitInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String unitId = request.getParameter("unitId");

        String returnUrl = "error";
        HttpSession session = request.getSession();
        // A blank or missing unitId shows the root unit "0".
        if (StringUtils.isBlank(unitId)) {
            unitId = "0";
        }
        
        // Only the user id "admin", compared without regard to case, gets the wider member list
        // built further down.
        boolean isamdin = E3Server.getInstance().getSessionManager().getSession(session).getUserId().equalsIgnoreCase("admin");
        
        HrUnit unit = HrCache.getInstance().getUnit(unitId); // 获取该部门的信息      
        String reportUnitName = "";
        
        // The reporting unit and display-parent unit names are looked up in the cache; a blank id
        // and an id missing from the cache both leave the name empty.
        if (StringUtils.isNotBlank(unit.getReportUnitId())) {
        	HrUnit reportUnit = HrCache.getInstance().getUnit(unit.getReportUnitId());
        	reportUnitName = (reportUnit == null) ? "": reportUnit.getFname();
        }
        
        request.setAttribute("reportUnitName", reportUnitName);
        String showUnitName = "";
        
        if (StringUtils.isNotBlank(unit.getShowUpperId())) {
        	HrUnit showUnit = HrCache.getInstance().getUnit(unit.getShowUpperId());
        	showUnitName = (showUnit == null) ? "": showUnit.getFname();
        }
        
        request.setAttribute("showUnitName", showUnitName);
        
        String masterUserName = "";
        
        // The master user's display name is read from the cache whenever an id is set.
        if(StringUtils.isNotBlank(unit.getMasterUserId())){
        	masterUserName = HrCache.getInstance().getUser(unit.getMasterUserId()).getFname();
        }
        
        request.setAttribute("masterUserName", masterUserName);
        
        HrProxy hrProxy = new HrProxy();
        String positionName = "";
        
        // The master position comes from HrProxy; if that lookup throws, the whole request ends on
        // the error forward instead of showing a blank position.
        if (StringUtils.isNotBlank(unit.getMasterPositionId())) {
            try {
                HrPosition hrPosition = hrProxy.getPosition(unit.getMasterPositionId());
                positionName = hrPosition.getFname();
            }
            catch (Exception e) {
                e.printStackTrace(LogUtil.getErrorStream(log));
                return mapping.findForward(returnUrl);
            }
        }
        
        request.setAttribute("positionName", positionName);
        
        // Each child unit becomes a dynamic bean with four string fields, so the page gets the
        // master user's display name beside the unit id, code and name.
        BeanWrapper beanWrapper = new BeanWrapper();
        beanWrapper.addStringProperty("fid");
        beanWrapper.addStringProperty("fcode");
        beanWrapper.addStringProperty("fname");
        beanWrapper.addStringProperty("masterUserName");
        // Children come from getShowChildrenUnits, and childrenUnit keeps their order.
        List<HrUnit> childrenUnit = unit.getShowChildrenUnits();
        List _childrenUnit = new ArrayList();
        
        for (HrUnit childUnit : childrenUnit) {
            Bean bean = null;
            
            try {
                // If creating the bean fails, the page is abandoned and the error forward is
                // returned.
                bean = beanWrapper.getBean("ChildrenUnit");
            }
            catch (Exception e) {
                e.printStackTrace(LogUtil.getErrorStream(log));
                return mapping.findForward(returnUrl);
            }
            bean.setString("fid", childUnit.getFid());
            bean.setString("fcode", childUnit.getFcode());
            bean.setString("fname", childUnit.getFname());
            String userName = "";
            
            if (StringUtils.isNotBlank(childUnit.getMasterUserId())) {
            	userName = HrCache.getInstance().getUser(childUnit.getMasterUserId()).getFname();
            }
            
            bean.setString("masterUserName", userName);
            _childrenUnit.add(bean.getEntity());
        }
        
        request.setAttribute("childrenUnit", _childrenUnit);
        request.setAttribute("childrenUnitCount", _childrenUnit.size());
        
        // Members are stored under the user id joined with the isUsed flag, so one user can appear
        // at most twice, once per flag value. For example, user u1 with rows used=true, used=true
        // and used=false gives the keys "u1true" and "u1false", and two entries.
        try {                      
            List<HrUnitUser> unitUsers = hrProxy.getAllUnitUserByUnitId(unitId);
            HashMap<String,HrUnitUser> unituserMap = new HashMap<String,HrUnitUser>();
            
            for (HrUnitUser hruser : unitUsers) {
            	try {
            		HrUser user = HrCache.getInstance().getUser(hruser.getUserId());
            		// For the admin, the first row seen for each key is kept, including inactive
            		// memberships and users whose state is false, and the filter below is skipped.
            		if(isamdin){
            			if (unituserMap.get(hruser.getUserId()+hruser.getIsUsed())==null) {
							  unituserMap.put(hruser.getUserId()+hruser.getIsUsed(), hruser);
						}
            			continue;
            		}
            		// Other callers see only active memberships of users whose state is true; a
            		// later row with the same key overwrites the earlier one.
            		if (!user.getState() || !hruser.getIsUsed()) {
						continue;
					}
            		unituserMap.put(hruser.getUserId()+hruser.getIsUsed(), hruser);
            	} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}

            }
            
            // Users are copied out of a HashMap, so their order on the page follows hash order,
            // not the order the proxy returned.
            List<HrUnitUser> usersNotDimission = new ArrayList<HrUnitUser>();          
            for (HrUnitUser user : unituserMap.values()) {
				usersNotDimission.add(user);
			}            
            request.setAttribute("users", usersNotDimission);
            request.setAttribute("usersCount", usersNotDimission.size());          
            // The unit and the showUnitInfo forward are set only after the member list has loaded;
            // any failure before this point returns the error forward.
            request.setAttribute("unit", unit);           
            returnUrl = "showUnitInfo";
        }
        catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            return mapping.findForward(returnUrl);
        }
        
        return mapping.findForward(returnUrl);
    }

    public ActionForward showSelectBox(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String returnUrl = "error";
        String userId = RequestUtil.getUserId(request);
        InnerAddressListProxy addressProxy = new InnerAddressListProxy();
        
        try {
            List<InnerAddressListGroupBase> rootList = new ArrayList<InnerAddressListGroupBase>();
            // A synthetic root group with id "0" holds the caller's groups as its children;
            // showGourpUser treats the same id "0" as all of the caller's groups.
            InnerAddressListGroupBase root = new InnerAddressListGroupBase();
            root.setFid("0");
            root.setFname("内部通讯组");
            List groupList = addressProxy.getAddressGroupList(userId);
            root.setChildren(groupList);
            rootList.add(root);
            // Tree for group.
            Tree tree = new Tree(request);
            // The tree is built from the request, with the synthetic root as its single top node.
            tree.setTreeNodes(rootList);
            returnUrl = "showSelectBox";
        }
        catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            return mapping.findForward(returnUrl);
        }
        
        return mapping.findForward(returnUrl);
    }

    public ActionForward showGourpUser(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String groupId = request.getParameter("groupId");
        String userId = RequestUtil.getUserId(request);
        Set<InnerAddressListGroupUser> groupUserSet = null;
        InnerAddressListProxy addressProxy = new InnerAddressListProxy();
        
        // Group id "0" means the union of members across all of the caller's own groups; the
        // HashSet merges members that are equal under InnerAddressListGroupUser's equals and
        // hashCode.
        if (StringUtils.equalsIgnoreCase(groupId, "0")) {// 获取所有组的用户
            List<InnerAddressListGroupBase> addressGroupList = null;
            
            try {
                addressGroupList = addressProxy.getAddressGroupList(userId);
            }
            catch (Exception e) {
                e.printStackTrace(LogUtil.getErrorStream(log));
                ResponseUtil.writeFailed(response);
                return null;
            }
            
            if (addressGroupList != null) {
                groupUserSet = new HashSet<InnerAddressListGroupUser>();
                
                for (InnerAddressListGroupBase groupBase : addressGroupList) {
                    groupUserSet.addAll(groupBase.getGroupUserSet());
                }
            }
        }
        else {
            InnerAddressListGroupBase addressGroup = null;
            // Any other id is loaded by primary key; if no such group exists, the client gets the
            // failure marker and nothing else.
            Object obj = addressProxy.getObjcetById(groupId, InnerAddressListGroupBase.class);
            
            if (obj != null) {
                addressGroup = (InnerAddressListGroupBase) obj;
            }
            
            if (addressGroup == null) {
                ResponseUtil.writeFailed(response);
                return null;
            }
            groupUserSet = addressGroup.getGroupUserSet();
        }
        
        List<DynaBean> beanUsers = new ArrayList<DynaBean>();
        // Same five-field layout as getUserJson, so the client can read both responses in the same
        // way.
        String[] propertyName = { "userId", "userName", "userNo", "unitName", "findex" };
        int[] propertyType = { 1, 1, 1, 1, 2 };
        BeanWrapper wrapper = BeanWrapperUtil.buildBeanWrapper(propertyName, propertyType);
        
        try {
            for (InnerAddressListGroupUser groupUser : groupUserSet) {
                HrUser hrUser = HrCache.getInstance().getUser(groupUser.getUserId());
                
                // Users whose state is false are left out of the result.
                if (!hrUser.getState()) {
                    continue;
                }
                
                Bean beanUser = wrapper.getBean("user");
                beanUser.setString("userId", hrUser.getFid());
                beanUser.setString("userName", hrUser.getFname());
                beanUser.setString("userNo", hrUser.getUserNo());
                beanUser.setInteger("findex", groupUser.getFindex());
                String unitName = "";
                // The names of all the user's units are joined with commas and the trailing comma
                // is removed: units A and B give "A,B," and then "A,B". With no units the string
                // stays empty, because lastIndexOf returns -1 and no trimming happens.
                Set unitSet = hrUser.getUnits();
                Iterator unitIter = unitSet.iterator();
                
                while (unitIter.hasNext()) {
                    HrUnit hrUnit = (HrUnit) unitIter.next();
                    unitName += hrUnit.getFname() + ",";
                }
                
                if (StringUtils.lastIndexOf(unitName, ",") > -1) {
                    unitName = StringUtils.substring(unitName, 0, unitName.length() - 1);
                }
                
                beanUser.setString("unitName", unitName);
                beanUsers.add(beanUser.getEntity());
            }
            // Rows are ordered by findex, the position stored when editAddressGroupUser saved the
            // group's members. For group "0", positions from different groups are mixed in one
            // ordering.
            beanUsers = Sort.sort(beanUsers, "findex");
            ResponseUtil.write(response, BeanWrapperUtil.bean2Json(beanUsers, wrapper));
            
            return null;
        }
        catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            ResponseUtil.writeFailed(response);
        }
        
        return null;
    }

    public ActionForward getUserJson(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String userIds = request.getParameter("userIds");
        // userIds is a comma-separated list; StringUtils.split drops empty tokens, so "a,,b" gives
        // two ids. The output keeps the order of the request.
        String[] userIdArr = StringUtils.split(userIds, ",");
        String[] propertyName = { "userId", "userName", "userNo", "unitName", "findex" };
        int[] propertyType = { 1, 1, 1, 1, 2 };
        BeanWrapper wrapper = BeanWrapperUtil.buildBeanWrapper(propertyName, propertyType);
        List<DynaBean> beanUsers = new ArrayList<DynaBean>();
        
        for (int i = 0; i < userIdArr.length; i++) {
            HrUser hrUser = HrCache.getInstance().getUser(userIdArr[i]);
            Bean beanUser = null;
            
            try {
                beanUser = wrapper.getBean("user");
            }
            catch (Exception e) {
                e.printStackTrace(LogUtil.getErrorStream(log));
                ResponseUtil.writeFailed(response);
                return mapping.findForward(null);
            }
            // Each id must resolve in HrCache; the bean is filled straight from the cached user.
            beanUser.setString("userId", hrUser.getFid());
            beanUser.setString("userName", hrUser.getFname());
            beanUser.setString("userNo", hrUser.getUserNo());
            String unitName = "";
            Set unitSet = hrUser.getUnits();
            Iterator unitIter = unitSet.iterator();
            
            while (unitIter.hasNext()) {
                HrUnit hrUnit = (HrUnit) unitIter.next();
                unitName += hrUnit.getFname() + ",";
            }
            
            if (StringUtils.lastIndexOf(unitName, ",") > -1) {
                unitName = StringUtils.substring(unitName, 0, unitName.length() - 1);
            }
            
            beanUser.setString("unitName", unitName);
            beanUsers.add(beanUser.getEntity());
        }
        
        // The list is written as JSON in the order the ids were given, with no filter on user
        // state.
        ResponseUtil.write(response, BeanWrapperUtil.bean2Json(beanUsers, wrapper));
        
        return mapping.findForward(null);
    }

    public ActionForward toNewInMail(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String returnUrl = "error";
        // userId here is the message recipient taken from the request, not the signed-in user; a
        // fresh UUID is handed to the page as fid.
        String userId = request.getParameter("userId");
        String fid = UUID.randomUUID().toString();
        HrUser currUser = HrCache.getInstance().getUser(userId);
        request.setAttribute("recieverId", currUser.getFid());
        request.setAttribute("recieverName", currUser.getFname());
        request.setAttribute("fid", fid);
        returnUrl = "toNewInMail";
        return mapping.findForward(returnUrl);
    }

    public ActionForward addAddressGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String fname = request.getParameter("fname");
        String memo = request.getParameter("memo");
        HttpSession session = request.getSession();
        // The new group is owned by the session user, which is what later makes isOwnGroup accept
        // it.
        String userId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
        InnerAddressListProxy addressProxy = new InnerAddressListProxy();
        
        try {
            String groupId = UUID.randomUUID().toString(); // 获得group id为字符串
            // 获得最大排序
            int maxIndex = addressProxy.getGroupMaxIndex();
            maxIndex++;
            InnerAddressListGroupBase addressGroup = new InnerAddressListGroupBase(groupId, fname, memo, userId, Integer.valueOf(maxIndex));
            addressProxy.saveOrUpdateObject(addressGroup);
            OperateLogManager.addOperation(request, "添加新联系人组：" + fname, true, 9);
            // On success the body is the new group id, so the client can address the group
            // straight away.
            ResponseUtil.write(response, groupId);
        }
        catch (Exception e) {
            // Failures are logged with the same message but a false outcome, so both outcomes
            // appear in the operation log.
            OperateLogManager.addOperation(request, "添加新联系人组：" + fname, false, 9);
            ResponseUtil.writeFailed(response);
            e.printStackTrace(LogUtil.getErrorStream(log));
        }
        
        return mapping.findForward(null);
    }

    public ActionForward editAddressGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String groupId = request.getParameter("groupId");
        String fname = request.getParameter("groupName");
        String memo = request.getParameter("groupMemo");
        InnerAddressListProxy addressProxy = new InnerAddressListProxy();

        try {
            InnerAddressListGroupBase addressGroup = null;
            // The group must exist and also be in the caller's own list; both failures throw the
            // same exception, so the client sees a single failure response either way.
            Object obj = addressProxy.getObjcetById(groupId, InnerAddressListGroupBase.class);
            
            if (obj == null) {
                throw new Exception("not found Object");
            }
            
            if (!isOwnGroup(addressProxy, RequestUtil.getUserId(request), groupId)) {
                throw new Exception("not found Object");
            }
            addressGroup = (InnerAddressListGroupBase) obj;
            // Only the name and memo are replaced; the owner and order index stay as stored.
            addressGroup.setFname(fname);
            addressGroup.setMemo(memo);
            addressProxy.saveOrUpdateObject(addressGroup);
            
            OperateLogManager.addOperation(request, "修改联系人组:" + addressGroup.getFname(), true, 9);
            ResponseUtil.writeSuccess(response);
        } catch (Exception e) {
            // The failure entry leaves out the group name, because the group may not have been
            // found.
            OperateLogManager.addOperation(request, "修改联系人组", false, 9);
            ResponseUtil.writeFailed(response);
            e.printStackTrace(LogUtil.getErrorStream(log));
        }
        
        return mapping.findForward(null);
    }

    public ActionForward deleteAddressGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String groupId = request.getParameter("groupId");
        InnerAddressListProxy addressProxy = new InnerAddressListProxy();
        
        try {
            // The delete runs only after isOwnGroup has confirmed that the group belongs to the
            // caller.
            if (!isOwnGroup(addressProxy, RequestUtil.getUserId(request), groupId)) {
                throw new Exception("not found Object");
            }
            addressProxy.deleteObject(InnerAddressListGroupBase.class, groupId);
            OperateLogManager.addOperation(request, "删除联系人组", true, 9);
            ResponseUtil.writeSuccess(response);
        }
        catch (Exception e) {
            OperateLogManager.addOperation(request, "删除联系人组", false, 9);
            ResponseUtil.writeFailed(response);
            e.printStackTrace(LogUtil.getErrorStream(log));
        }
        
        return mapping.findForward(null);
    }

    public ActionForward editAddressGroupUser(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String groupId = request.getParameter("groupId");
        String userIds = request.getParameter("userIds");
        // Members are given findex values from 1 in the order the ids arrive; for example, "u3,u1"
        // gives u3 index 1 and u1 index 2. Each member row gets a fresh UUID as its id.
        String[] userIdArr = StringUtils.split(userIds, ",");
        List groupUserList = new ArrayList();
        InnerAddressListProxy addressProxy = new InnerAddressListProxy();
        
        for (int i = 0; i < userIdArr.length; i++) {
            InnerAddressListGroupUser groupUser = new InnerAddressListGroupUser(UUID.randomUUID().toString(), groupId, userIdArr[i], Integer.valueOf(i+1));
            groupUserList.add(groupUser);
        }
        
        try {
            // Ownership is checked after the list is built; on failure the list is discarded and
            // nothing is saved.
            if (!isOwnGroup(addressProxy, RequestUtil.getUserId(request), groupId)) {
                throw new Exception("not found Object");
            }
            addressProxy.addAddressGroupUser(groupId, groupUserList);
            OperateLogManager.addOperation(request, "修改组中联系人", true, 9);
            ResponseUtil.writeSuccess(response);
        }
        catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            OperateLogManager.addOperation(request, "修改组中联系人", false, 9);
            ResponseUtil.writeFailed(response);
        }
        return mapping.findForward(null);
    }

    public ActionForward deleteAddressGroupUser(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String groupId = request.getParameter("groupId");
        String userIds = request.getParameter("userIds");
        InnerAddressListProxy addressProxy = new InnerAddressListProxy();
        
        try {
            if (!isOwnGroup(addressProxy, RequestUtil.getUserId(request), groupId)) {
                throw new Exception("not found Object");
            }
            // userIds is passed on as the raw string; turning it into ids is left to
            // deleteGroupUser.
            addressProxy.deleteGroupUser(groupId, userIds);
        }
        catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            OperateLogManager.addOperation(request, "删除组中联系人", false, 9);
            ResponseUtil.writeFailed(response);   
            return mapping.findForward(null);
        }
        
        // The success entry is written only when the try block finished without an exception,
        // because the catch returns early.
        OperateLogManager.addOperation(request, "删除组中联系人", true, 9);
        ResponseUtil.writeSuccess(response);
        return mapping.findForward(null);
    }

    private boolean isOwnGroup(InnerAddressListProxy addressProxy, String userId, String groupId) throws Exception {
        // A group counts as owned when its id appears among the groups the proxy returns for
        // userId. A null list or an unmatched id gives false, and proxy exceptions propagate to
        // the caller, which reports them as a failure.
        List groupList = addressProxy.getAddressGroupList(userId);
        if (groupList != null) {
            for (Object group : groupList) {
                if (StringUtils.equals(((InnerAddressListGroupBase) group).getFid(), groupId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public ActionForward toGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String returnUrl = "error";
        HttpSession session = request.getSession();
        String userId = E3Server.getInstance().getSessionManager().getSession(session).getUserId();
        InnerAddressListProxy addressProxy = new InnerAddressListProxy();
        
        try {
            // The owner comes from the session, so the page lists only the caller's own groups.
            List addressGroupList = addressProxy.getAddressGroupList(userId);
            request.setAttribute("addressGroupList", addressGroupList);
            returnUrl = "group";
        }
        catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(log));
            returnUrl = "error";
        }
        
        return mapping.findForward(returnUrl);
    }

    /** 导出前的校验
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     */
    public ActionForward exportCheck(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        // Each export type has its own condition for success: Excel needs at least one row, CSV
        // needs at least one row with a non-empty mobileNumber, and vCard needs the converted
        // vCard list to be non-empty. Any other exportType gives a failure.
        String exportType = request.getParameter("exportType");
        String currUserId = RequestUtil.getUserId(request);
        List empList = new ArrayList();
        boolean haveExport = false;
        InnerAddressListProxy addressListPorxy = new InnerAddressListProxy();
        
        if (StringUtils.equals(exportType, EXPORTTYPE_EXCEL)) {
            try {
                // 查出所有数据
                empList = addressListPorxy.getAllUserInfo(currUserId);
            } catch (Exception e) {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
            if (empList != null && empList.size() > 0) {
                haveExport = true;
            }
        } else if (StringUtils.equals(exportType, EXPORTTYPE_CSV)) {
            try {
                // 查出所有数据
                empList = addressListPorxy.getAllUserInfo(currUserId);
            } catch (Exception e) {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
            if (empList != null && empList.size() > 0) {
                for (int i = 0; i < empList.size(); i++) {
                    DynaBean empBean = (DynaBean) empList.get(i);
                    // mobileNumber is read through toString, so each bean checked must hold a
                    // non-null value there; the loop stops at the first non-empty number.
                    if (StringUtils.isNotEmpty(empBean.get("mobileNumber").toString())) {
                        haveExport = true;
                        break;
                    }
                }
            }
        } else if (StringUtils.equals(exportType, EXPORTTYPE_VCARD)) {
            try {
                // 查出所有数据
                empList = addressListPorxy.getAllUserInfo(currUserId);
                if (empList != null && empList.size() > 0) {
                    // 导出vcard需要解析 看是否有正确数据
                    List vcfList = addressListPorxy.employeeListToVcard(empList);
                    if (vcfList != null && vcfList.size() > 0) {
                        haveExport = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace(LogUtil.getErrorStream(log));
            }
        }
        if (haveExport) {
            ResponseUtil.writeSuccess(response);
        } else {
            ResponseUtil.writeFailed(response);
        }
        return mapping.findForward(null);
    }
    
    /**
     * 内部通讯录导出
     * 
     * @param mapping
     *            struts mapping
     * @param form
     *            struts form
     * @param request
     *            HttpServletRequest
     * @param response
     *            HttpServletResponse
     * @return ActionForward
     */
    public ActionForward exportUser(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        String exportType = request.getParameter("exportType");
        String currUserId = RequestUtil.getUserId(request);
        List empList = new ArrayList();
        OutputStream out = null;
        InnerAddressListProxy addressListPorxy = new InnerAddressListProxy();
        
        // Excel has two modes: a non-empty isAll exports every row visible to the caller, and
        // otherwise only the rows for the userIds parameter, passed on as given.
        if (StringUtils.equals(exportType, EXPORTTYPE_EXCEL)) {
            String isAll = request.getParameter("isAll");
            Workbook workBook = null;

            if (StringUtils.isNotEmpty(isAll)) {
                try {
                    // 查出所有数据
                    empList = addressListPorxy.getAllUserInfo(currUserId);
                    workBook = addressListPorxy.employeeListToExcel(empList);
                    // If no workbook is built, nothing is written and the method ends with an
                    // empty response.
                    if (workBook != null) {
                        response.setContentType("application/x-msdownload");
                        // The file name's bytes in the platform default charset are re-read as
                        // ISO8859-1, so they pass through the header byte for byte.
                        response.setHeader("Content-Disposition", "attachment; filename=\"" + new String("内部通讯录.xls".getBytes(), "ISO8859-1") + "\"");
                        out = response.getOutputStream();
                        workBook.write(out);
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace(LogUtil.getErrorStream(log));
                    return null;
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                    }
                }
            } else {
                String userIds = request.getParameter("userIds");

                try {
                    // 按ID查出数据
                    empList = addressListPorxy.getUserInfoById(userIds);
                    workBook = addressListPorxy.employeeListToExcel(empList);
                    if (workBook != null) {
                        response.setContentType("application/x-msdownload");
                        response.setHeader("Content-Disposition", "attachment; filename=\"" + new String("导出的通讯录.xls".getBytes(), "ISO8859-1") + "\"");
                        out = response.getOutputStream();
                        workBook.write(out);
                        out.flush();
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace(LogUtil.getErrorStream(log));
                    return null;
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        } else if (StringUtils.equals(exportType, EXPORTTYPE_CSV)) {
            try {
                // Headers are set before the data is fetched, so a proxy failure leaves a download
                // response with an empty body.
                response.setContentType("application/x-msdownload");
                response.setHeader("Content-Disposition", "attachment; filename=\"" + new String("内部通讯录.csv".getBytes(), "ISO8859-1") + "\"");
                // 查出所有数据
                empList = addressListPorxy.getAllUserInfo(currUserId);
                String csvStr = addressListPorxy.employeeListToCSV(empList);
                out = response.getOutputStream();
                // Java's "UTF-16" encoder writes a big-endian byte-order mark before the text.
                out.write(csvStr.getBytes("UTF-16"));
                out.flush();
                return null;
            } catch (Exception e) {
                e.printStackTrace(LogUtil.getErrorStream(log));
                return null;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        } else if (StringUtils.equals(exportType, EXPORTTYPE_VCARD)) {
            CheckedOutputStream cOut = null;
            ZipOutputStream zipOut = null;
            BufferedOutputStream bufferOut = null;
            
            try {
                // 查出所有数据
                empList = addressListPorxy.getAllUserInfo(currUserId);
                List vcfList = addressListPorxy.employeeListToVcard(empList);
                response.setContentType("application/x-msdownload");
                response.setHeader("Content-Disposition", "attachment; filename=\"" + new String("内部通讯录.zip".getBytes(), "ISO8859-1") + "\"");
                out = response.getOutputStream();
                // 压缩类
                cOut = new CheckedOutputStream(out, new Adler32());
                zipOut = new ZipOutputStream(cOut);
                bufferOut = new BufferedOutputStream(zipOut);

                for (int i = 0; i < vcfList.size(); i++) {
                    zipOut.putNextEntry(new ZipEntry(i + ".vcf"));
                    bufferOut.write(vcfList.get(i).toString().getBytes("UTF-8"));
                    // The buffer is flushed after each card, so its bytes reach the current zip
                    // entry before putNextEntry starts the next one.
                    bufferOut.flush();
                }
                out.flush();
                return null;
            } catch (Exception e) {
                e.printStackTrace(LogUtil.getErrorStream(log));
                return null;
            } finally {
                try {
                    // Closing the buffer also closes the zip stream beneath it, which finishes the
                    // archive; the closes that follow act on streams that are already closed.
                    if (bufferOut != null) {
                        bufferOut.close();
                    }
                    if (zipOut != null) {
                        zipOut.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        // Any other exportType value writes nothing and returns null.
        return null;
    }

}
