/*
 * Struts request handlers for the HR module: the unit tree, units, staff members and their unit
 * links, staff who have left, and per-user settings for an external accounting client.
 * DispatchAction routes each request to one public method. Page methods fill request attributes
 * and return a named forward. The other methods write "success", "failed", "repeat" or a JSON body
 * through ResponseUtil and return null, so Struts renders nothing further. Units and users are
 * read from the shared HrCache singleton, with unit "0" as the tree root. Several write handlers
 * change cached objects in place before HrProxy persists them, and they record outcomes with
 * OperateLogManager under category 2.
 */
package com.e3.model.hr;

import com.e3.Constants;
import com.e3.E3Server;
import com.e3.config.ServerConfig;
import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.json.html.TableValue;
import com.e3.manager.OperateLogManager;
import com.e3.model.knowledge.KnowledgeProxy;
import com.e3.model.manager.AccountProxy;
import com.e3.model.manager.UploadProxy;
import com.e3.model.userset.UserSetProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.AccountBase;
import com.e3.orm.e3.AuthorGroup;
import com.e3.orm.e3.AuthorGroupUser;
import com.e3.orm.e3.HrPosition;
import com.e3.orm.e3.HrRoler;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.HrUserExt;
import com.e3.orm.e3.HrUserT6;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.PaginationInfo;
import com.e3.pubsub.Sort;
import com.e3.pubsub.Tree;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.EncodeUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;
import net.sourceforge.pinyin4j.PinyinHelper;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Holds no per-request state, so one instance can serve every dispatched method. Each handler
 * builds its own proxies for the call.
 */
public class HrAction extends DispatchAction {
	/**
	 * Most handlers pass stack traces through LogUtil.getErrorStream(log) so they reach this
	 * logger rather than standard error.
	 */
	private static final Log log = LogFactory.getLog(HrAction.class);

	/**
	 * Turns a Chinese name into toneless pinyin for the stored search field (saveUser and
	 * updateUser call it). It joins the first reading of each character with no separators.
	 * Characters that pinyin4j has no reading for, such as Latin letters, digits or spaces, give
	 * null and are left out. A blank or null name gives "".
	 */
	public static String getChineseToPinYin(String chineseName) {
		StringBuffer full_pinyin = new StringBuffer();
		try {
			if (StringUtils.isNotEmpty(chineseName)&& StringUtils.isNotBlank(chineseName)) {
				char[] chars = chineseName.toCharArray();
				for (char c : chars) {
					// pinyin4j returns every reading of a polyphonic character, each ending in a
					// tone digit. Only the first reading is used, so a character with readings
					// ["zhong1", "zhong4"] contributes "zhong".
					String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
					if (pinyins != null && pinyins.length > 0) {
						String pinyinStr = pinyins[0];
						// Removes the tone digits, turning "zhong1" into "zhong".
						pinyinStr = pinyinStr.replaceAll("\\d*", "");
						full_pinyin.append(pinyinStr);
					}
				}
			}
			return full_pinyin.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Opens the main HR page. A blank unitId falls back to the root "0". The Tree gets the request
	 * and a one-element list holding only the root unit, and the page loads the nodes below it on
	 * demand.
	 */
	public ActionForward showHrInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String unitId = request.getParameter("unitId");

		if (StringUtils.isBlank(unitId)) {
			unitId = "0";
		}

		Tree tree = new Tree(request);
		List unitTree = new ArrayList();
		unitTree.add(HrCache.getInstance().getUnit("0"));
		tree.setTreeNodes(unitTree);

		request.setAttribute("unitId", unitId);
		// getUnit("0") must return a unit here. If the root is missing from the cache, this call
		// fails before the forward.
		request.setAttribute("rootUnitName", HrCache.getInstance().getUnit("0").getFname());
		return mapping.findForward("showHrInfo");
	}

	/**
	 * Builds the detail page for one unit: the names of its report parent, display parent, head
	 * and head position, then its direct child units and its active members. returnUrl stays
	 * "error" unless the whole try block finishes. The unit attribute is set in both cases.
	 */
	public ActionForward showUnitInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String unitId = request.getParameter("unitId");
		String returnUrl = "error";

		if (StringUtils.isBlank(unitId)) {
			unitId = "0";
		}
		HrUnit unit = HrCache.getInstance().getUnit(unitId);
		String reportUnitName = "";
		// The report parent and the display parent are separate links. Each name is looked up only
		// when its id is set, and a missing cached unit gives "".
		if (StringUtils.isNotBlank(unit.getReportUnitId())) {
			HrUnit reportUnit = HrCache.getInstance().getUnit(unit.getReportUnitId());
			reportUnitName = (reportUnit == null) ? "" : reportUnit.getFname();
		}
		request.setAttribute("reportUnitName", reportUnitName);

		String showUnitName = "";
		if (StringUtils.isNotBlank(unit.getShowUpperId())) {
			HrUnit showUnit = HrCache.getInstance().getUnit(unit.getShowUpperId());
			showUnitName = (showUnit == null) ? "" : showUnit.getFname();
		}
		request.setAttribute("showUnitName", showUnitName);

		String masterUserName = "";
		if (StringUtils.isNotBlank(unit.getMasterUserId())) {
			// A head id that no longer resolves in the cache gives an empty name instead of
			// failing the page.
			try {
				masterUserName = HrCache.getInstance().getUser(unit.getMasterUserId()).getFname();
			} catch (Exception e) {
				masterUserName = "";
			}
		}
		request.setAttribute("masterUserName", masterUserName);
		HrProxy hrProxy = new HrProxy();
		try {
			String positionName = "";
			if (StringUtils.isNotBlank(unit.getMasterPositionId())) {
				HrPosition hrPosition = hrProxy.getPosition(unit.getMasterPositionId());
				positionName = hrPosition.getFname();
			}
			request.setAttribute("positionName", positionName);

			// The beans hold only the four string columns the child-unit table shows. Each child
			// becomes a plain entity through getEntity().
			BeanWrapper beanWrapper = new BeanWrapper();
			beanWrapper.addStringProperty("fid");
			beanWrapper.addStringProperty("fcode");
			beanWrapper.addStringProperty("fname");
			beanWrapper.addStringProperty("masterUserName");

			List<HrUnit> childrenUnit = unit.getReportChildrenUnits();
			List _childrenUnit = new ArrayList();
			for (HrUnit childUnit : childrenUnit) {
				Bean bean = beanWrapper.getBean("ChildrenUnit");
				bean.setString("fid", childUnit.getFid());
				bean.setString("fcode", childUnit.getFcode());
				bean.setString("fname", childUnit.getFname());
				String userName = "";
				if (StringUtils.isNotBlank(childUnit.getMasterUserId())) {
					// This head lookup has no guard of its own. If it throws, the whole try block
					// is abandoned and the request goes to the "error" forward.
					userName = HrCache.getInstance().getUser(childUnit.getMasterUserId()).getFname();
				}
				bean.setString("masterUserName", userName);
				_childrenUnit.add(bean.getEntity());
			}
			request.setAttribute("childrenUnit", _childrenUnit);
			request.setAttribute("childrenUnitCount", _childrenUnit.size());

			List<HrUser> users = unit.getUsers();
			List<HrUser> usersNotDimission = new ArrayList<HrUser>();
			for (HrUser user : users) {
				try {
					// Only users whose state is true are listed. A state that cannot be read, for
					// example a null Boolean during unboxing, is logged, and that user is skipped.
					if (!user.getState()) {
						continue;
					}
					usersNotDimission.add(user);
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
			request.setAttribute("users", usersNotDimission);
			request.setAttribute("usersCount", usersNotDimission.size());
			returnUrl = "showUnitInfo";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("unit", unit);

		return mapping.findForward(returnUrl);
	}

	/**
	 * Prepares the new-unit form under the chosen parent. parentId is passed on as reportUnitId,
	 * so saveUnit will file the new unit under it. If loading positions fails, the form gets an
	 * empty list.
	 */
	public ActionForward newUnit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String parentId = request.getParameter("parentId");
		String parentUnitName = HrCache.getInstance().getUnit(parentId).getFname();
		List<HrPosition> list = new ArrayList<HrPosition>();
		try {
			HrPositionProxy proxy = new HrPositionProxy();
			list = proxy.getAllPosition();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		request.setAttribute("reportUnitId", parentId);
		request.setAttribute("parentUnitName", parentUnitName);
		request.setAttribute("positionlist", list);
		return mapping.findForward("newUnit");
	}

	/**
	 * Creates a unit from the form. A fresh UUID becomes its id, and the unit starts as not
	 * deleted. A duplicate fcode answers "repeat" and saves nothing. When a head is named, that
	 * person's unit link is written before the unit row itself. Success and failure are both
	 * logged against the session's userId.
	 */
	public ActionForward saveUnit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String reportUnitId = request.getParameter("reportUnitId");
		String showUnitId = request.getParameter("showUnitId");
		String unitName = request.getParameter("unitName");
		String nickName = request.getParameter("nickName");
		String fcode = request.getParameter("fcode");
		String masterUserId = request.getParameter("masterUserId");
		String positionId = request.getParameter("positionId");

		HrUnit unit = new HrUnit();
		unit.setFid(UUID.randomUUID().toString());
		unit.setFname(unitName);
		unit.setNickName(nickName);
		unit.setFcode(fcode);
		unit.setIsDel(Boolean.valueOf(false));
		unit.setMasterUserId(masterUserId);
		unit.setReportUnitId(reportUnitId);
		unit.setShowUpperId(showUnitId);
		unit.setMasterPositionId(positionId);

		HrProxy hrProxy = new HrProxy();
		try {
			// isUnitOfExist compares fcode across units. A client should treat "repeat" as a
			// validation message, not as "failed".
			boolean exists = hrProxy.isUnitOfExist(fcode);
			if (exists){
				ResponseUtil.write(response, "repeat");
				return null;
			}
			if (StringUtils.isNotBlank(masterUserId)) {
				// The lookup uses the id generated a few lines above. A new active link is created
				// unless an active link for this head already exists.
				HrUnitUser unitUser = hrProxy.getHrUnitUser(unit.getFid(),
						masterUserId);
				if ((unitUser == null) || (!unitUser.getIsUsed())) {
					unitUser = new HrUnitUser();
					unitUser.setFid(UUID.randomUUID().toString());
					unitUser.setIsUsed(Boolean.valueOf(true));
					unitUser.setPositionId(positionId);
					unitUser.setStartDate(new Date());
					unitUser.setUnitId(unit.getFid());
					unitUser.setUserId(masterUserId);

					hrProxy.saveHrUnitUser(unitUser);
				}

			}

			hrProxy.saveUnit(unit);
			ResponseUtil.writeSuccess(response);
			
			// The log call reads "userId" from the session with toString(), so the session
			// attribute has to be present.
			OperateLogManager.addOperation(request.getSession().getAttribute("userId").toString(), "添加部门操作，部门名："+ unit.getFname(), true,2);
		} catch (Exception e) {
			OperateLogManager.addOperation(request.getSession().getAttribute("userId").toString(), "添加部门操作，部门名："+ unit.getFname(),false,2);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}

		return null;
	}

	/**
	 * Fills the edit form from the cached unit. A blank unitId leaves an empty HrUnit. For the
	 * root "0", the parent and display-parent names stay empty. curPositionId lets the page
	 * preselect the head position in the list.
	 */
	public ActionForward editUnit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String unitId = request.getParameter("unitId");
		HrUnit unit = new HrUnit();
		if (StringUtils.isNotBlank(unitId)) {
			unit = HrCache.getInstance().getUnit(unitId);
		}
		String parentUnitName = "";
		String showUpperUnitName = "";
		String masterUserName = (StringUtils.isBlank(unit.getMasterUserId())) ? ""
				: HrCache.getInstance().getUser(unit.getMasterUserId()).getFname();

		if (!StringUtils.equals(unitId, "0")) {
			parentUnitName = (StringUtils.isBlank(unit.getReportUnitId())) ? ""
					: HrCache.getInstance().getUnit(unit.getReportUnitId()).getFname();
			showUpperUnitName = (StringUtils.isBlank(unit.getShowUpperId())) ? ""
					: HrCache.getInstance().getUnit(unit.getShowUpperId()).getFname();
		}

		List<HrPosition> list = new ArrayList<HrPosition>();
		try {
			HrPositionProxy proxy = new HrPositionProxy();
			list = proxy.getAllPosition();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		request.setAttribute("unit", unit);
		request.setAttribute("parentUnitName", parentUnitName);
		request.setAttribute("showUpperUnitName", showUpperUnitName);
		request.setAttribute("masterUserName", masterUserName);
		request.setAttribute("positionlist", list);
		request.setAttribute("curPositionId", unit.getMasterPositionId());

		returnUrl = "editUnit";
		return mapping.findForward(returnUrl);
	}

	/**
	 * Saves edits to an existing unit. The duplicate-code check gets the unit's own id. If that
	 * check throws, the error is printed and the update goes ahead. The fields are written
	 * straight onto the cached HrUnit before updateUnit runs. If persisting fails, the cache keeps
	 * the new values, because this handler never reloads HrCache.
	 */
	public ActionForward updateUnit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String unitId = request.getParameter("unitId");
		String reportUnitId = request.getParameter("reportUnitId");
		String showUnitId = request.getParameter("showUnitId");
		String unitName = request.getParameter("unitName");
		String nickName = request.getParameter("nickName");
		String fcode = request.getParameter("fcode");
		String masterUserId = request.getParameter("masterUserId");
		// An empty positionId is replaced with a fixed position id, so the head position is never
		// stored empty.
		String positionId = StringUtils.defaultIfEmpty(request.getParameter("positionId"), "9f13782c-11fa-4183-a835-21665f537b08");
		HrProxy hrProxy = new HrProxy();
		try {
			boolean exists = hrProxy.isUnitOfExist(fcode, unitId);
			if (exists){
				ResponseUtil.write(response, "repeat");
				return null;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		HrUnit unit = new HrUnit();
		unit = HrCache.getInstance().getUnit(unitId);
		unit.setFname(unitName);
		unit.setNickName(nickName);
		unit.setFcode(fcode);
		unit.setIsDel(Boolean.valueOf(false));
		unit.setMasterUserId(masterUserId);
		unit.setReportUnitId(reportUnitId);
		unit.setShowUpperId(showUnitId);
		unit.setMasterPositionId(positionId);

		try {
			hrProxy.updateUnit(unit);
			// Same head-link rule as saveUnit. A new active link is written only if the head has
			// no active link to this unit.
			if (StringUtils.isNotBlank(masterUserId)) {
				HrUnitUser unitUser = hrProxy.getHrUnitUser(unit.getFid(),
						masterUserId);
				if ((unitUser == null) || (!unitUser.getIsUsed())) {
					unitUser = new HrUnitUser();
					unitUser.setFid(UUID.randomUUID().toString());
					unitUser.setIsUsed(Boolean.valueOf(true));
					unitUser.setPositionId(positionId);
					unitUser.setStartDate(new Date());
					unitUser.setUnitId(unit.getFid());
					unitUser.setUserId(masterUserId);
					hrProxy.saveHrUnitUser(unitUser);
				}
			}
			ResponseUtil.writeSuccess(response);
			OperateLogManager.addOperation(request, "编辑部门操作，部门名："+ unit.getFname(), true,2);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "编辑部门操作，部门名："+ unit.getFname(),false,2);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}

		return null;
	}

	/**
	 * Prepares the new-user form. It loads positions, roles, users not yet in any unit, and
	 * account groups. It also creates the UUID under the "fid" attribute, which the form sends
	 * back so that saveUser uses it as the new user's id. The forward becomes "newUser" only if
	 * every load succeeds.
	 */
	public ActionForward newUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String unitId = request.getParameter("unitId");

		HrProxy hrProxy = new HrProxy();
		HrPositionProxy positionProxy = new HrPositionProxy();
		HrRolerProxy rolerProxy = new HrRolerProxy();
		List<AuthorGroup> authorgroupList = new ArrayList<AuthorGroup>();
		try {
			List<HrPosition> positions = positionProxy.getAllPosition();
			request.setAttribute("positions", positions);
			List<HrRoler> rolers = rolerProxy.getAllRoler();
			request.setAttribute("rolers", rolers);
			List<HrUser> noDistributeUsers = hrProxy.getNoDistributeUser();
			request.setAttribute("noDistributeUsers", noDistributeUsers);
			AccountProxy accountProxy = new AccountProxy();
			authorgroupList = accountProxy.getAllAccountGroup();
			returnUrl = "newUser";

		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		// This lookup runs outside the try, so an unknown unitId fails the whole request.
		String unitName = HrCache.getInstance().getUnit(unitId).getFname();
		request.setAttribute("unitName", unitName);
		request.setAttribute("unitId", unitId);
		request.setAttribute("fid", UUID.randomUUID().toString());
		request.setAttribute("authorgroupList", authorgroupList);
		return mapping.findForward(returnUrl);
	}

	/**
	 * Creates a user, their first unit link, an account, an HrUserExt settings row, any
	 * account-group memberships and a default knowledge catalog. It uses the fid chosen by newUser
	 * as the user's id. The steps are persisted one after another, so a failure partway leaves the
	 * earlier rows in place while the response is "failed".
	 */
	public ActionForward saveUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HrUser user = new HrUser();
		HrUserExt userExt = new HrUserExt();
		try {
			String fid = request.getParameter("fid");
			String unitId = request.getParameter("unitId");
			String userName = request.getParameter("userName");
			String userNo = request.getParameter("userNo");
			String positionId = request.getParameter("positionId");
			String rolerId = request.getParameter("rolerId");
			String sex = request.getParameter("sex");
			String ethnic = request.getParameter("ethnic");
			String officePhone = request.getParameter("officePhone");
			String birthday = request.getParameter("birthday");
			String familyAddress = request.getParameter("familyAddress");
			String idCard = request.getParameter("idCard");
			String mobilePhone = request.getParameter("mobilePhone");
			String familyPhone = request.getParameter("famillyPhone");
			String email = request.getParameter("email");
			String accountCode = request.getParameter("account");
			String groupIds= request.getParameter("groupIds");
			String extraInfo = request.getParameter("extraInfo");
			String startDate = request.getParameter("startDate");
			boolean isMaster = "1".equals(request.getParameter("isMaster"));

			user.setBirthday(birthday);
			user.setEmail(email);
			user.setFid(fid);
			user.setEthnic(ethnic);
			user.setExtraInfo(extraInfo);
			user.setFamilyPhone(familyPhone);
			user.setFname(userName);
			user.setFamilyAddress(familyAddress);
			user.setIdCard(idCard);
			user.setMobilePhone(mobilePhone);
			user.setOfficePhone(officePhone);
			user.setRolerId(rolerId);
			user.setSex(sex);
			user.setState(Boolean.valueOf(true));
			user.setUserNo(userNo);
			user.setPinyin(getChineseToPinYin(userName));

			HrUnitUser unitUser = new HrUnitUser();
			unitUser.setFid(UUID.randomUUID().toString());
			unitUser.setIsUsed(Boolean.valueOf(true));
			unitUser.setPositionId(positionId);
			// startDate must match Constants.simpleDateFormate. A missing or malformed date throws
			// here, before anything is saved.
			unitUser.setStartDate(DateUtils.parseDate(startDate, Constants.simpleDateFormate));
			unitUser.setUnitId(unitId);
			unitUser.setUserId(user.getFid());
			//添加用户设置
			userExt.setFid(UUID.randomUUID().toString());  
			userExt.setUserId(user.getFid());  
			// Marks the settings row as a first-time user.
			userExt.setIsfirst(true);
			UserSetProxy usersetproxy = new UserSetProxy();

			AccountBase account = new AccountBase();
			String accountId = UUID.randomUUID().toString();
			account.setFid(accountId);
			account.setAccount(accountCode);
			// Every new account starts with the same fixed encoded password.
			account.setPasswd("MDAwMDAw");
			// The account is enabled (state 1) only when the registration's account limit check
			// passes. Otherwise it is stored with state 2.
			if (E3Server.getInstance().getRegister().checkAccountsLimit())
				account.setState(Integer.valueOf(1));
			else {
				account.setState(Integer.valueOf(2));
			}
			account.setUserId(user.getFid());

			HrUnit unit = null;
			// When the new user is marked as head, the cached unit is changed in place and passed
			// to saveNewUser along with the other rows. Otherwise null is passed and no unit is
			// updated.
			if (isMaster) {
				unit = HrCache.getInstance().getUnit(unitId);
				unit.setMasterUserId(user.getFid());
			}
			HrProxy hrProxy = new HrProxy();
			hrProxy.saveNewUser(user, unitUser, account, unit);
			usersetproxy.saveHrUserExt(userExt);
			// groupIds is expected to end with a separator, which is cut off before splitting. For
			// example, "g1,g2," becomes "g1,g2" and then ["g1", "g2"], giving two membership rows.
			// A value of one character or less is ignored.
			if((StringUtils.isNotBlank(groupIds))&&(groupIds.length()>1)){
			     groupIds=groupIds.substring(0,groupIds.length()-1);
			     String[] group=groupIds.split(",");
			     List<AuthorGroupUser> list= new ArrayList<AuthorGroupUser>();
			     for (int i = 0; i < group.length; i++) {
			    	 AuthorGroupUser authorGroupUser = new AuthorGroupUser();
			    	 authorGroupUser.setFid(UUID.randomUUID()+"");
			    	 authorGroupUser.setGroupId(group[i]);
			    	 authorGroupUser.setUserId(user.getFid());
			    	 list.add(authorGroupUser);
				}
			     AccountProxy accountProxy = new AccountProxy();
			     accountProxy.saveAuthorGroupPower(list);
			}
			

			KnowledgeProxy proxy = new KnowledgeProxy();
			proxy.addDefaultCollectCatalog(user.getFid());
			
			OperateLogManager.addOperation(request.getSession().getAttribute("userId").toString(), "添加一个新用户，用户名："+ user.getFname(),true,2);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request.getSession().getAttribute("userId").toString(), "添加一个新用户，用户名："+user.getFname(),false,2);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}

		return null;
	}

	/**
	 * Assigns a user who has no unit to the chosen unit with today's start date. A user whose
	 * state is false is switched back to true first. Then all of the user's accounts are
	 * re-enabled, subject to the registration-mode rule below.
	 */
	public ActionForward saveNoDistributeUser(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String unitId = request.getParameter("unitId");
		String userId = request.getParameter("userId");
		String positionId = request.getParameter("positionId");
		HrUnitUser unitUser = new HrUnitUser();
		unitUser.setFid(UUID.randomUUID().toString());
		unitUser.setIsUsed(Boolean.valueOf(true));
		unitUser.setPositionId(positionId);
		unitUser.setStartDate(new Date());
		unitUser.setUnitId(unitId);
		unitUser.setUserId(userId);
		HrProxy proxy = new HrProxy();
		AccountProxy accountProxy = new AccountProxy();
		try {
			HrUser user = HrCache.getInstance().getUser(userId);
			if (!user.getState()) {
				user.setState(Boolean.valueOf(true));
				proxy.updateUser(user);
			}
			// The link is saved before any account is touched, so a failure while enabling
			// accounts still leaves the user assigned.
			proxy.saveUnitUser(unitUser);
			
			List<AccountBase> accounts= accountProxy.getAccountByUserId(unitUser.getUserId());
			for (AccountBase account : accounts) {
				// in e3 registration mode accounts are only re-enabled for a checked registration
				if (StringUtils.equalsIgnoreCase(ServerConfig.REG_MODE, "e3"))
					{
							if (E3Server.getInstance().getRegister().checked()) {
								accountProxy.setAccountState(account.getFid(),1);
							}
					}else{
							accountProxy.setAccountState(account.getFid(),1);
							}
			}
	        
			// Both log messages look up the user's name in the cache again. An unknown userId
			// therefore also fails inside the catch block.
			OperateLogManager.addOperation(request, "为未分配人员选择部门并保存:"+HrCache.getInstance().getUser(userId).getFname(), true,2);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "为未分配人员选择部门并保存:"+HrCache.getInstance().getUser(userId).getFname(), false,2);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}

		return null;
	}

	/**
	 * Adds several users to one unit with one position, taking the comma-separated ids from
	 * otherIds. A user who already has an active link here only has its position changed. Everyone
	 * else gets a new active link starting today. For example, if otherIds is "a,b" and only a has
	 * an active link, a is updated and b is inserted. A blank otherIds saves nothing and still
	 * reports success.
	 */
	public ActionForward saveOtherUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String unitId = request.getParameter("unitId");
		String otherIds = request.getParameter("otherIds");
		String positionId = request.getParameter("positionId");
		HrProxy proxy = new HrProxy();

		String[] ids = new String[0];
		if (StringUtils.isNotBlank(otherIds)) {
			ids = otherIds.split(",");
		}

		List<HrUnitUser> list = new ArrayList<HrUnitUser>();
		List<HrUnitUser> listPosition = new ArrayList<HrUnitUser>();
		for (int i = 0; i < ids.length; ++i) {
			HrUnitUser unitUser = proxy.getHrUnitUser(unitId, ids[i]);
			HrUnitUser unitUserAdd = null;
			if ((unitUser != null) && (unitUser.getIsUsed())) {
				unitUser.setPositionId(positionId);
				listPosition.add(unitUser);
				continue;
			}
			if ((unitUser == null) || (!unitUser.getIsUsed())) {
				unitUserAdd = new HrUnitUser();
				unitUserAdd.setFid(UUID.randomUUID().toString());
				unitUserAdd.setIsUsed(Boolean.valueOf(true));
				unitUserAdd.setPositionId(positionId);
				unitUserAdd.setStartDate(new Date());
				unitUserAdd.setUnitId(unitId);
				unitUserAdd.setUserId(ids[i]);
			}
			if (unitUserAdd == null)
				continue;
			list.add(unitUserAdd);
		}
		try {
			if (listPosition.size() > 0) {
				proxy.updateUnitUser(listPosition);
			}
			if (list.size() > 0) {
				proxy.saveUnitUser(list);
			}
			OperateLogManager.addOperation(request, "为已分配人员选择部门并保存。", true,2);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "为已分配人员选择部门并保存:", false,2);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * Shows one user's profile within one unit: their work history, the position from their link
	 * to unitId, their role name, the attachments stored under the key userId + "card", and their
	 * account groups. Any failure in the try leaves the defaults gathered so far, and the page
	 * still renders.
	 */
	public ActionForward showUserInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String returnUrl = "error";
		String userId = request.getParameter("userId");
		String unitId = request.getParameter("unitId");
		List list = new ArrayList();
		HrPositionProxy proxy = new HrPositionProxy();
		HrUnitUser unitUser = new HrUnitUser();
		HrUser user = HrCache.getInstance().getUser(userId);
		HrProxy hrProxy = new HrProxy();
		UploadProxy ud = new UploadProxy();
		List<AccessoryBase> coordinatorAnswerList = new ArrayList<AccessoryBase>();
		String positionName = "";
		String roleName="";
		try {
			list = proxy.getUserWorkExperience(user);
			unitUser = hrProxy.getHrUnitUser(unitId, userId);
			// A user with no link to this unit makes getHrUnitUser return null. The exception
			// lands in the catch, so the position name and the later fields stay at their
			// defaults.
			if(StringUtils.isNotBlank(unitUser.getPositionId())){
				positionName = new HrPositionProxy().getPositionById(unitUser.getPositionId()).getFname();
			}
			if(user.getRoler()!=null){
				roleName=user.getRoler().getFname();
			}
			coordinatorAnswerList = ud.getAccessorys(userId + "card");
			request.setAttribute("groupList", new AccountProxy().getAuthorGroupByUserId(userId));
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("user", user);
		request.setAttribute("coordinatorAnswerList", coordinatorAnswerList);
		request.setAttribute("worklist", list);
		request.setAttribute("roleName", roleName);
		request.setAttribute("positionName", positionName);
		returnUrl = "showUserInfo";
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * Profile page for a user who has left. It is like showUserInfo but has no unit context, so
	 * positionName stays "" and no account groups are loaded.
	 */
	public ActionForward showDimsInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String returnUrl = "error";
		String userId = request.getParameter("userId");
		List list = new ArrayList();
		HrPositionProxy proxy = new HrPositionProxy();
		HrUser user = HrCache.getInstance().getUser(userId);
		UploadProxy ud = new UploadProxy();
		List<AccessoryBase> coordinatorAnswerList = new ArrayList<AccessoryBase>();
		String positionName = "";
		String roleName="";
		try {
			list = proxy.getUserWorkExperience(user);
			if(user.getRoler()!=null){
				roleName=user.getRoler().getFname();
			}
			coordinatorAnswerList = ud.getAccessorys(userId + "card");
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		request.setAttribute("user", user);
		request.setAttribute("coordinatorAnswerList", coordinatorAnswerList);
		request.setAttribute("worklist", list);
		request.setAttribute("roleName", roleName);
		request.setAttribute("positionName", positionName);
		returnUrl = "showDimsInfo";
		return mapping.findForward(returnUrl);
	}

	/**
	 * Opens the user picker. The page gets the unit tree, the ids of the caller's units as a
	 * preset, and an alone flag added to the forward path. An "admin" caller or an unknown caller
	 * gets the root "0" as the preset. Only an unknown caller also gets unitId "0".
	 */
	public ActionForward showSelectBox(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		Tree tree = new Tree(request);
		List unitTree = new ArrayList();
		unitTree.add(HrCache.getInstance().getUnit("0"));
		tree.setTreeNodes(unitTree);
		// Boolean parsing treats only "true", in any case, as true. A missing parameter gives
		// false.
		boolean alone = new Boolean(request.getParameter("alone")).booleanValue();
		String userId = RequestUtil.getUserId(request);
		HrUser user = null;
		if (userId != null) {
			user = HrCache.getInstance().getUser(userId);
		}
		if (user != null) {
			if (!StringUtils.equalsIgnoreCase("admin", userId)) {
				Set<HrUnit> units = user.getUnits();
				StringBuffer unitIds = new StringBuffer();
				int idx = 0;
				for (HrUnit unit : units) {
					unitIds.append(unit.getFid());
					if (idx < units.size()) {
						unitIds.append(",");
					}
				}
				request.setAttribute("unitIds", unitIds);
			} else {
				request.setAttribute("unitIds", "0");
			}
		} else {
			request.setAttribute("unitIds", "0");

			request.setAttribute("unitId", "0");
		}

		// A new forward is built so the query string is added only for this request, and the
		// configured forward, shared by all requests, stays unchanged. For example, the path
		// "/hr/select.jsp" becomes "/hr/select.jsp?alone=false".
		ActionForward oldForword = mapping.findForward("showSelectBox");

		ActionForward newForward = new ActionForward();
		newForward.setPath(oldForword.getPath() + "?alone=" + alone);
		newForward.setName(oldForword.getName());
		return newForward;
	}

	/**
	 * Returns JSON {userId, userName, userNo} for the active users of one or more units, taking
	 * the ids comma-separated from unitId. showAll "0" takes each unit's own members from the
	 * cache. Any other value asks HrProxy for the unit's sub-unit users. The HashSet keeps a
	 * person who appears in several units only once, and the result is sorted by userNo.
	 */
	public ActionForward getUnitUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String[] unitIds = StringUtils.split(request.getParameter("unitId"), ",");
		String showAll = request.getParameter("showAll");

		Set<HrUser> users = new HashSet<HrUser>();
		List beanUsers = new ArrayList();
		HrProxy hrProxy=new HrProxy();
		for (String unitId : unitIds) {
			if ("0".equals(showAll)) {
				HrUnit unit = HrCache.getInstance().getUnit(unitId);
				users.addAll(unit.getUsers());
			} else {
				users.addAll(hrProxy.getSubUnitUser(unitId));
			}
		}
		beanUsers = new ArrayList(users.size());
		BeanWrapper wrapper = BeanWrapperUtil.buildBeanWrapper(new String[]{"userId", "userName", "userNo"});
		try {
			for (HrUser user : users) {
				if (!user.getState()) {
					continue;
				}
				Bean beanUser = wrapper.getBean("user");
				beanUser.setString("userId", user.getFid());
				beanUser.setString("userName", user.getFname());
				beanUser.setString("userNo", user.getUserNo());
				beanUsers.add(beanUser.getEntity());
			}
			beanUsers = Sort.sort(beanUsers, "userNo");
			ResponseUtil.write(response, BeanWrapperUtil.bean2Json(beanUsers,wrapper));
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}

		return null;
	}

	/**
	 * Opens the unit picker for the session user. It preselects the first unit returned by that
	 * user's unit set, so with several units the choice follows the set's iteration order. Without
	 * a session user it presets the root "0".
	 */
	public ActionForward showUnitSelectBox(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String returnUrl = "error";
		Tree tree = new Tree(request);
		List unitTree = new ArrayList();
		unitTree.add(HrCache.getInstance().getUnit("0"));
		tree.setTreeNodes(unitTree);

		HrUser user = null;
		if(request.getSession().getAttribute("userId")!=null){
		String userId = request.getSession().getAttribute("userId").toString();
		user = HrCache.getInstance().getUser(userId);
		}
		if (user == null) {
			request.setAttribute("unitIds", "0");
			request.setAttribute("unitId", "0");
		} else {
			Set units = user.getUnits();
			String unitId = "";
			int indx = 0;
			// only the first unit of the user is preselected
			Iterator iterator = units.iterator();
			if (iterator.hasNext()) {
				HrUnit hrUnit = (HrUnit) iterator.next();
				unitId = hrUnit.getFid();
			}
			request.setAttribute("unitId", unitId);
		}
		returnUrl = "showUnitSelectBox";

		return mapping.findForward(returnUrl);
	}

	/**
	 * Returns JSON {unitId, unitName, nickName, unitCode} sorted by unitCode. A blank unitId lists
	 * every unit in the cache. showAll "0" lists only the direct report children of unitId. Any
	 * other value lists all descendants through getChildrenAllUnit. A failure answers "failed".
	 */
	public ActionForward getChildrenUnit(ActionMapping mapping,ActionForm form, HttpServletRequest request,HttpServletResponse response) {
		String unitId = request.getParameter("unitId");
		String showAll=request.getParameter("showAll");
		List<HrUnit> units = new ArrayList<HrUnit>();
		List beanUnits = new ArrayList(units.size());
		HrUnit hrUnit = null;
		BeanWrapper wrapper = BeanWrapperUtil.buildBeanWrapper(new String[] {
				"unitId", "unitName","nickName", "unitCode" });
		try {
			if (!(StringUtils.isNotBlank(unitId))) {
				Map<String,HrUnit> unitMap=HrCache.getInstance().getUnitMap();
				for (HrUnit _unit:unitMap.values()) {
					units.add(_unit);
				}
			} else {
				hrUnit = HrCache.getInstance().getUnit(unitId);
				if(StringUtils.equals("0",showAll)){
					if (hrUnit != null) {
						units = hrUnit.getReportChildrenUnits();
					}
				}else{
					getChildrenAllUnit(hrUnit,units);
				}
			}
			for (HrUnit hrUnit2 : units) {
				Bean unitBean = wrapper.getBean("Unit");
				unitBean.setString("unitId", hrUnit2.getFid());
				unitBean.setString("unitName", hrUnit2.getFname());
				unitBean.setString("nickName",hrUnit2.getNickName());
				unitBean.setString("unitCode", hrUnit2.getFcode());
				beanUnits.add(unitBean.getEntity());
			}
			beanUnits=Sort.sort(beanUnits, "unitCode");
			ResponseUtil.write(response, BeanWrapperUtil.bean2Json(beanUnits,wrapper));
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
		}

		return null;
	}
	/**
	 * Adds every descendant of unit to units, depth first and in pre-order, leaving out unit
	 * itself. For example, A with report children B (which has child C) and D gives [B, C, D]. The
	 * recursion stops at units whose children collection is null or empty, but it walks
	 * getReportChildrenUnits().
	 */
	private void getChildrenAllUnit(HrUnit unit,List<HrUnit> units){
		if((unit.getChildren()!=null)&&(unit.getChildren().size()>0)){
			for (HrUnit childUnit:unit.getReportChildrenUnits()) {
				units.add(childUnit);
				getChildrenAllUnit(childUnit, units);
			}
		}else{
			return ;
		}
	
	}
	/**
	 * Records a user leaving one unit. The link is found by userId plus unitId, or by unitUserId,
	 * which wins when both are given. With a resignTime, the link gets that end date and is marked
	 * unused. If this was the user's only link, the user and all their accounts are disabled. If
	 * the user headed the unit, the head is cleared. The JSON answer holds isMaster so the page
	 * knows a head was removed.
	 */
	public ActionForward resignUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String unitId = request.getParameter("unitId");
		String unitUserId = request.getParameter("unitUserId");
		String resignTime = request.getParameter("resignTime");
		
		
		HrProxy proxy = new HrProxy();
		HrUnitUser unitUser = new HrUnitUser();
		List<HrUnitUser> list = new ArrayList<HrUnitUser>();
		List<AccountBase> accountList = new ArrayList<AccountBase>();
		AccountProxy accountProxy = new AccountProxy();
		try {
			if ((StringUtils.isNotBlank(userId)) && (StringUtils.isNotBlank(unitId)))
				unitUser = proxy.getHrUnitUser(unitId, userId);
			if (StringUtils.isNotBlank(unitUserId)) {
				unitUser = proxy.getHrUnitUser(unitUserId);
				userId = unitUser.getUserId();
				unitId = unitUser.getUnitId();
			}
			// The user's links are counted before this link is updated. A count of one therefore
			// means this unit was their only link.
			list = proxy.getHrUnitUserByUserId(userId);
			if (StringUtils.isNotBlank(resignTime)) {
				Date resignDate = new Date();
				// resignTime must be yyyy-MM-dd. A malformed value throws, and the catch reports
				// failure and logs it.
				resignDate = new SimpleDateFormat("yyyy-MM-dd").parse(resignTime);
				Date startDate = new Date();
				startDate = new Date(unitUser.getStartDate().getTime());
				if (startDate == null){
				startDate = new Date();
				}
				// Date.compareTo returns 1 when the start date is after the resign date. That case
				// is rejected with "failed", and nothing has been saved yet at this point.
				if (startDate.compareTo(resignDate) == 1) {
					ResponseUtil.writeFailed(response);
					return null;
				}
				unitUser.setEndDate(resignDate);
				unitUser.setIsUsed(Boolean.valueOf(false));
			}
			if (list.size() == 1){
				HrUser user = HrCache.getInstance().getUser(userId);
				user.setState(Boolean.valueOf(false));
				proxy.updateUser(user);
				accountList=accountProxy.getUserAccounts(userId);
				if(accountList.size()>0){
					List<AccountBase> _list = new ArrayList<AccountBase>();
					for (AccountBase accountBase : accountList) {
						// Disabling sets the account state to 0 and turns off the mobile and spark
						// flags on each account before they are saved together.
						accountBase.setState(Integer.valueOf(0));
						accountBase.setUseMobile(Boolean.valueOf(false));
						accountBase.setUseSpark(Boolean.valueOf(false));
						_list.add(accountBase);
					}
					accountProxy.forbidAccounts(_list);
				}
			}
			proxy.updateUnitUser(unitUser);
			JsonResult jsResult = new JsonResult();
			FormValue formValue = new FormValue();
			HrUnit unit = proxy.getHrUnitById(unitId);
			log.debug(new StringBuilder().append("unitId : ").append(unit.getFid()).append(";").append("masterUserId : ").append(unit.getMasterUserId()).toString());
			log.debug(new StringBuilder().append("userId : ").append(userId).toString());
			// The head is cleared on the stored unit loaded by id, not on the cached copy.
			if (StringUtils.equals(unit.getMasterUserId(), userId)) {
				formValue.addValue("isMaster", Boolean.valueOf(true));
				unit.setMasterUserId(null);
				proxy.updateUnit(unit);
			} else {
				formValue.addValue("isMaster", Boolean.valueOf(false));
			}
			jsResult.setFormValue(formValue);
			
			OperateLogManager.addOperation(request, "人员离职 ："
					+ HrCache.getInstance().getUser(userId).getFname() + " 时间："
					+ resignTime, true,2);
			
			ResponseUtil.write(response, jsResult.toJsonString());
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "人员离职 ："
					+ HrCache.getInstance().getUser(userId).getFname() + " 时间："
					+ resignTime, false,2);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}

		return null;
	}

	/**
	 * Fills the edit-user form for a user within a unit. A blank userId or unitId leaves empty
	 * objects, so the page shows blank fields. isMaster is sent as the display text "是" (yes) or
	 * "否" (no), depending on whether this user heads the unit.
	 */
	public ActionForward editUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String userId = request.getParameter("userId");
		String unitId = request.getParameter("unitId");

		HrUser user = new HrUser();
		HrUnit unit = new HrUnit();
		if (StringUtils.isNotBlank(userId)) {
			user = HrCache.getInstance().getUser(userId);
		}
		if (StringUtils.isNotBlank(unitId)) {
			unit = HrCache.getInstance().getUnit(unitId);
		}

		List<HrPosition> list = new ArrayList<HrPosition>();
		List<HrRoler> roler = new ArrayList<HrRoler>();
		HrUnitUser unitUser = new HrUnitUser();
	    UploadProxy ud = new UploadProxy();
	    List<AccessoryBase> coordinatorAnswerList = new ArrayList<AccessoryBase>();
		try {
			HrPositionProxy proxy = new HrPositionProxy();
			list = proxy.getAllPosition();
			HrRolerProxy rolerProxy = new HrRolerProxy();
			roler = rolerProxy.getAllRoler();
			HrProxy hrProxy = new HrProxy();
			unitUser = hrProxy.getHrUnitUser(unitId, userId);
			coordinatorAnswerList = ud.getAccessorys(userId + "card");
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		String isMaster = "否";
		if ((unit != null) && (StringUtils.equals(unit.getMasterUserId(), userId))) {
			isMaster = "是";
		}

		request.setAttribute("user", user);
		request.setAttribute("coordinatorAnswerList", coordinatorAnswerList);
		request.setAttribute("unitId", unit.getFid());
		request.setAttribute("unitName", unit.getFname());
		request.setAttribute("positions", list);
		request.setAttribute("rolers", roler);
		request.setAttribute("isMaster", isMaster);
		request.setAttribute("positionId", unitUser.getPositionId());
		request.setAttribute("rolerId", user.getRolerId());

		String startDate = null;
				// A missing link or start date makes the formatting throw. The exception is
				// ignored, and startDate is sent as null.
				try {
				startDate = new SimpleDateFormat("yyyy-MM-dd").format(unitUser.getStartDate());
		    	} catch (Exception e) {
						}
				request.setAttribute("startDate", startDate);

		returnUrl = "editUser";
		return mapping.findForward(returnUrl);
	}

	/**
	 * Saves edits to a user and can move them between units. It also keeps the unit head right:
	 * marked as head sets them as head of the target unit, and unmarked, or moved away, clears
	 * them as head of the old unit if they were. The cached user and units are changed in place
	 * first. On any failure the whole HrCache is reloaded, so those in-place edits do not linger.
	 */
	public ActionForward updateUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HrUser user = new HrUser();
		HrUnitUser unitUser = new HrUnitUser();
		HrProxy hrProxy = new HrProxy();
		HrUnit unit = null;
		HrUnit oldunit = null;
		try {
			String userId = request.getParameter("userId");
			String unitId = request.getParameter("unitId");
			String oldUnitId = request.getParameter("oldUnitId");
			String userName = request.getParameter("userName");
			String userNo = request.getParameter("userNo");
			String positionId = request.getParameter("positionId");
			String rolerId = request.getParameter("rolerId");
			String sex = request.getParameter("sex");
			String ethnic = request.getParameter("ethnic");
			String officePhone = request.getParameter("officePhone");
			String birthday = request.getParameter("birthday");
			String familyAddress = request.getParameter("familyAddress");
			String idCard = request.getParameter("idCard");
			String mobilePhone = request.getParameter("mobilePhone");
			String familyPhone = request.getParameter("famillyPhone");
			String email = request.getParameter("email");
			String extraInfo = request.getParameter("extraInfo");
			String startDate =request.getParameter("startDate");
			boolean isMaster = "1".equals(request.getParameter("isMaster"));
			if (StringUtils.isBlank(userId)) {
				ResponseUtil.writeFailed(response);
				return null;
			}
			user = HrCache.getInstance().getUser(userId);
			user.setBirthday(birthday);
			user.setEmail(email);
			user.setEthnic(ethnic);
			user.setExtraInfo(extraInfo);
			user.setFamilyPhone(familyPhone);
			user.setFname(userName);
			user.setFamilyAddress(familyAddress);
			user.setIdCard(idCard);
			user.setMobilePhone(mobilePhone);
			user.setOfficePhone(officePhone);
			user.setRolerId(rolerId);
			user.setSex(sex);
			user.setState(Boolean.valueOf(true));
			user.setUserNo(userNo);
			user.setPinyin(getChineseToPinYin(userName));

			// Example: the user heads A, oldUnitId is A, unitId is B, and isMaster is off. Then
			// unit stays null, oldunit A gets an empty head, and only A is updated below.
			if (oldUnitId.equals(unitId)) {
				unit = HrCache.getInstance().getUnit(oldUnitId);
				if (isMaster) {
					unit.setMasterUserId(userId);
				} else {
					oldunit = HrCache.getInstance().getUnit(oldUnitId);
					if (StringUtils.equalsIgnoreCase(oldunit.getMasterUserId(), userId)) {
						oldunit.setMasterUserId("");
					}
				}

			} else {
				if (isMaster) {
					unit = HrCache.getInstance().getUnit(unitId);
					unit.setMasterUserId(userId);
				}
				oldunit = HrCache.getInstance().getUnit(oldUnitId);
				if (StringUtils.equalsIgnoreCase(oldunit.getMasterUserId(),userId)) {
					oldunit.setMasterUserId("");
				}
			}

			// The old link is kept and pointed at the new unit. Any link the user already had to
			// the target unit is deleted first, so only one link to that unit remains.
			unitUser = hrProxy.getHrUnitUser(oldUnitId, userId);
			if (!oldUnitId.equals(unitId)) {
				HrUnitUser newUnitUser = hrProxy.getHrUnitUser(unitId, userId);
				if (newUnitUser != null) {
					hrProxy.deleteObj(newUnitUser);
				}
			}
			unitUser.setUnitId(unitId);
			unitUser.setStartDate(DateUtils.parseDate(startDate, Constants.simpleDateFormate));
			unitUser.setPositionId(positionId);

			// Order: the link, then the user, then the target unit and the old unit. A failure
			// partway leaves earlier writes in place, and only the cache is reset.
			hrProxy.updateUnitUser(unitUser);
			hrProxy.updateUser(user);
			if (unit != null) {
				hrProxy.updateUnit(unit);
			}

			if (oldunit != null) {
				hrProxy.updateUnit(oldunit);
			}
			
			OperateLogManager.addOperation(request,"更新人员信息 ："
					+ HrCache.getInstance().getUser(unitUser.getUserId()).getFname(), true,2);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			try {
				HrCache.getInstance().init(); // drops the changes made to the cached user and units
				OperateLogManager.addOperation(request,"更新人员信息 ："
						+ HrCache.getInstance().getUser(unitUser.getUserId()).getFname(), false,2);
			} catch (Exception e1) {
			}
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}

		return null;
	}

	/**
	 * Soft-deletes a unit and all its descendants. Every unit is marked deleted, and every member
	 * link of those units is marked unused. Everything is handed to delUnits in one call. The
	 * cached units are changed before that call and are not restored if it fails. A false result
	 * answers "failed" with no log entry.
	 */
	public ActionForward delUnit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String unitId = request.getParameter("unitId");
		if (StringUtils.isBlank(unitId)) {
			OperateLogManager.addOperation(request, "删除部门及子部门失败，部门不存在。", false, 2);
			ResponseUtil.writeFailed(response);
			return null;
		}
		HrUnit unit = new HrUnit();
		unit = HrCache.getInstance().getUnit(unitId);
		unit.setIsDel(Boolean.valueOf(true));
		List<HrUnit> list = new ArrayList<HrUnit>();
		// The descendants are gathered from the same cached unit that is marked above. delList
		// always holds at least the unit itself, so delUnits is always called.
		getChildrenAllUnit(HrCache.getInstance().getUnit(unitId), list);
		List<HrUnit> delList = new ArrayList<HrUnit>();
		for (HrUnit hrUnit : list) {
			hrUnit.setIsDel(Boolean.valueOf(true));
			delList.add(hrUnit);
		}
		delList.add(unit);
		HrProxy hrProxy = new HrProxy();
		List<HrUnitUser> hrUnitUserList = new ArrayList<HrUnitUser>();
		try {
			for (HrUnit delUnit : delList) {
				hrUnitUserList.addAll(hrProxy.getHrUnitUserByUnitId(delUnit.getFid()));
			}
			List<HrUnitUser> _hrList = new ArrayList<HrUnitUser>();
			for (HrUnitUser hrUnitUser : hrUnitUserList) {
				hrUnitUser.setIsUsed(Boolean.valueOf(false));
				_hrList.add(hrUnitUser);
			}
			boolean result =false;
			if(delList.size()>0){
				result=hrProxy.delUnits(delList, _hrList);
			}
			if (result) {
				OperateLogManager.addOperation(request, "删除部门 ："
						+ unit.getFname() + "及子部门", true,2);
				ResponseUtil.writeSuccess(response);
			} else {
				ResponseUtil.writeFailed(response);
			}
		} catch (Exception e) {
			OperateLogManager.addOperation(request, "删除部门 ："
					+ unit.getFname() + "及子部门", false,2);
			ResponseUtil.writeFailed(response);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * Checks whether a staff number may be used. The answer is success when no user has it, or
	 * when exactly one does and that user is the one being edited. For example, keeping "A01"
	 * unchanged on edit gives a count of 1 that matches the user's own number, so the answer is
	 * success. A new form sends no userId, so a count of 1 gives "failed".
	 */
	public ActionForward checkUserNo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userNo = request.getParameter("userNo");
		String userId = request.getParameter("userId");
		HrProxy hrProxy = new HrProxy();
		HrUser user = new HrUser();
		try {
			if (StringUtils.isNotBlank(userId)) {
				user = HrCache.getInstance().getUser(userId);
			}
			int count = hrProxy.getUserCount(userNo);
			if (count == 0)
				ResponseUtil.writeSuccess(response);
			else if ((count == 1)
					&& (StringUtils.equalsIgnoreCase(userNo, user.getUserNo())))
				ResponseUtil.writeSuccess(response);
			else
				ResponseUtil.writeFailed(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * Returns a JSON table "units" listing every unit linked to the user, plus every unit the user
	 * heads. A set collects both lists so a unit found both ways can be merged.
	 */
	public ActionForward searchUnit(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		HrProxy proxy = new HrProxy();
		try {
			List<HrUnitUser> unitUsers = proxy.getHrUnitUserByUserId(userId);
			Set<HrUnit> units = new HashSet<HrUnit>();
			for (HrUnitUser unitUser : unitUsers) {
				HrUnit hrUnit = proxy.getHrUnitById(unitUser.getUnitId());
				units.add(hrUnit);
			}
			List<HrUnit> masterUsers = proxy.getUnitByMasterUserId(userId);
			for (HrUnit hrUnit : masterUsers) {
				units.add(hrUnit);
			}
			TableValue table = new TableValue();
			table.setDatasetName("units");
			table.setTableDatas(units);
			JsonResult jr = new JsonResult();
			jr.addTableValue(table);
			ResponseUtil.write(response, jr.toJsonString());
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * Returns the session user's stored accounting-client settings as JSON form values. The
	 * password is stored Base64-encoded and is decoded before it is sent. With no record, nothing
	 * is written to the response.
	 */
	public ActionForward getHrUserT6(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		String userId = RequestUtil.getUserId(request);
		HrProxy proxy = new HrProxy();
		try {
			HrUserT6 userT6 = proxy.getHrUserT6ById(userId);
			if (userT6 != null) {
				FormValue formValue = new FormValue();
				formValue.addValue("T6_FID", userT6.getFid());
				formValue.addValue("T6_UserId", userT6.getUserId());
				formValue.addValue("T6_AcctClientPath",
						userT6.getClient_path());
				formValue.addValue("T6_AcctId", userT6.getAcct_id());
				formValue.addValue("T6_AcctYear", userT6.getAcct_year());
				formValue.addValue("T6_AcctUserID", userT6.getAcct_userid());
				formValue.addValue("T6_AcctPWD",EncodeUtil.decodeBase64(userT6.getAcct_pwd()));
				formValue.addValue("T6_AcctServer", userT6.getAcct_server());
				JsonResult jsResult = new JsonResult();
				jsResult.setFormValue(formValue);
				ResponseUtil.write(response, jsResult.toJsonString());
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the same per-user settings row as getHrUserT6 but sends back only its id. A client can
	 * use it just to test whether a record exists.
	 */
	public ActionForward getHrUserK3(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{

		String userId = RequestUtil.getUserId(request);
		HrProxy proxy = new HrProxy();
		try
		{
			HrUserT6 userT6 = proxy.getHrUserT6ById(userId);
			if (userT6 != null)
			{
				FormValue formValue = new FormValue();
				formValue.addValue("T6_FID", userT6.getFid());
				JsonResult jsResult = new JsonResult();
				jsResult.setFormValue(formValue);
				ResponseUtil.write(response, jsResult.toJsonString());
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Replaces the session user's settings by deleting any existing row and then inserting a new
	 * one with a fresh id. A failed delete is only printed, and the insert is still tried. Only
	 * the user, login, password and client path are set here.
	 */
	public ActionForward saveHrUserT6(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		String userId = RequestUtil.getUserId(request);
		HrProxy proxy = new HrProxy();
		try {
			HrUserT6 hrUserT6 = proxy.getHrUserT6ById(userId);
			if (hrUserT6 != null)
				proxy.delHrUserT6(hrUserT6);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			HrUserT6 userT6 = new HrUserT6();
			userT6.setFid(UUID.randomUUID().toString());
			// The password is Base64-encoded before saving, and getHrUserT6 reverses this.
			userT6.setAcct_pwd(EncodeUtil.encodeBase64(request.getParameter("acctPWD")));
			userT6.setAcct_userid(request.getParameter("acctUserID"));
			// Backslashes are doubled before storing. For example, C:\App becomes C:\\App. A
			// missing acctClientPath makes String.replace throw, and the answer is "failed".
			userT6.setClient_path(request.getParameter("acctClientPath").replace("\\", "\\\\"));
			userT6.setUserId(userId);
			proxy.saveHrUserT6(userT6);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deletes the session user's settings row if one exists. The answer is success whether or not
	 * a row was found.
	 */
	public ActionForward delHrUserT6(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		HrProxy proxy = new HrProxy();
		try {
			HrUserT6 hrUserT6 = proxy.getHrUserT6ById(userId);
			if (hrUserT6 != null) {
				proxy.delHrUserT6(hrUserT6);
			}
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Does the same as delHrUserT6 on the same settings row.
	 */
	public ActionForward delHrUserK3(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		HrProxy proxy = new HrProxy();
		try {
			HrUserT6 hrUserT6 = proxy.getHrUserT6ById(userId);
			if (hrUserT6 != null) {
				proxy.delHrUserT6(hrUserT6);
			}
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The same delete-then-insert as saveHrUserT6, but only the user and client path are stored.
	 * StringUtils.replace returns null for a missing path instead of throwing.
	 */
	public ActionForward saveHrUserK3(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = RequestUtil.getUserId(request);
		HrProxy proxy = new HrProxy();
		try {
			HrUserT6 hrUserT6 = proxy.getHrUserT6ById(userId);
			if (hrUserT6 != null)
				proxy.delHrUserT6(hrUserT6);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			HrUserT6 userT6 = new HrUserT6();
			userT6.setFid(UUID.randomUUID().toString());
			userT6.setUserId(userId);
			System.out.println(request.getParameter("acctClientPath"));
			userT6.setClient_path(StringUtils.replace(request.getParameter("acctClientPath"), "\\", "\\\\"));
			proxy.saveHrUserT6(userT6);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Answers success only when HrProxy accepts reportId as the report parent of unitId. There is
	 * no try block here, so a proxy exception reaches Struts.
	 */
	public ActionForward checkReportId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String reportId = request.getParameter("reportId");
		String unitId = request.getParameter("unitId");
		HrProxy proxy = new HrProxy();
		if (!proxy.checkReportId(reportId, unitId))
			ResponseUtil.writeFailed(response);
		else {
			ResponseUtil.writeSuccess(response);
		}
		return null;
	}

	/**
	 * Returns the proxy's user-in-unit map as a JSON object. A null map writes nothing, and an
	 * exception answers "failed".
	 */
	public ActionForward getUserInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String unitId = request.getParameter("unitId");
		HrProxy proxy = new HrProxy();
		try {
			Map map = proxy.getUserInfo(userId, unitId);
			JSONObject json = JSONObject.fromObject(map);
			if (map != null)
				ResponseUtil.write(response, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * Same flow as getUserInfo, but it uses the proxy's map prepared for the advanced form.
	 */
	public ActionForward getUserInfoForAdvanceForm(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response)
	{
		String userId = request.getParameter("userId");
		String unitId = request.getParameter("unitId");
		HrProxy proxy = new HrProxy();
		try
		{
			Map map = proxy.getUserInfoForAdvanceForm(userId,unitId);
			JSONObject json = JSONObject.fromObject(map);
			if (map != null)
				ResponseUtil.write(response, json.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
	
	/**
	 * Same flow as getUserInfo, for a unit's information map.
	 */
	public ActionForward getUnitInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String unitId = request.getParameter("unitId");
		HrProxy proxy = new HrProxy();
		try {
			Map map = proxy.getUnitInfo(unitId);
			JSONObject json = JSONObject.fromObject(map);
			if (map != null)
				ResponseUtil.write(response, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	/**
	 * Opens the page for staff who have left. Like showHrInfo, it passes a root-only unit tree and
	 * falls back to "0" when unitId is blank.
	 */
	public ActionForward showDimsUserInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		String returnUrl = "error";
		String unitId = request.getParameter("unitId");
		if (StringUtils.isBlank(unitId)) {
			unitId = "0";
		}
		Tree tree = new Tree(request);
		List unitTree = new ArrayList();
		unitTree.add(HrCache.getInstance().getUnit("0"));
		tree.setTreeNodes(unitTree);
		request.setAttribute("unitId", unitId);
		request.setAttribute("rootUnitName", HrCache.getInstance().getUnit("0")
				.getFname());

		returnUrl = "showDimsUserInfo";
		return mapping.findForward(returnUrl);
	}
	
	/**
	 * The departed-staff version of showUnitInfo. It resolves the same parent, head and child-unit
	 * details. Members are read from all of the unit's links and kept only when their state is
	 * false. Each failure point returns the "error" forward at once instead of going on with
	 * partial data.
	 */
	public ActionForward showDimsUnitInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String unitId = request.getParameter("unitId");
		String returnUrl = "error";
		request.getSession();
		if (StringUtils.isBlank(unitId)) {
			unitId = "0";
		}
		HrUnit unit = HrCache.getInstance().getUnit(unitId);
		String reportUnitName = "";
		if (StringUtils.isNotBlank(unit.getReportUnitId())) {
			HrUnit reportUnit = HrCache.getInstance().getUnit(
					unit.getReportUnitId());
			reportUnitName = (reportUnit == null) ? "" : reportUnit.getFname();
		}
		request.setAttribute("reportUnitName", reportUnitName);

		String showUnitName = "";
		if (StringUtils.isNotBlank(unit.getShowUpperId())) {
			HrUnit showUnit = HrCache.getInstance().getUnit(
					unit.getShowUpperId());
			showUnitName = (showUnit == null) ? "" : showUnit.getFname();
		}
		request.setAttribute("showUnitName", showUnitName);

		String masterUserName = "";
		if (StringUtils.isNotBlank(unit.getMasterUserId())) {
			masterUserName = HrCache.getInstance()
					.getUser(unit.getMasterUserId()).getFname();
		}
		request.setAttribute("masterUserName", masterUserName);
		HrProxy hrProxy = new HrProxy();
		String positionName = "";
		if (StringUtils.isNotBlank(unit.getMasterPositionId())) {
			try {
				HrPosition hrPosition = hrProxy.getPosition(unit
						.getMasterPositionId());
				positionName = hrPosition.getFname();
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
				return mapping.findForward(returnUrl);
			}
		}
		request.setAttribute("positionName", positionName);

		BeanWrapper beanWrapper = new BeanWrapper();
		beanWrapper.addStringProperty("fid");
		beanWrapper.addStringProperty("fcode");
		beanWrapper.addStringProperty("fname");
		beanWrapper.addStringProperty("masterUserName");

		List<HrUnit> childrenUnit = unit.getReportChildrenUnits();
		List _childrenUnit = new ArrayList();
		for (HrUnit childUnit : childrenUnit) {
			Bean bean = null;
			try {
				bean = beanWrapper.getBean("ChildrenUnit");
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
				return mapping.findForward(returnUrl);
			}
			bean.setString("fid", childUnit.getFid());
			bean.setString("fcode", childUnit.getFcode());
			bean.setString("fname", childUnit.getFname());
			String userName = "";
			if (StringUtils.isNotBlank(childUnit.getMasterUserId())) {
				userName = HrCache.getInstance()
						.getUser(childUnit.getMasterUserId()).getFname();
			}
			bean.setString("masterUserName", userName);
			_childrenUnit.add(bean.getEntity());
		}
		request.setAttribute("childrenUnit", _childrenUnit);
		request.setAttribute("childrenUnitCount", _childrenUnit.size());

		try {
			List<HrUnitUser> unitUsers = hrProxy.getAllUnitUserByUnitId(unitId);

			List<HrUser> usersNotDimission = new ArrayList<HrUser>();
			// A user with several links to the unit is listed once, because the map is keyed by
			// user id. The resulting order follows HashMap iteration and is not sorted.
			Map<String, HrUser> hrUserMap = new HashMap<String, HrUser>();
			for (HrUnitUser hruser : unitUsers) {
				try {
					HrUser user = HrCache.getInstance().getUser(
							hruser.getUserId());
					if (user.getState()) {
						continue;
					}
					hrUserMap.put(user.getFid(), user);
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
				}
			}
			Iterator<String> iterator = hrUserMap.keySet().iterator();
			while (iterator.hasNext()) {
				usersNotDimission.add(hrUserMap.get(iterator.next()));
			}

			request.setAttribute("users", usersNotDimission);
			request.setAttribute("usersCount", usersNotDimission.size());
			request.setAttribute("unit", unit);
			returnUrl = "showDimsUnitInfo";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return mapping.findForward(returnUrl);
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * Returns one page of departed users as a JSON table with paging values. rowCount defaults to
	 * 10 and page defaults to 1. For example, page 3 with 10 rows starts at row (3 - 1) * 10 = 20.
	 * The total count comes from a separate query. The sort defaults to fname descending and is
	 * only attached to the table for the client. It is not passed to the query.
	 */
	public ActionForward getDimsSetList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		String rowCount = request.getParameter("rowCount") == null ? "10"
				: request.getParameter("rowCount");
		// A non-numeric rowCount or page throws NumberFormatException outside any try block.
		int iRowCount = Integer.parseInt(rowCount);
		String page = (request.getParameter("page") == null) ? "1" : request
				.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		Sort sort = new Sort(request);

		if ((StringUtils.isNotBlank(sortName))
				&& (StringUtils.isNotBlank(sortType))) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sort.setSortName("fname");
			sort.setSortType("desc");
		}
		int count = 0;
		int startRow = 0;

		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * iRowCount;
		}
		HrProxy proxy = new HrProxy();
		List<Bean> hrUserBeanList = null;
		try
		{
			List<HrUser> hrUserList = proxy.getDimsUserList(startRow,
					iRowCount);
			hrUserBeanList = createSetResult(hrUserList);
			count = proxy.getDimsHrUserListCount();
		} catch (Exception e1) {
			e1.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request, count, Integer
				.parseInt(rowCount), page);

		TableValue table = new TableValue();
		table.setDatasetName("hrUserList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);

		table.setTableDatas(hrUserBeanList);
		FormValue formValue = new FormValue();
		formValue.addValue("page", page);
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("count", Integer.valueOf(count));
		JsonResult jr = new JsonResult();
		jr.addTableValue(table);
		jr.setFormValue(formValue);

		String data = null;
		try {
			data = jr.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		ResponseUtil.write(response, data);
		return null;
	}

	/**
	 * Maps each user to a bean holding fid, userNo, fname, mobilePhone and email for the
	 * departed-staff tables. Unlike the other list builders, it adds the Bean objects themselves
	 * rather than calling getEntity().
	 */
	private List<Bean> createSetResult(List<HrUser> HruserList) throws Exception {
		List<Bean> SetList = new ArrayList<Bean>();
		BeanWrapper workflowBeanWrapper = BeanWrapperUtil
				.buildBeanWrapper(new String[] { "fid", "userNo","fname","mobilePhone","email"});
		for (HrUser hrUserBase : HruserList)
		{
			HrProxy proxy = new HrProxy();
			String userId = hrUserBase.getFid();
			proxy.getDimsHrUnitUserByUserId(userId);
			Bean bean = workflowBeanWrapper.getBean("hrUsers");
			bean.setString("fid",hrUserBase.getFid());
			bean.setString("userNo",hrUserBase.getUserNo());
			bean.setString("fname", hrUserBase.getFname());
			bean.setString("mobilePhone", hrUserBase.getMobilePhone());
			bean.setString("email", hrUserBase.getEmail());
			SetList.add(bean);
		}
		return SetList;
	}
	
	/**
	 * Searches departed users by name, with the same paging and JSON shape as getDimsSetList. A
	 * null or empty searchname returns at once without writing any response. The row count for
	 * paging comes from getSearchDimsUserCount with the same name.
	 */
	public ActionForward getDimsByName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		String searchname = request.getParameter("searchname");
		if((searchname==null)||(searchname.equals(""))){
			return null;
		}
		String rowCount = request.getParameter("rowCount") == null ? "10"
				: request.getParameter("rowCount");
		int iRowCount = Integer.parseInt(rowCount);
		String page = (request.getParameter("page") == null) ? "1" : request
				.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		Sort sort = new Sort(request);

		if ((StringUtils.isNotBlank(sortName))
				&& (StringUtils.isNotBlank(sortType))) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sort.setSortName("fname");
			sort.setSortType("desc");
		}
		int count = 0;
		int startRow = 0;

		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * iRowCount;
		}
		HrProxy proxy = new HrProxy();
		List<Bean> hrUserBeanList = null;
		try
		{
			// The page rows and the total count come from two separate queries given the same
			// searchname.
			List<HrUser> hrUserList = proxy.searchDimsUser(searchname,startRow,iRowCount);
			hrUserBeanList = createSetResult(hrUserList);
			count = proxy.getSearchDimsUserCount(searchname);
		} catch (Exception e1) {
			e1.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		PaginationInfo pageInfo = new PaginationInfo(request, count, Integer
				.parseInt(rowCount), page);

		TableValue table = new TableValue();
		table.setDatasetName("hrUserList");
		table.setSort(sort);
		table.setPageInfos(pageInfo);

		table.setTableDatas(hrUserBeanList);
		FormValue formValue = new FormValue();
		formValue.addValue("page", page);
		formValue.addValue("nextPageIndex", pageInfo.getNextPageIndex());
		formValue.addValue("prevPageIndex", pageInfo.getPrevPageIndex());
		formValue.addValue("count", Integer.valueOf(count));
		JsonResult jr = new JsonResult();
		jr.addTableValue(table);
		jr.setFormValue(formValue);

		String data = null;
		try {
			data = jr.toJsonString();
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
			return null;
		}

		ResponseUtil.write(response, data);
		return null;
	}
}
