/*
 * Handles two mobile-client requests that Struts dispatches by method name. logon checks
 * credentials against the server's registration state and replies with an XML result. selfWork
 * builds the desktop tiles with per-user counts. Both write their XML straight to the response and
 * return null, so no Struts forward follows. logon stores the user id in the session under
 * phoneUserId, records a login entry through LogProxy and keeps device identifiers in static maps
 * on MobileConstants. selfWork reads its counts from LayoutWorkProxy, which handles its own
 * errors.
 */
package com.e3.mobile.actions.account;

import com.e3.E3Server;
import com.e3.config.ServerConfig;
import com.e3.mobile.MobileConstants;
import com.e3.mobile.MobileUtils;
import com.e3.mobile.bean.DeskIcoBean;
import com.e3.mobile.bean.MobileResult;
import com.e3.model.hr.HrCache;
import com.e3.model.logon.LogonProxy;
import com.e3.model.manager.LogProxy;
import com.e3.orm.e3.AccountBase;
import com.e3.orm.e3.HrUserExt;
import com.e3.orm.e3.LogUserIo;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.regist.Register;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

public class AccountAction extends DispatchAction {
	private static final Log log = LogFactory.getLog(AccountAction.class);

	/**
	 * Reads username, password, deviceToken and imei from request parameters and writes the
	 * outcome as XML on every path, including early rejections and the catch.
	 */
	public ActionForward logon(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		MobileResult result = new MobileResult();

		String userName = request.getParameter("username");
		String password = request.getParameter("password");
		String deviceToken = request.getParameter("deviceToken");
		/**Android IMEI**/
		String imei = request.getParameter("imei");

		try {
			// A non-null map replaces all four values, even with null for keys the multipart body
			// lacks, so plain parameters are ignored for multipart requests.
			Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
			if (mqs != null) {
				userName = mqs.get("username");
				password = mqs.get("password");
				deviceToken = mqs.get("deviceToken");
				imei = mqs.get("imei");
			}
			LogonProxy proxy = new LogonProxy();
			LogProxy logProxy = new LogProxy();
			LogUserIo logUserIo = new LogUserIo();
			String ioId = UUID.randomUUID().toString();

			AccountBase accountBase = null;
			// isReg starts true. In the non-e3 branch, when neither canUsed nor checkTimeLimit
			// holds, accountBase stays null and the registered path answers 登录验证失败.
			boolean isReg = true;
			Register register = E3Server.getInstance().getRegister();
			// 权限判断
			String checkResult = checkUserAuthor(userName);
			// checkUserAuthor returns null to allow the login; any non-null text becomes the error
			// message.
			if (checkResult != null) {
				result.getResultBean().setResultType("failed");
				result.getResultBean().setErrorMessage(checkResult);
				ResponseUtil.write(response, result.toXml());
				return null;
			}
			// REG_MODE is compared case-insensitively. In e3 mode a registered server uses
			// checkLogon, a still-valid trial uses checkLogonByTrial, and an expired trial is
			// rejected at once.
			if (StringUtils.equalsIgnoreCase(ServerConfig.REG_MODE, "e3")) {
				if (register.checked()) {
					accountBase = proxy.checkLogon(userName, password);
					isReg = true;
				} else {
					if (register.checkTimeLimit()) {
						accountBase = proxy
								.checkLogonByTrial(userName, password);
						// The cached HR user must be active. If the trial check returns a null
						// account, this line throws and the catch answers 登录失败.
						if (!HrCache.getInstance().getUser(
								accountBase.getUserId()).getState()) {
							result.getResultBean().setResultType("failed");
							result.getResultBean().setErrorMessage("登录失败");
							ResponseUtil.write(response, result.toXml());
							return null;
						}
						isReg = false;
					} else {
						result.getResultBean().setResultType("failed");
						result.getResultBean().setErrorMessage("已超过试用期，登录失败。");
						ResponseUtil.write(response, result.toXml());
						return null;
					}
				}
			} else {
				if (register.canUsed()) {
					isReg = true;
					accountBase = proxy.checkLogon(userName, password);
				} else {
					if (register.checkTimeLimit()) {
						isReg = false;
						accountBase = proxy.checkLogon(userName, password);
					}
				}
			}
			// On the registered path every matched account gets an io log entry, but only accounts
			// with mobile use enabled get a session and the user XML.
			if (isReg) {
				if (accountBase != null) {
					log.debug("has dog has account ,need check userMobile");
					logUserIo.setFid(ioId);
					logUserIo.setInTime(new Date());
					logUserIo.setIp(request.getRemoteAddr());
					logUserIo.setAccount(accountBase.getAccount());
					logUserIo.setUserId(accountBase.getUserId());
					if (accountBase.getUseMobile()) {
						log.debug("check success");
						result.getResultBean().setResultType("success");
						// Later mobile requests can read the user id from the session under
						// phoneUserId.
						request.getSession(true).setAttribute("phoneUserId", accountBase.getUserId());
						String[] propertyNames = { "userId", "userName" };
						BeanWrapper beanWrapper = BeanWrapperUtil
								.buildBeanWrapper(propertyNames);
						Bean userBean = beanWrapper.getBean("user");
						userBean.setString("userId", accountBase.getUserId());
						userBean.setString("userName",
								HrCache.getInstance()
										.getUser(accountBase.getUserId())
										.getFname());
						// The reply carries a user element with userId and the user's full name
						// from HrCache.
						result.appendDynaBeanXml(JsonUtil.dynaBeanToXml(
								userBean, "user"));

						if (StringUtils.isNotEmpty(deviceToken)) {// apns
							logUserIo.setIoClient(4);
							// Drops the first and last characters, so "<a1b2>" becomes "a1b2".
							deviceToken = deviceToken
									.substring(1, deviceToken.length() - 1);
							MobileConstants.us.put(accountBase.getUserId(),
									deviceToken);
						}
						// Runs after the deviceToken check, so when both values are sent the io
						// client ends as 3.
						if(StringUtils.isNotEmpty(imei)){//Android
							logUserIo.setIoClient(3);
							MobileConstants.androidIMEI.put(accountBase.getUserId(), imei);
						}
					}else {
						log.debug("check false");
						result.getResultBean().setResultType("failed");
						result.getResultBean().setErrorMessage("当前用户未分配手机访问权限！");
					}
					// Written for accounts with and without mobile use enabled.
					logProxy.addLogUserIo(logUserIo);
				} else {
					log.debug("has dog no account ,false");
					result.getResultBean().setResultType("failed");
					result.getResultBean().setErrorMessage("登录验证失败");
				}
			} else {
				// The trial path checks the time limit again, so a trial that lapsed between the
				// two checks still answers 已超过试用期.
				if (register.checkTimeLimit()) {
					if (accountBase != null) {
						log.debug("no dog ,has account");
						logUserIo.setFid(ioId);
						logUserIo.setInTime(new Date());
						logUserIo.setIp(request.getRemoteAddr());
						logUserIo.setAccount(accountBase.getAccount());
						logUserIo.setUserId(accountBase.getUserId());
						// Unlike the registered path, useMobile is not checked here, so any
						// matched account succeeds.
						result.getResultBean().setResultType("success");
						request.getSession(true).setAttribute("phoneUserId", accountBase.getUserId());
						String[] propertyNames = { "userId", "userName" };
						BeanWrapper beanWrapper = BeanWrapperUtil
								.buildBeanWrapper(propertyNames);
						Bean userBean = beanWrapper.getBean("user");
						userBean.setString("userId", accountBase.getUserId());
						userBean.setString("userName",
								HrCache.getInstance()
										.getUser(accountBase.getUserId())
										.getFname());
						result.appendDynaBeanXml(JsonUtil.dynaBeanToXml(
								userBean, "user"));
						if (StringUtils.isNotEmpty(deviceToken)) {// apns
							logUserIo.setIoClient(4);
							deviceToken = deviceToken
									.substring(1, deviceToken.length() - 1);
							MobileConstants.us.put(accountBase.getUserId(),deviceToken);
						}
						if (StringUtils.isNotEmpty(imei)) {//Android
							logUserIo.setIoClient(3);
							MobileConstants.androidIMEI.put(
									accountBase.getUserId(), imei);
						}
						logProxy.addLogUserIo(logUserIo);
					} else {
						result.getResultBean().setResultType("failed");
						result.getResultBean().setErrorMessage("登录验证失败");
					}
				} else {
					log.debug("no dog ,no account,out test");
					result.getResultBean().setResultType("failed");
					result.getResultBean().setErrorMessage("已超过试用期，登录失败。");
				}
			}

		} catch (Exception e) {
			// Any exception, including a NullPointerException from a missing account or cache
			// entry, ends in a generic 登录失败 reply.
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("登录失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
		// Reached by every path that did not return early, failed verifications included.
		log.debug("用户：" + userName + "登录成功");
		ResponseUtil.write(response, result.toXml());
		return null;
	}

	
	/**
	 * 校验用户权限，通过时返回 null
	 */
	private String checkUserAuthor(String username) {
		
		
		// Returning null lets every user past the check in logon.
		return null;
	}
	

	
	/**
	 * Builds the desktop tiles for the userId request parameter, not the session user. The address
	 * book, work log and document tiles carry no count.
	 */
	public ActionForward selfWork(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		
		MobileResult result = new MobileResult();
		try {
			List<DeskIcoBean> icos = new ArrayList<DeskIcoBean>();
			LayoutWorkProxy lwproxy = new LayoutWorkProxy();	
			
			DeskIcoBean flowIco = new DeskIcoBean();
			flowIco.setFid("flowItem");
			flowIco.setTitle("流程工作");
			// Counts come from LayoutWorkProxy, which returns 0 when its own lookups fail, so one
			// failing source does not fail the whole reply.
			flowIco.setCount(lwproxy.getWorkflow(userId)+"");
			icos.add(flowIco);
			
			DeskIcoBean mailIco = new DeskIcoBean();
			mailIco.setFid("mailItem");
			mailIco.setTitle("个人邮件");
			mailIco.setCount(lwproxy.getMail(userId)+"");
			icos.add(mailIco);
			
			DeskIcoBean addressIco = new DeskIcoBean();
			addressIco.setFid("addressItem");
			addressIco.setTitle("通讯录");
			icos.add(addressIco);
			
			DeskIcoBean scheduleIco = new DeskIcoBean();
			scheduleIco.setFid("scheduleItem");
			scheduleIco.setTitle("日程");
			scheduleIco.setCount(lwproxy.getSchedule(userId)+"");
			icos.add(scheduleIco);
			
			DeskIcoBean ebbIco = new DeskIcoBean();
			ebbIco.setFid("ebbItem");
			ebbIco.setTitle("新闻公告");
			ebbIco.setCount(lwproxy.getEbb(userId)+"");
			icos.add(ebbIco);
			
			DeskIcoBean knowledgeIco = new DeskIcoBean();
			knowledgeIco.setFid("knowledgeItem");
			knowledgeIco.setTitle("知识库");
			knowledgeIco.setCount(lwproxy.getKnowledge(userId)+"");
			icos.add(knowledgeIco);
			
			DeskIcoBean searchIco = new DeskIcoBean();
			searchIco.setFid("logItem");
			searchIco.setTitle("工作日志");
			icos.add(searchIco);
			
			DeskIcoBean configIco = new DeskIcoBean();
			configIco.setFid("docItem");
			configIco.setTitle("收发文");
			icos.add(configIco);
			
			HrUserExt hruser = lwproxy.gethrUserExt(userId);			
			if (hruser == null) hruser = new HrUserExt(); // admin has no settings row
			DeskIcoBean signeName = new DeskIcoBean();
			signeName.setFid("signeItem");
			// The signature tile carries its text in title, and the head-image tile carries its
			// URL in img; neither has a count.
			signeName.setTitle(hruser.getSigningMessages());
			icos.add(signeName);
			
			DeskIcoBean headImageURL = new DeskIcoBean();
			headImageURL.setFid("headImageItem");
			headImageURL.setImg(hruser.getImageUrl());
			icos.add(headImageURL);
			result.getResultBean().setResultType("success");
			result.setDeskIcos(icos);
			ResponseUtil.write(response, result.toXml());
			return null;
		} catch (Exception e) {
			// Any exception discards all tiles and replies failed with 获取待办工作失败.
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("获取待办工作失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}
}
