/*
 * Handles mobile login and a summary of pending items for the logged-in user. auth checks
 * credentials under the licensing rules given by Register and ServerConfig.REG_MODE. On success it
 * records a login entry through LogProxy, stores the user id in the session as phoneUserId, and
 * returns that id as server_nonce. push takes that server_nonce and counts five sources: unread
 * internal mail, notices, workflow tasks, today's schedule events and meetings not yet agreed.
 * Both methods write the JSON themselves and return null.
 */
package com.e3.mobile.mob;

import com.e3.E3Server;
import com.e3.config.ServerConfig;
import com.e3.mobile.MobileUtils;
import com.e3.mobile.inmail.MobInmailProxy;
import com.e3.model.ebb.EbbProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.logon.LogonProxy;
import com.e3.model.manager.LogProxy;
import com.e3.model.meet.MeetProxy;
import com.e3.model.schedule.ScheduleProxy;
import com.e3.model.workflow.WorkflowProxy;
import com.e3.orm.e3.AccountBase;
import com.e3.orm.e3.LogUserIo;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.Sort;
import com.e3.regist.Register;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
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

public class MobAction extends DispatchAction {

	// 初始化日志
	private static final Log log = LogFactory.getLog(MobAction.class);

	/**
	 * 手机登录
	 * 
	 */
	public ActionForward auth(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		MobileUtils.checkIsMobileRequest(request, response);
		// 读取args信息
		String account = request.getParameter("userid");
		String password = request.getParameter("password");
		// 初始化LogonProxy类
		LogonProxy proxy = new LogonProxy();
		// 初始化LogProxy类
		LogProxy logProxy = new LogProxy();
		// 生成流水ID
		LogUserIo logUserIo = new LogUserIo();
		// A random UUID becomes the id of the login record, which is saved only when login
		// succeeds.
		String ioId = UUID.randomUUID().toString();
		String message = "";
		try {
			// In e3 mode isReg records which check passed. In the other mode it stays true only
			// when register.canUsed() is true.
			boolean isReg = true;
			AccountBase accountBase = null;
			Register register = E3Server.getInstance().getRegister();
			// REG_MODE "e3", in any letter case, chooses from three outcomes: a checked register
			// allows full logon, a running trial allows trial logon, and anything else rejects
			// with the trial-expired message.
			if (StringUtils.equalsIgnoreCase(ServerConfig.REG_MODE, "e3")) {
					if (register.checked()) {
					accountBase = proxy.checkLogon(account, password);
					isReg = true;
				} else if (register.checkTimeLimit()) {
					accountBase = proxy.checkLogonByTrial(account, password);
					isReg = false;
					// On the trial path, a user whose HrCache state is false is rejected at once
					// with a plain failure message.
					if(!HrCache.getInstance().getUser(accountBase.getUserId()).getState())
					{
						message = MobileUtils.opFailed("auth", "登录验证失败");
						ResponseUtil.write(response, message);
						return null;
					}
				} else {
					message = MobileUtils.opFailed("auth", "已超过试用期，登录失败。");
					ResponseUtil.write(response, message);
					return null;
				}
			}else{
				// If the register cannot be used and the time limit has also passed, accountBase
				// stays null and isReg false. The second checkTimeLimit call below then answers
				// with the trial-expired message.
				if(!register.canUsed()){
					if (register.checkTimeLimit()) {
						isReg = false;
						accountBase = proxy.checkLogon(account, password);
					}
				}else{
					isReg = true;
					accountBase = proxy.checkLogon(account, password);
					log.debug("has dog ,need chech userMobile");
				}
				
			}
			if(isReg){
				if (accountBase != null) {
						log.debug("has dog has account ,need check userMobile");
						logUserIo.setFid(ioId);
						logUserIo.setInTime(new Date());
						logUserIo.setIp(request.getRemoteAddr());
						logUserIo.setAccount(accountBase.getAccount());
						logUserIo.setUserId(accountBase.getUserId());
						logUserIo.setIoClient(4);
					// Only the registered path also requires the account's mobile-access flag.
					// Without it, even correct credentials get the no-mobile-permission message.
					if(accountBase.getUseMobile()){
						log.debug("check success");
						message = MobileUtils
								.opSuccess(
										"auth",
										"",
										"body:[{server_nonce:\"" + accountBase.getUserId()
										+ "\"}]");
						// The session attribute is set only on a successful login, alongside
						// writing the login record.
						request.getSession(true).setAttribute("phoneUserId", accountBase.getUserId());
						
						logProxy.addLogUserIo(logUserIo);
					}else{
						log.debug("check false");
						message = MobileUtils.opFailed("auth", "当前用户未分配手机访问权限！");
					}
					
				} else {
					log.debug("has dog no account ,false");
					message = MobileUtils.opFailed("auth", "登录验证失败");
				}
			}else{
				// checkTimeLimit is asked again here. On this trial path a valid account logs in
				// without the mobile-access check.
				if (register.checkTimeLimit()) {
					if (accountBase != null) {
						log.debug("no dog ,has account");
						logUserIo.setFid(ioId);
						logUserIo.setInTime(new Date());
						logUserIo.setIp(request.getRemoteAddr());
						logUserIo.setAccount(accountBase.getAccount());
						logUserIo.setUserId(accountBase.getUserId());
						logUserIo.setIoClient(4);
						message = MobileUtils
								.opSuccess(
										"auth",
										"",
										"body:[{server_nonce:\"" + accountBase.getUserId()
										+ "\"}]");
						request.getSession(true).setAttribute("phoneUserId", accountBase.getUserId());
						logProxy.addLogUserIo(logUserIo);
					} else {
						message = MobileUtils.opFailed("auth", "登录验证失败!");
					}
				}else{
					log.debug("no dog ,no account,out test");
					message = MobileUtils
					.opFailed("auth", "已超过试用期，登录失败。");
				}
				
			}
		} catch (Exception e) {
			// Any exception from the register, logon or logging calls is reported as a generic
			// failure, and the stack trace goes to the error log.
			message = MobileUtils.opFailed("auth", "验证失败");
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.write(response, message);
			return null;
		}
		// Every path that did not return early writes its message here exactly once.
		ResponseUtil.write(response, message);
		return null;

	}

	/**
	 * 获取推送信息
	 * 
	 */
	public ActionForward push(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("server_nonce");
		MobileUtils.checkIsMobileRequest(request, response);
		MobileUtils.checkServerNonce(userId, response);
		// Each source becomes one entry whose total and new are both the size of the list fetched
		// for it. E.g. 3 unread mails give source int_mail, total 3, new 3.
		String[] propertyNames = { "source", "total", "new" };
		// 初始化BeanWrapper
		BeanWrapper beanWrapper = BeanWrapperUtil
				.buildBeanWrapper(propertyNames);
		List resultList = new ArrayList();
		// 初始化Bean
		Bean bean = null;
		// 比较的日期格式
		SimpleDateFormat comparedDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// 获取当前日期
		String todayDateStr = comparedDateFormat.format(new Date());
		// Counts are sent as strings, built by appending "" to the list size.
		String total = "0";
		try {
			// A fresh Bean is taken for each source, so each entity added to resultList is
			// separate.
			bean = beanWrapper.getBean("push");
			bean.setString("source", "int_mail");
			MobInmailProxy inmailProxy = new MobInmailProxy();
			total = inmailProxy.getInMailNotReadInVolver(userId, request).size()+"";
			bean.setString("total", total);
			bean.setString("new", total);
			resultList.add(bean.getEntity());

			bean = beanWrapper.getBean("push");
			bean.setString("source", "notice");
			// 初始化EbbProxy类
			EbbProxy ebbProxy = new EbbProxy();

			total = ebbProxy.findEbbs(userId).size() + "";
			bean.setString("total", total);
			bean.setString("new", total);
			resultList.add(bean.getEntity());

			bean = beanWrapper.getBean("push");
			bean.setString("source", "process");
			WorkflowProxy proxy = new WorkflowProxy();
			// 排序Sort
			Sort sort = new Sort(request);
			// Only the size of the task list is used, so this sort affects just how the proxy
			// fetches the tasks.
			sort.setSortName("recieveDate");
			sort.setSortType("desc");
			total = proxy.searchTaskWorkflow(userId, sort, -1, -1).size() + "";
			bean.setString("total", total);
			bean.setString("new", total);
			resultList.add(bean.getEntity());
			bean = beanWrapper.getBean("push");
			bean.setString("source", "event");
			ScheduleProxy scheduleProxy = new ScheduleProxy();
			// Passing today's yyyy-MM-dd date as both start and end limits the events to the
			// current day.
			total = scheduleProxy.getScheduleBaseList(userId, null, todayDateStr, todayDateStr, true).size() + "";
			bean.setString("total", total);
			bean.setString("new", total);
			resultList.add(bean.getEntity());
			bean = beanWrapper.getBean("push");
			bean.setString("source", "meeting");
			MeetProxy meetproxy =new MeetProxy();
			total = meetproxy.getMyNoAgreeMeetBase(userId, null, null, null).size() + "";
			bean.setString("total", total);
			bean.setString("new", total);
			resultList.add(bean.getEntity());
			// The inner catch covers only serialisation. A failure in any proxy call skips it and
			// reaches the outer catch, so no partial list is sent.
			try {
				String strBody = JsonUtil.listToJson(resultList, null, beanWrapper);
				ResponseUtil.write(response, MobileUtils.opSuccess("push", "",strBody));
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
				ResponseUtil.write(response, MobileUtils.opFailed("push", "推送信息异常"));
			}
		} catch (Exception e) {
			ResponseUtil.write(response, MobileUtils.opFailed("push", "推送信息异常"));
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}
}
