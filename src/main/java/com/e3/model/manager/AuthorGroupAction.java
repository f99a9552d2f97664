/*
 * Handles the Struts requests of the author-group pages: listing groups, editing a group's name,
 * code and granted menu modules, deleting a group, choosing its users, and resetting a user's
 * passwords. Page actions put their data on the request and forward to a named view, falling back
 * to the "error" forward when anything throws. The save, delete and reset actions write success,
 * failure or "repeat" straight into the response and return null. All data work goes through a new
 * AccountProxy per request.
 */
package com.e3.model.manager;

import com.e3.E3Server;
import com.e3.orm.e3.AccountBase;
import com.e3.orm.e3.AuthorGroup;
import com.e3.orm.e3.AuthorGroupMoudle;
import com.e3.orm.e3.AuthorGroupUser;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 权限组: the author groups, the menu entries (modules) each grants and the users in each; and the
 * reset of a user's password to the initial one.
 */
public class AuthorGroupAction extends DispatchAction {
	private static final Log log = LogFactory.getLog(AuthorGroupAction.class);

	public ActionForward showGroupList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		try {
			request.setAttribute("groupList", new AccountProxy().getAllAccountGroup());
			returnUrl = "groupList";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	// 新建（无groupId）或编辑权限组
	public ActionForward editGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		// A missing groupId becomes the empty string rather than null, which is the new-group
		// case.
		String groupId = StringUtils.defaultString(request.getParameter("groupId"));
		AccountProxy proxy = new AccountProxy();
		try {
			// The ids of the modules the group already grants, handed to the view together with
			// the whole root menu.
			Set<String> moudleIds = new HashSet<String>();
			for (AuthorGroupMoudle one : proxy.getGroupMoudle(groupId)) {
				moudleIds.add(one.getMoudleId());
			}
			request.setAttribute("group", proxy.getAuthorGroup(groupId));
			request.setAttribute("moudleIds", moudleIds);
			request.setAttribute("rootMenu", E3Server.getInstance().getMenuManager().getRootMenu());
			returnUrl = "editGroup";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	public ActionForward saveGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String groupId = request.getParameter("groupId");
		String[] moudleIds = request.getParameterValues("moudleIds");
		AccountProxy proxy = new AccountProxy();
		try {
			AuthorGroup group = new AuthorGroup();
			// A new group gets a random UUID here, so the module rows built below can point at it
			// before it is saved.
			group.setFid(StringUtils.isBlank(groupId) ? UUID.randomUUID().toString() : groupId);
			group.setFname(request.getParameter("fname"));
			group.setFcode(request.getParameter("fcode"));
			// Name and code must each be unique. The lookups get groupId so an edited group is not
			// compared with itself, and on a clash only "repeat" is written and nothing is saved.
			if (proxy.getAuthorGroupByName(group.getFname(), groupId) != null
					|| proxy.getAuthorGroupByCode(group.getFcode(), groupId) != null) {
				ResponseUtil.write(response, "repeat");
				return null;
			}
			List<AuthorGroupMoudle> list = new ArrayList<AuthorGroupMoudle>();
			// The null check in the condition lets a form with no ticked modules save the group
			// with an empty module list.
			for (int i = 0; moudleIds != null && i < moudleIds.length; i++) {
				AuthorGroupMoudle moudle = new AuthorGroupMoudle();
				moudle.setFid(UUID.randomUUID().toString());
				moudle.setGroupId(group.getFid());
				moudle.setMoudleId(moudleIds[i]);
				list.add(moudle);
			}
			// On edit the old module rows are deleted before the update, so the posted modules
			// replace the previous set instead of adding to it.
			if (StringUtils.isBlank(groupId)) {
				proxy.saveGroup(group, list);
			} else {
				proxy.delAuthorGroupMoudle(groupId);
				proxy.updateAuthorGroup(group, list);
			}
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	public ActionForward deleteGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			new AccountProxy().deleteGroup(request.getParameter("groupId"));
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	// 权限组的人员
	public ActionForward groupUsers(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String groupId = request.getParameter("groupId");
		AccountProxy proxy = new AccountProxy();
		try {
			Set<String> userIds = new HashSet<String>();
			// The rows are cast to AuthorGroupUser, and only their user ids reach the view.
			for (Object one : proxy.getGroupUser(groupId)) {
				userIds.add(((AuthorGroupUser) one).getUserId());
			}
			request.setAttribute("group", proxy.getAuthorGroup(groupId));
			request.setAttribute("userIds", userIds);
			returnUrl = "groupUsers";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	public ActionForward saveGroupUsers(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String groupId = request.getParameter("groupId");
		String[] userIds = request.getParameterValues("userIds");
		try {
			List<AuthorGroupUser> list = new ArrayList<AuthorGroupUser>();
			// One new row per posted user id, each with its own UUID; with no ids posted the list
			// stays empty and is still passed on with groupId.
			for (int i = 0; userIds != null && i < userIds.length; i++) {
				AuthorGroupUser groupUser = new AuthorGroupUser();
				groupUser.setFid(UUID.randomUUID().toString());
				groupUser.setGroupId(groupId);
				groupUser.setUserId(userIds[i]);
				list.add(groupUser);
			}
			new AccountProxy().saveAuthorGroupPower(list, groupId);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	// 人员的密码恢复为初始密码
	public ActionForward resumePassword(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		AccountProxy proxy = new AccountProxy();
		try {
			// Every account of the user is reset, so a user with several accounts gets all of them
			// back; a user with none still gets success.
			for (AccountBase one : proxy.getAccountByUserId(request.getParameter("userId"))) {
				proxy.resumePassword(one.getFid());
			}
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}
}
