/*
 * Handles mobile check-in requests: saving a check-in, listing recent check-ins, saving a reply,
 * and listing the replies to one check-in. Each handler reads request parameters, replaces them
 * with the multipart map from MobileUtils.parseMultiRequest when that map is non-null, and calls
 * MobileSignProxy. It writes a MobileResult XML document straight to the response and returns
 * null, so Struts performs no forward. Any exception is logged to the error stream and answered
 * with a "failed" result carrying a Chinese error message. Apart from the static logger, the
 * handlers share no state.
 */
package com.e3.mobile.actions.sign;

import com.e3.mobile.MobileUtils;
import com.e3.mobile.bean.MobileResult;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.manager.UploadProxy;
import com.e3.model.mobilesign.MobileSignProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.MobileSignBase;
import com.e3.orm.e3.MobileSignReply;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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

public class MobileSignAction extends DispatchAction{
	private static final Log log = LogFactory.getLog(MobileSignAction.class);
	/**
	 * Sends a notification to each shared user, then stores the check-in record; synchronized, so
	 * concurrent saveSign calls on the same action instance run one at a time.
	 */
	public synchronized ActionForward saveSign(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		MobileResult result = new MobileResult();
		List<Map<String,String>> lstMaps= new ArrayList<Map<String,String>>();

		MobileSignBase mobileSign = new MobileSignBase();
		MobileSignProxy proxy = new MobileSignProxy();
		String userId = request.getParameter("userId");
		String fid = request.getParameter("fid");
		String logTitle = request.getParameter("logTitle");
		String logContent = request.getParameter("logContent");
		String isHaveAttachments = request.getParameter("attachflag");
		String shareIds = request.getParameter("shareIds");
		String shareNames = request.getParameter("shareNames");
		String logDate = request.getParameter("logDate");
		String address = request.getParameter("address");
		String location = request.getParameter("location");
		String ip = request.getParameter("ip");
		String imei = request.getParameter("imei");
		
		// When the request parses as multipart, every value below is taken from the map, even one
		// the map lacks, which then becomes null.
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		try{
			if(mqs != null){
				// A client sending the literal text "null" (any case) gets a null userId, so the
				// record is not saved further down; if the map has no userId entry at all, the
				// call throws and the catch block answers "failed".
				userId = mqs.get("userId").equalsIgnoreCase("null") ? null :  mqs.get("userId");
				fid = mqs.get("fid");
				logTitle = mqs.get("logTitle");
				logContent = mqs.get("logContent");
				isHaveAttachments = mqs.get("attachflag");
				shareIds = mqs.get("shareIds");
				shareNames = mqs.get("shareNames");
				logDate = mqs.get("logDate");
				address = mqs.get("address");
				location = mqs.get("location");
				ip = mqs.get("ip");
				imei = mqs.get("imei");
			}
			List<String>imageUrl = new ArrayList<String>();
			
			Date dtlogDate = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// logDate must match "yyyy-MM-dd HH:mm:ss"; a null or malformed value throws here, so
			// no notification is sent and nothing is saved.
			dtlogDate = df.parse(logDate);
			// The sender's full name is used both in the notification title and as the stored
			// userName.
			String sName = HrCache.getInstance().getUser(userId).getFname();
			// Blank ids are skipped below; for example "a,,b" gives three entries and two
			// notifications, "" gives one empty entry and none, and "," gives an empty array so
			// the block is skipped.
			String[] arrShare = shareIds.split(",");
			if (arrShare.length > 0) {
				List<AttentionBase> lstAtto = new ArrayList<AttentionBase>();
				AttentionProxy atproxy = new AttentionProxy();
				for (int i = 0; i < arrShare.length; i++) {
						if (StringUtils.isBlank(arrShare[i])) continue;
						AttentionBase atbean = new AttentionBase();
						atbean.setUserid(arrShare[i]);
						atbean.setContent(logContent);
						// Each notification gets its own random fid, while relativeId links it
						// back to the check-in being saved.
						atbean.setFid(UUID.randomUUID().toString());
						// The memo is the content converted from HTML to text and cut to at most
						// 200 characters.
						atbean.setMemo(StringUtils.substring(CommonUtils
								.getHtmlToText(logContent), 0, 200));
						atbean.setTitle(sName + "签到");
						atbean.setMessagetype("31");
						atbean.setRelativeId(fid);

						atbean.setSenddate(new Date());
						atbean.setSenderid(userId);
						atbean.setUrl("");

						// Each notification is also flagged for SMS delivery.
						atbean.setIsSendSms(true);
						lstAtto.add(atbean);
					
				}
				// Notifications go out before the record is saved, so they have already been sent
				// even if saving is skipped or fails afterwards.
				atproxy.sendAttention(lstAtto);
			}
			mobileSign.setFid(fid);
			mobileSign.setTitle(logTitle);
			mobileSign.setSignContent(logContent);
			// The Boolean(String) constructor gives true only for "true" in any case; null or any
			// other text gives false.
			mobileSign.setHasAsscessory(new Boolean(isHaveAttachments));
			mobileSign.setIsDel(false);
			mobileSign.setUserId(userId);
			mobileSign.setUserName(sName);

			mobileSign.setSignDate(dtlogDate);
			mobileSign.setCreateDate(new Date());
			mobileSign.setAddress(address);
			mobileSign.setLocation(location);
			mobileSign.setIp(ip);
			mobileSign.setImei(imei);
			
			// The record is saved only when a userId is present; otherwise the reply is "failed"
			// with no error message.
			if (!StringUtils.isEmpty(mobileSign.getUserId())){
				proxy.SaveMobileSign(mobileSign);
				result.getResultBean().setResultType("success");
			}else{
				result.getResultBean().setResultType("failed");
			}
			
			String x = result.toXml();
			ResponseUtil.write(response, x);
		}catch(Exception ex){
			ex.printStackTrace(LogUtil.getErrorStream(log));
			
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("保存签到失败");
			ResponseUtil.write(response, result.toXml());
		}
		return null;
	}
	
	/**
	 * Returns up to 20 of the user's own check-ins per page, plus check-ins shared with the user
	 * on the first page, each with its attachment XML.
	 */
	public ActionForward signList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		String userId = request.getParameter("userId");
		String strpage = request.getParameter("page");

		MobileResult result = new MobileResult();
		int istart = 0;
		try{
			// Pages are zero-based with 20 rows each, so page "2" starts at row 40; a missing or
			// non-numeric page falls back to row 0.
			istart = Integer.parseInt(strpage) * 20;
		}catch(Exception ex){
			istart = 0;
		}
		Sort sort = new Sort(request);
		sort.setSortName("createDate");
		sort.setSortType("desc");
		MobileSignProxy _MSProxy = new MobileSignProxy();
		try{
		    // The window runs from 30 days before today to tomorrow, both as yyyy-MM-dd day
		    // strings, so records made today fall inside it.
		    Calendar c=Calendar.getInstance(Locale.CHINA);
		    c.setTime(new Date());
		    c.add(Calendar.DATE,- 30);    
		    Date first=c.getTime();
		    String sfirstDay=CommonUtils.format(first,"yyyy-MM-dd");  
		    Calendar c2=Calendar.getInstance(Locale.CHINA);
		    c2.setTime(new Date());
		    c2.add(Calendar.DATE,+ 1);    
		    Date last=c2.getTime();
		    String slastDay=CommonUtils.format(last,"yyyy-MM-dd");
			List<MobileSignBase> signs = _MSProxy.getMyMobileSign(userId, sfirstDay, slastDay,istart,20);
			List<MobileSignBase> rs2 = _MSProxy.getMonthShareMobileSign(userId, sfirstDay, slastDay);
			// Shared check-ins are appended only to the first page, after the user's own, so that
			// page can hold more than 20 entries and they are not re-sorted together.
			if (istart == 0 && rs2 != null && rs2.size()>0){
				signs.addAll(rs2);
			}
			UploadProxy attachproxy = new UploadProxy();
				
			String[] propertyNames = new String[] { 
					"fid",
					"signContent",
					"userId",
					"userName",
					"createDate",
					"signDate",
					"hasAsscessory",
					"attach",
					"address",
					"location"};
			
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			List beans = new ArrayList(); 
			for(MobileSignBase base : signs){
				Bean bean = beanWrapper.getBean("bean");
				String strAttach= "";
				// Attachments are looked up only for flagged records; otherwise "attach" stays an
				// empty string.
				if (base.getHasAsscessory()){
					List<AccessoryBase> attachlst = attachproxy.getAccessorys(base.getFid());
					if (attachlst != null){
						 strAttach = MobileUtils.buildAttachXML(attachlst);
					}
				}
				bean.setString("fid", base.getFid());
				bean.setString("signContent", base.getSignContent());
				bean.setString("userId", base.getUserId());
				bean.setString("userName", base.getUserName());
				bean.setString("createDate", CommonUtils.format(base.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
				// signDate is sent as a day only, while createDate keeps the time of day.
				bean.setString("signDate", CommonUtils.format(base.getSignDate(), "yyyy-MM-dd"));
				bean.setString("hasAsscessory", base.getHasAsscessory() ? "true":"false");
				bean.setString("attach", strAttach);  
				bean.setString("address", base.getAddress());
				bean.setString("location", base.getLocation());
				beans.add(bean);
			}
			// Each bean becomes an "ebb" element inside one "ebbs" element, which is appended to
			// the result XML.
			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
		}catch(Exception ex){
			ex.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("暂无数据");
			ResponseUtil.write(response, result.toXml());
		}
		return null;
	}

	/**
	 * Stores a reply to a check-in; signId links the reply to its check-in and fid identifies the
	 * reply itself.
	 */
	public ActionForward saveReply(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		MobileResult result = new MobileResult();
		MobileSignReply mobileSign = new MobileSignReply();
		MobileSignProxy proxy = new MobileSignProxy();
		String userId = request.getParameter("userId");
		String fid = request.getParameter("fid");
		String content = request.getParameter("content");
		String signId = request.getParameter("signId");
		
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		try{
			if(mqs != null){
				userId = mqs.get("userId");
				fid = mqs.get("fid");
				signId = mqs.get("signId");
				content = mqs.get("content");
			}
			List<HrUser> hrUserS= new ArrayList<HrUser>();
			hrUserS = HrCache.getInstance().getUserUpperLeader(userId);
			StringBuffer asid =new StringBuffer();
			StringBuffer asname = new StringBuffer();
			for (HrUser u : hrUserS) {
				if (u == null) continue; // a unit without a master has no leader
				asid.append(u.getFid());
				asid.append(",");
				asname.append(u.getFname());
				asname.append(",");
			}
			// The reply stores the replier's full name looked up from the HR cache instead of
			// taking it from the client.
			String userName = HrCache.getInstance().getUser(userId).getFname();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			df.format(new Date());
			mobileSign.setFid(fid);
			mobileSign.setSignfid(signId);
			mobileSign.setUserId(userId);
			mobileSign.setUserName(userName);
			mobileSign.setContent(content);
			// Replies are always stored without attachments.
			mobileSign.setHasAsscessory(false);
			mobileSign.setCreateDate(new Date());

			proxy.SaveMobileSignReply(mobileSign);
			
			result.getResultBean().setResultType("success");
			
			String x = result.toXml();
			ResponseUtil.write(response, x);
		}catch(Exception ex){
			ex.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			// On failure this shares saveSign's error message text.
			result.getResultBean().setErrorMessage("保存签到失败");
			ResponseUtil.write(response, result.toXml());
		}
		return null;
	}
	
	/**
	 * Lists the replies of the check-in whose id comes in the "sid" parameter.
	 */
	public ActionForward signReplyList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response){
		String sid = request.getParameter("sid");

		MobileResult result = new MobileResult();
		MobileSignProxy _MSProxy = new MobileSignProxy();
		try{
			List<MobileSignReply> replyList = _MSProxy.getMobileSignReplys(sid);
				
			UploadProxy attachproxy = new UploadProxy();
			String[] propertyNames = new String[] { 
					"fid",
					"signContent",
					"userId",
					"userName",
					"createDate"};
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			List beans = new ArrayList(); 
			for(MobileSignReply base : replyList){
				Bean bean = beanWrapper.getBean("bean");
				bean.setString("fid", base.getFid());
				// Reply content goes out under the "signContent" key, the same field name that
				// signList uses for check-in text.
				bean.setString("signContent", base.getContent());
				bean.setString("userId", base.getUserId());
				bean.setString("userName", base.getUserName());
				bean.setString("createDate", CommonUtils.format(base.getCreateDate(), "yyyy-MM-dd HH:mm:ss"));
				beans.add(bean);
			}
			String xml = JsonUtil.listDynaBeanToXml(beans, "ebb", "ebbs");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
		}catch(Exception ex){
			ex.printStackTrace(LogUtil.getErrorStream(log));
			// Any failure, including an empty or failed lookup that throws, is reported as "暂无数据".
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("暂无数据");
			ResponseUtil.write(response, result.toXml());
		}
		return null;
	}
	
}
