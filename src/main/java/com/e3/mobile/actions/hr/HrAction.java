/*
 * Serves the mobile client a snapshot of the in-memory HR cache as XML. Every cached unit becomes
 * a unit element inside units, then every cached user becomes a user element inside users. Both
 * fragments are built in one buffer, wrapped in a MobileResult marked "success" and written
 * straight to the response. Text fields go through esc for markup escaping, while ids, birthday
 * and sex are appended in their raw string form.
 */
package com.e3.mobile.actions.hr;

import com.e3.mobile.bean.MobileResult;
import com.e3.mobile.bean.ResultBean;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUser;
import com.e3.utils.CommonUtils;
import com.e3.utils.ResponseUtil;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class HrAction extends DispatchAction {
    /**
     * 人力资源缓存(从后台到客户端)
     */
    public ActionForward hrCache(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) {
        MobileResult mobResult = new MobileResult();
        StringBuffer sb = new StringBuffer();
        // Units are emitted in whatever order the cache map's values() yields, so the order of
        // unit elements is not defined here.
        Collection<HrUnit> units = HrCache.getInstance().getUnitMap().values();
        sb.append("<units>");
        for (HrUnit unit : units) {
            // upperId comes from getReportUnitId. masterUserName is resolved by looking
            // masterUserId up in the same cache, and it is written as an empty string when the
            // cache has no such user, so a dangling id never throws.
            sb.append("<unit").append(" fid=\"").append(unit.getFid()).append("\"").append(" fname=\"").append(esc(unit
                .getFname())).append("\"").append(" upperId=\"").append(unit.getReportUnitId()).append(
                    "\"").append(" fcode=\"").append(esc(unit.getFcode())).append("\"").append(" masterPosition=\"")
                    .append(unit.getMasterPositionId()).append("\"").append(" masterUserName=\"").append(esc(
                            HrCache.getInstance().getUser(unit.getMasterUserId()) == null ? "" : HrCache
                                    .getInstance().getUser(unit.getMasterUserId()).getFname())).append(
                            "\"").append(" masterUserId=\"").append(unit.getMasterUserId()).append(
                            "\"").append("/>");
        }
        sb.append("</units>");
        Collection<HrUser> users = HrCache.getInstance().getUserMap().values();
        sb.append("<users>");
        for (HrUser user : users) {
            // roleId and roleName fall back to empty strings when the user has no role. Only
            // roleName is escaped, and fid, birthday and sex are appended as-is.
            sb.append("<user").append(" fid=\"").append(user.getFid()).append("\"").append(" fname=\"")
                    .append(esc(user.getFname())).append("\"").append(" birthday=\"").append(
                            user.getBirthday()).append("\"").append(" userNo=\"").append(esc(user.getUserNo()))
                    .append("\"").append(" officePhone=\"").append(esc(user.getOfficePhone())).append(
                            "\"").append(" mobilePhone=\"").append(esc(user.getMobilePhone())).append(
                            "\"").append(" familyPhone=\"").append(esc(user.getFamilyPhone())).append(
                            "\"").append(" email=\"").append(esc(user.getEmail())).append("\"").append(
                            " sex=\"").append(user.getSex()).append("\"").append(" roleId=\"").append(
                            user.getRoler() == null ? "" : user.getRoler().getFid()).append("\"")
                    .append(" roleName=\"").append(
                            esc(user.getRoler() == null ? "" : user.getRoler().getFname())).append("\"")
                    .append(" pinyin=\"").append(esc(user.getPinyin())).append("\"").append("/>");
        }
        sb.append("</users>");
        ResultBean rsBean = new ResultBean();
        rsBean.setResultType("success");
        mobResult.setResultBean(rsBean);
        mobResult.appendDynaBeanXml(sb.toString());
        // Returning null tells Struts the response is already written, so no forward is performed.
        ResponseUtil.write(response, mobResult.toXml());
        return null;
    }

    /**
     * String.valueOf runs before escaping, so a null field is written as the text "null", and any
     * non-string value is written through its toString.
     */
    private static String esc(Object value) {
        return CommonUtils.escapeMarkup(String.valueOf(value));
    }
}
