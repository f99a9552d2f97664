/*
 * Struts dispatch handlers that serve bulletin notices to mobile clients as JSON. notice lists the
 * notices that findEbbs returns for the requesting user, and noticedetail returns a single notice
 * together with its attachments. Both handlers run the MobileUtils request and nonce checks, copy
 * EbbBase fields into a generic Bean built from a list of property names, serialize those beans
 * with JsonUtil using the same BeanWrapper, and write the result through ResponseUtil. Both return
 * null, so the written response is the whole reply.
 */
package com.e3.mobile.ebb;

import com.e3.mobile.MobileUtils;
import com.e3.model.ebb.EbbProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.manager.UploadProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.EbbBase;
import com.e3.orm.e3.HrUnit;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.JsonUtil;
import com.e3.utils.ResponseUtil;
import com.e3.utils.SysUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class EbbAction extends DispatchAction {

	public ActionForward notice(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		// The server_nonce parameter serves as the user id for both the nonce check and findEbbs.
		String userId = request.getParameter("server_nonce");
		
		// 分页参数，解析失败时取默认值
		String start = request.getParameter("start");
		String number = request.getParameter("number");
		// Both values fall back together, so start=5 with number=abc gives start 0 and 10 items,
		// not start 5.
		int istart = 0;
		int inumber = 10;
		try{
			istart =Integer.parseInt(start);
			inumber =Integer.parseInt(number);
		}catch (Exception e) {
			istart = 0;
			inumber = 10;
		}
		
		MobileUtils.checkIsMobileRequest(request, response);
		MobileUtils.checkServerNonce(userId, response);

		EbbProxy ebbProxy = new EbbProxy();
		try {
			List<EbbBase> ebbBaseList = ebbProxy.findEbbs(userId);
			// These names define the fields set on each bean and, because the same wrapper is
			// passed to listToJson, the fields that appear in the JSON.
			String[] propertyNames = new String[]{"fid", "fname", "status", "issueDate", "issueUnitName"};
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			Bean bean = null;
			List resultList = new ArrayList();
			for (EbbBase ebbBase : ebbBaseList) {
				try {
					bean = beanWrapper.getBean("bean");
				} catch (Exception e) {
					ResponseUtil.write(response, MobileUtils.opFailed("notice", "查看公告列表失败"));
				}
				bean.setString("fid", ebbBase.getFid());
				bean.setString("fname", ebbBase.getFname());
				// In the list, status is always sent empty.
				bean.setString("status", "");
				bean.setString("issueDate", CommonUtils.format(ebbBase.getIssueDate(), "yyyy-MM-dd HH:mm:ss"));
				// The unit name comes from the HrCache lookup; when no unit is found, the literal
				// 无 is sent instead.
				HrUnit unit = HrCache.getInstance().getUnit(ebbBase.getIssueUnit());
				if (unit != null) {
					bean.setString("issueUnitName", unit.getFname());
				} else {
					bean.setString("issueUnitName", "无");
				}
				resultList.add(bean.getEntity());
				
			}
			try {
				// 排序和分页
				new Sort(request);
				// Sorting runs over the full list after every row is built, ordering by the
				// formatted issueDate text in descending order, and then uses the parsed start and
				// number.
				resultList = Sort.sort(resultList, "issueDate", "desc", istart, inumber);
				
				String strBody = JsonUtil.listToJson(resultList, null, beanWrapper);
				ResponseUtil.write(response, MobileUtils.opSuccess("notice", "", strBody));
			} catch (Exception e) {
				ResponseUtil.write(response, MobileUtils.opFailed("notice", "查看公告列表"));
			}
		} catch (Exception e) {
			ResponseUtil.write(response, MobileUtils.opFailed("notice", "查看公告列表失败"));
			e.printStackTrace();
		}
		return null;
	}

	public ActionForward noticedetail(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		String userId = request.getParameter("server_nonce");
		MobileUtils.checkIsMobileRequest(request, response);
		MobileUtils.checkServerNonce(userId, response);

		String fid = request.getParameter("fid");
		EbbProxy proxy = new EbbProxy();
		try {
			EbbBase ebb = proxy.getEbbById(fid);
			// Access is granted to admin in any letter case, to the notice's issuer, or, through
			// the loop, to any user whose findEbbs result contains this fid.
			boolean allowed = "admin".equalsIgnoreCase(userId) || (userId != null && userId.equals(ebb.getIssueUserId()));
			for (EbbBase item : proxy.findEbbs(userId)) {
				if (fid != null && fid.equals(item.getFid())) {
					allowed = true;
					break;
				}
			}
			// A denied request gets the same failure reply as any other error, and the handler
			// stops before any attachments are read.
			if (!allowed) {
				ResponseUtil.write(response, MobileUtils.opFailed("notice_detail", "查看公告详细"));
				return null;
			}
			String strAttach = "";

			// 处理附件
			UploadProxy attachProxy = new UploadProxy();
			List<AccessoryBase> accessorys = attachProxy.getAccessorys(fid);
			// When there are no attachments, attach stays an empty string rather than being left
			// out.
			if (accessorys != null) {
				strAttach = MobileUtils.buildAttachString(accessorys);
			}
			String[] propertyNames = new String[] { "fid", "fname", "content", "status", "issueDate", "issueUnitName", "attach" };

			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			Bean bean = null;
			List resultList = new ArrayList();

			try {
				bean = beanWrapper.getBean("bean");
			} catch (Exception e) {
				ResponseUtil.write(response, MobileUtils.opFailed("notice_detail", "查看公告详细"));
			}
			bean.setString("fid", ebb.getFid());
			bean.setString("fname", ebb.getFname());
			// Only the detail view includes content, which is passed through SysUtil.formatString.
			bean.setString("content", SysUtil.formatString(ebb.getContent()));
			// Here status is the fixed text 未读, unlike the empty status sent in the list.
			bean.setString("status", "未读");
			bean.setString("issueDate", CommonUtils.format(ebb.getIssueDate(), "yyyy-MM-dd HH:mm:ss"));
			HrUnit unit = HrCache.getInstance().getUnit(ebb.getIssueUnit());
			if (unit != null) {
				bean.setString("issueUnitName", unit.getFname());
			} else {
				bean.setString("issueUnitName", "无");
			}
			bean.setString("attach", strAttach);
			// The single notice is still wrapped in a list, so the body is built with the same
			// listToJson call that notice uses.
			resultList.add(bean.getEntity());
			try {
				String strBody = JsonUtil.listToJson(resultList, null, beanWrapper);
				ResponseUtil.write(response, MobileUtils.opSuccess("notice_detail", "", strBody));
			} catch (Exception e) {
				ResponseUtil.write(response, MobileUtils.opFailed("notice_detail", "查看公告详细"));
			}
		} catch (Exception e) {
			ResponseUtil.write(response, MobileUtils.opFailed("notice_detail", "查看公告详细"));
			e.printStackTrace();
		}

		return null;

	}
}
