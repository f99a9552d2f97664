/*
 * Handles logon, session upkeep and log browsing for a Struts DispatchAction, where each public
 * method is one dispatch target. Password logons check credentials through LogonProxy, build a
 * UserSession, register it with the SessionManager and store a LogUserIo record through LogProxy.
 * The ajax targets write text or a JSONP wrapper, and the others forward to mapping names such as
 * logonSuccess, firstlogon or logonFailed. The later targets find the user through the HTTP
 * session that the logon registered: firstLogon clears the stored first-logon flag, lockScreen,
 * keepalive and reLogon drive the screen lock, and logout removes the session. The remaining
 * methods page, label and prune the operation and visit logs.
 */
package com.e3.model.logon;

import com.e3.E3Server;
import com.e3.config.ServerConfig;
import com.e3.json.JsonResult;
import com.e3.json.html.FormValue;
import com.e3.manager.OperateLogManager;
import com.e3.manager.SessionManager;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrProxy;
import com.e3.model.manager.AccountProxy;
import com.e3.model.manager.LogProxy;
import com.e3.model.userset.LayoutSetProxy;
import com.e3.model.userset.UserSetProxy;
import com.e3.orm.e3.AccountBase;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.HrUserCRM;
import com.e3.orm.e3.HrUserExt;
import com.e3.orm.e3.HrUserT6;
import com.e3.orm.e3.LayoutBase;
import com.e3.orm.e3.LogUserIo;
import com.e3.orm.e3.LogUserOperate;
import com.e3.orm.e3.T6Param;
import com.e3.orm.e3.WfAuthorize;
import com.e3.pubsub.Menu;
import com.e3.pubsub.PaginationInfo;
import com.e3.pubsub.Sort;
import com.e3.pubsub.UserSession;
import com.e3.regist.Register;
import com.e3.utils.EncodeUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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

import org.apache.commons.codec.binary.Base64;

/**
 * 用户登录Action 
 *
 */
public class LogonAction extends DispatchAction {

	/**
	 * Commons-logging logger; most catch blocks send stack traces to it through
	 * LogUtil.getErrorStream rather than rethrowing.
	 */
	private static final Log log = LogFactory.getLog(LogonAction.class);

	// ajax方式登录
	public ActionForward e3logonAjax(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// All inputs come from plain request parameters, so any of them may be null; a null isWap
		// or logonModel simply reads as false.
		String account = request.getParameter("account");
		String password = request.getParameter("password");
		String isWap = request.getParameter("isWap");
		String logonModel = request.getParameter("logonModel");
		String jsonpcallback = request.getParameter("jsonpcallback");
		// 只保留回调函数名中允许的字符，防止脚本注入
		if (jsonpcallback != null) {
			// Only word characters, dollar signs and dots are kept, so a value such as alert(1)//
			// becomes alert1.
			jsonpcallback = jsonpcallback.replaceAll("[^\\w$.]", "");
		}
		// When true, every reply is written as callback({"info":"..."}); otherwise the bare
		// message or forward name is written as plain text.
		boolean lm = StringUtils.equals(logonModel, "true");
		String returnUrl = "error";
		boolean userState = false;
		LogonProxy proxy = new LogonProxy();
		LogProxy logProxy = new LogProxy();
		LogUserIo logUserIo = new LogUserIo();
		returnUrl = "logonSuccess";
		try {
			AccountBase accountBase = null;
			// In the e3 registration mode a registered install checks credentials normally, while
			// an unregistered one allows trial logons only until checkTimeLimit fails; other modes
			// always use checkLogon.
			if (StringUtils.equalsIgnoreCase(
					ServerConfig.REG_MODE.toLowerCase(), "e3")) {
				Register register = E3Server.getInstance().getRegister();
				if (register.checked()) {
					accountBase = proxy.checkLogon(account, password);
				} else {
					// An expired trial stops here with no LogUserIo record written.
					if (!register.checkTimeLimit()) {
						if (lm) {
							ResponseUtil.write(response, jsonpcallback + "({\"info\":\"已超过试用期，登录失败。\"})");
							return null;
						}
						ResponseUtil.write(response, "已超过试用期，登录失败。");
						return null;
					} else {
						accountBase = proxy.checkLogonByTrial(account, password);
						// 管理员不根据HR人员状态来注册人员
						if (!StringUtils.equals(account, "admin")) {
							try {
								// A null accountBase or a user missing from HrCache throws inside
								// this try, so both end as userState false and the logon is
								// rejected like a wrong password.
								userState = HrCache.getInstance().getUser(accountBase.getUserId()).getState();
							} catch (Exception e) {
								userState = false;
							}
							if (!userState) {
								accountBase = null;
							}
						}
					}
				}
			} else {
				accountBase = proxy.checkLogon(account, password);
			}
			// A non-null AccountBase is the only signal of valid credentials; everything below
			// builds the session that the later targets rely on.
			if (accountBase != null) {
				SessionManager sessionManager = E3Server.getInstance().getSessionManager();
				// The same random id is stored on the session and used as the LogUserIo key, which
				// ties the login record to this session.
				String ioId = UUID.randomUUID().toString();
				UserSession userSession = new UserSession();
				userSession.setLogonIp(request.getRemoteAddr());
				userSession.setLogonTime(new Date());
				userSession.setSession(request.getSession());
				userSession.setLastAction(new Date().getTime());
				userSession.setAliveTime(userSession.getLastAction());
				userSession.setAccount(account);
				// 若以WAP登录则记录当前标识，
				userSession.setIsWap(StringUtils.equalsIgnoreCase(isWap, "true"));
				userSession.setUserId(accountBase.getUserId());
				userSession.setIoId(ioId);
				// 设置用户 id
				request.getSession(true).setAttribute("userId", accountBase.getUserId());
				logUserIo.setFid(ioId);
				logUserIo.setInTime(new Date());
				logUserIo.setIp(request.getRemoteAddr());
				logUserIo.setAccount(accountBase.getAccount());
				logUserIo.setUserId(accountBase.getUserId());
				logUserIo.setIoClient(1);
				// addHttpUserSession returning false refuses the logon; out reason 3 is the value
				// recorded for every such refusal in this class.
				if (!sessionManager.addHttpUserSession(userSession, request)) {
					if (lm) {
						ResponseUtil.write(response, jsonpcallback + "({\"info\":\"用户登录数量已超过注册数量，登录失败。\"})");
					} else {
						ResponseUtil.write(response, "用户登录数量已超过注册数量，登录失败。");
					}
					logUserIo.setOutTime(new Date());
					logUserIo.setOutReason(3);
					logUserIo.setIoState(false);
				} else {
					HrUserExt hrUserExt = new HrUserExt();
					UserSetProxy userSetProxy = new UserSetProxy();
					// The admin user id skips the extension lookup and keeps the logonSuccess
					// result set before the try.
					if (!StringUtils.equals(accountBase.getUserId(), "admin")) {
						try {
							hrUserExt = userSetProxy.getHrUserExtById(accountBase.getUserId());
							// No extension row, or one whose isfirst flag is set, sends the client
							// to firstlogon; firstLogon or firstLogonAjax then creates or updates
							// the row.
							if (hrUserExt == null) {
								// hrUserExt不为空的时候才能有isfirst的值
								returnUrl = "firstlogon";
							} else {
								// 是否首次登录或者是重新登录
								if (hrUserExt.isIsfirst()) {
									returnUrl = "firstlogon";
								} else {
									returnUrl = "logonSuccess";
								}
							}
						} catch (Exception e) {
							// A failed lookup leaves returnUrl at its earlier value, so the user
							// still gets in.
							e.printStackTrace(LogUtil.getErrorStream(log));
							// 不执行出错处理，保证正常登录。
						}
					}
					logUserIo.setIoState(true);
					// The written value is the name of the next page, for example
					// callback({"info":"firstlogon"}), and the client navigates with it.
					if (lm) {
						ResponseUtil.write(response, jsonpcallback + "({\"info\":\"" + returnUrl + "\"})");
					} else {
						ResponseUtil.write(response, returnUrl);
					}
				}
			} else {
				// Bad credentials get their own random id because no session exists; out reason 4
				// marks this case, and the IP comes from getRemortIP rather than getRemoteAddr.
				logUserIo.setFid(UUID.randomUUID().toString());
				logUserIo.setInTime(new Date());
				logUserIo.setIp(getRemortIP(request));
				logUserIo.setAccount(account);
				logUserIo.setIoClient(1);
				logUserIo.setOutTime(new Date());
				logUserIo.setOutReason(4);
				logUserIo.setIoState(false);

				if (lm) {
					ResponseUtil.write(response, jsonpcallback + "({\"info\":\"用户名或密码错误，请重新登录。\"})");
				} else {
					ResponseUtil.write(response, "用户名或密码错误，请重新登录。");
				}
			}
			// This is reached for both the refused and the accepted session as well as for bad
			// credentials; an exception thrown earlier skips it, so no login record is stored.
			logProxy.addLogUserIo(logUserIo);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			if (lm) {
				ResponseUtil.write(response, jsonpcallback + "({\"info\":\"登录发生错误，请重新登录。\"})");
			} else {
				ResponseUtil.write(response, "用登录发生错误，请重新登录。");
			}
		}
		return null;
	}

	/**
	 * 获取客户端IP
	 */
	public String getRemortIP(HttpServletRequest request) {
		// When the x-forwarded-for header is present its raw value is returned, which after
		// several proxies can be a comma-separated list of addresses.
		if (request.getHeader("x-forwarded-for") == null) {
			return request.getRemoteAddr();
		}
		return request.getHeader("x-forwarded-for");
	}

	// 使用服务器第三方验证方式进行登录
	public ActionForward sparkLogonForT6(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		// set by E3Author from a checked logon link (/l.s); a request of its own carries none
		String account = (String) request.getAttribute("sparkAccount");
		String userId = (String) request.getAttribute("sparkUserId");
		// Without a user id from the request attributes no session is built, and the request is
		// sent to the logon page with an error.
		if (userId == null) {
			request.setAttribute("error", "此链接错误，请手工登录");
			return mapping.findForward("logonFailed");
		}
		log.debug("acocunt : " + account);
		log.debug("password : " + userId);
		// The LogUserIo built in this method only collects state fields and is never passed to
		// LogProxy here.
		LogUserIo logUserIo = new LogUserIo();
		SessionManager sessionManager = E3Server.getInstance().getSessionManager();
		UserSession userSession = new UserSession();
		userSession.setLogonIp(request.getRemoteAddr());
		userSession.setLogonTime(new Date());
		userSession.setSession(request.getSession());
		userSession.setLastAction(new Date().getTime());
		userSession.setAliveTime(userSession.getLastAction());
		userSession.setAccount(account);
		userSession.setIsWap(false);
		userSession.setUserId(userId);
		userSession.setIoId(UUID.randomUUID().toString());

		// 设置用户Id
		request.getSession(true).setAttribute("userId", userId);
		try {
			// The refused branch mirrors e3logon, but the forward name is chosen here and the
			// error text is shown on the failure page.
			if (!sessionManager.addHttpUserSession(userSession, request)) {
				logUserIo.setOutTime(new Date());
				logUserIo.setOutReason(3);
				logUserIo.setIoState(false);
				request.setAttribute("error", "用户登录数量已超过注册数量，登录失败。");
				returnUrl = "logonFailed";
			} else {
				// The menu tree is read back from the session that was just registered, so this
				// call must follow addHttpUserSession.
				List<Menu> rootMenus = E3Server.getInstance().getSessionManager().getSession(
						request.getSession()).getUserConfig().getMenu().getChildrenMenu();
				HrUserExt hrUserExt = new HrUserExt();
				UserSetProxy userSetProxy = new UserSetProxy();
				HrUserT6 hrUserT6 = new HrUserT6();
				HrProxy hrproxy = new HrProxy();
				// The T6 binding is looked up only when getT6Param returns a list; otherwise the
				// page receives a null hrUserT6.
				List<T6Param> t6Param = userSetProxy.getT6Param();
				if (t6Param != null) {
					hrUserT6 = hrproxy.getHrUserT6ById(userId);
				} else {
					hrUserT6 = null;
				}
				// The hrUserExt passed to the page is a fresh empty object, because this path does
				// not look up the stored extension.
				request.setAttribute("hrUserExt", hrUserExt);
				request.setAttribute("hrUserT6", hrUserT6);
				request.setAttribute("rootMenus", rootMenus);
				logUserIo.setIoState(true);
				returnUrl = "logonSuccess";
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			request.setAttribute("error", "密码验证发生错误");
			returnUrl = "logonFailed";
		}
		return mapping.findForward(returnUrl);
	}

	// 登录后的ajax判断处理
	public ActionForward firstLogonAjax(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		try {
			// A request with no registered session makes getSession return null, the chained call
			// throws, and the outer catch forwards to logonFailed.
			List<Menu> rootMenus = E3Server.getInstance().getSessionManager().getSession(
					request.getSession()).getUserConfig().getMenu().getChildrenMenu();
			// A user with no top-level menus is refused because the main page would have nothing
			// to show.
			if (rootMenus.size() == 0) {
				// 页面显示的错误信息
				request.setAttribute("error", "登录发生错误，请联系管理员分配权限。");
				// 跳转的页面
				returnUrl = "logonFailed";
				return mapping.findForward(returnUrl);
			}
			HrUserExt hrUserExt = new HrUserExt();
			String userId = E3Server.getInstance().getSessionManager().getSession(
					request.getSession()).getUserId();
			UserSetProxy userSetProxy = new UserSetProxy();
			try {
				hrUserExt = userSetProxy.getHrUserExtById(userId);
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
				// 不执行出错处理，保证正常登录。
			}

			// A missing extension row is created here with isfirst false, so the next logon goes
			// straight to logonSuccess; an existing row is saved back unchanged.
			if (hrUserExt == null) {
				hrUserExt = new HrUserExt();
				hrUserExt.setFid(UUID.randomUUID().toString());
				hrUserExt.setUserId(userId);
				hrUserExt.setIsfirst(false);
			}

			userSetProxy.saveHrUserExt(hrUserExt);
			HrUserT6 hrUserT6 = new HrUserT6();
			HrProxy hrproxy = new HrProxy();
			try {
				// Any failure in the T6 lookup is treated as no binding.
				hrUserT6 = hrproxy.getHrUserT6ById(userId);
			} catch (Exception e) {
				hrUserT6 = null;
			}

			// 判断该登陆用户是否有被授权,如果有则需要进入系统就提示
			WfAuthorize authorize = null;
			UserSetProxy proxy = new UserSetProxy();
			// Looks up the most recent workflow authorization for this user so that the main page
			// can show it on entry.
			authorize = proxy.getLatestWfAuthorize(userId, null, 0, false);
			if (authorize != null) {
				// The record's userId field is overwritten with the display name of the authorized
				// user for the page; a user missing from HrCache throws, and the request ends at
				// logonFailed.
				authorize.setUserId(HrCache.getInstance().getUser(authorize.getAuthorizedUserId()).getFname());
			}
			request.setAttribute("authorize", authorize);
			request.setAttribute("hrUserT6", hrUserT6);
			request.setAttribute("hrUserExt", hrUserExt);
			request.setAttribute("rootMenus", rootMenus);
			returnUrl = "logonSuccess";
		} catch (Exception e) {
			// 页面显示的错误信息
			request.setAttribute("error", "登录发生错误，请重新登录。");
			// 跳转的页面
			returnUrl = "logonFailed";
		}
		return mapping.findForward(returnUrl);
	}

	// T6用户登录
	public ActionForward T6Logon(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "logonFailed";
		// The i parameter is Base64 text of the form account|milliseconds, produced by the T6 side
		// when it links into this server.
		String i = request.getParameter("i");
		if (StringUtils.isBlank(i)) {
			request.setAttribute("error", "T6用户登陆参数丢失。");
			return mapping.findForward(returnUrl);
		}
		String param = null;
		String[] params = null;
		String t6Account = null;
		long minute = 0;
		try {
			// Base64.decodeBase64 skips characters outside the Base64 alphabet, and the bytes are
			// turned into text with the platform default charset.
			param = new String(Base64.decodeBase64(i));
			// StringUtils.split treats adjacent separators as one, so a|b|c is rejected for having
			// three parts and an account containing | cannot pass.
			params = StringUtils.split(param, "|");
			if ((params == null) || (params.length != 2)) {
				throw new Exception();
			}
			t6Account = params[0];
			// A non-numeric time part throws NumberFormatException, which is reported as a
			// parameter error.
			long logonTime = Long.parseLong(params[1]);
			long currTime = new Date().getTime();
			long timeDifference = currTime - logonTime;
			// Integer division truncates; for example 359999 ms gives 359999 / 1000 / 60 = 5
			// minutes, which still passes the check below, while 360000 ms gives 6 and is
			// rejected.
			minute = timeDifference / 1000 / 60;
		} catch (Exception e) {
			request.setAttribute("error", "T6用户登陆参数错误。");
			return mapping.findForward(returnUrl);
		}

		// Math.abs also rejects timestamps more than five whole minutes in the future, which
		// covers clock drift in either direction.
		if (Math.abs(minute) > 5) {
			request.setAttribute("error", "T6用户登陆超时。");
		} else {
			HrProxy hrProxy = new HrProxy();
			try {
				HrUserT6 hrUserT6 = null;
				hrUserT6 = hrProxy.getHrUserT6ByAccount(t6Account);
				if (hrUserT6 != null) {
					// The handler either returns a forward name or throws after setting an error
					// attribute; the catch below keeps that attribute and forwards to logonFailed.
					returnUrl = t6LoginHandler(hrUserT6, request, response);
				} else {
					request.setAttribute("error", "未发现与该T6用户关联的账户,请手动登陆。");
				}
			} catch (Exception e) {
				returnUrl = "logonFailed";
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
		}
		return mapping.findForward(returnUrl);
	}

	// T6用户登录处理方法
	private String t6LoginHandler(HrUserT6 hrUserT6, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String returnUrl = "logonFailed";
		AccountProxy accountProxy = new AccountProxy();
		LogProxy logProxy = new LogProxy();
		LogUserIo logUserIo = new LogUserIo();
		AccountBase currAccountBase = null;
		// 发现人员
		HrUser hrUser = HrCache.getInstance().getUser(hrUserT6.getUserId());
		if (hrUser == null) {
			request.setAttribute("error", "未发现与该T6用户关联的人员。");
			throw new Exception("未发现与该T6用户关联的人员。");
		} else {
			List<AccountBase> accountBases = null;
			try {
				// 发现账号
				accountBases = accountProxy.getAccountByUserId(hrUser.getFid());
				// When a user has several accounts, the first one returned is used for the session
				// and the log.
				if (!accountBases.isEmpty()) {
					currAccountBase = accountBases.get(0);
				}
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
				request.setAttribute("error", "未发现与该T6用户关联的账号。");
				throw e;
			}

			// An empty account list goes to the else branch, which records a failed logon with out
			// reason 4 and throws.
			if ((accountBases != null) && (accountBases.size() > 0)) {
				SessionManager sessionManager = E3Server.getInstance().getSessionManager();
				String ioId = UUID.randomUUID().toString();
				UserSession userSession = new UserSession();
				userSession.setLogonIp(request.getRemoteAddr());
				userSession.setLogonTime(new Date());
				userSession.setSession(request.getSession());
				userSession.setLastAction(new Date().getTime());
				userSession.setAliveTime(userSession.getLastAction());
				userSession.setAccount(currAccountBase.getAccount());
				userSession.setIsWap(false);
				userSession.setUserId(hrUser.getFid());
				userSession.setIoId(ioId);

				// sesssion设置用户Id
				request.getSession(true).setAttribute("userId", hrUser.getFid());
				logUserIo.setFid(ioId);
				logUserIo.setInTime(new Date());
				logUserIo.setIp(request.getRemoteAddr());
				logUserIo.setAccount(currAccountBase.getAccount());
				logUserIo.setUserId(currAccountBase.getUserId());
				logUserIo.setIoClient(1);

				// Registration failures are rethrown with their own message; a plain false result
				// is handled as a refused logon below.
				boolean isAdd = false;
				try {
					isAdd = sessionManager.addHttpUserSession(userSession, request);
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
					request.setAttribute("error", "无法创建会话，T6用户登录失败。");
					throw e;
				}

				// A refused session writes a failed operation entry but does not store the
				// LogUserIo record, and the method returns logonFailed.
				if (!isAdd) {
					logUserIo.setOutTime(new Date());
					logUserIo.setOutReason(3);
					logUserIo.setIoState(false);
					OperateLogManager.addOperation(currAccountBase.getUserId(), request.getRemoteAddr(),
							"通过T6账号登录平台", false, 1);
					request.setAttribute("error", "登陆失败，可能是授权用户数达到最大限制");
				} else {
					List<Menu> rootMenus = E3Server.getInstance().getSessionManager().getSession(
							request.getSession()).getUserConfig().getMenu().getChildrenMenu();
					HrUserExt hrUserExt = new HrUserExt();
					UserSetProxy userSetProxy = new UserSetProxy();
					returnUrl = "logonSuccess";
					// For non-admin users a missing extension row is created and saved at once
					// with isfirst false, so firstlogon is chosen only when a stored row has
					// isfirst set.
					if (!hrUser.getFid().equals("admin")) {
						try {
							// 判断是否为第一次登陆
							hrUserExt = userSetProxy.getHrUserExtById(hrUser.getFid());
							if (hrUserExt == null) {
								hrUserExt = new HrUserExt();
								hrUserExt.setFid(UUID.randomUUID().toString());
								hrUserExt.setUserId(hrUser.getFid());
								hrUserExt.setIsfirst(false);
								userSetProxy.saveHrUserExt(hrUserExt);
							}
						} catch (Exception e) {
							e.printStackTrace(LogUtil.getErrorStream(log));
							request.setAttribute("error", "查询关联信息错误，T6用户登录失败。");
							throw e;
						}

						if (hrUserExt == null) {
							returnUrl = "firstlogon";
						} else if (hrUserExt.isIsfirst()) {
							returnUrl = "firstlogon";
						} else {
							returnUrl = "logonSuccess";
						}
					}

					HrUserCRM hrUserCRM = null;
					// 这里获取CRM内容信息
					try {
						// Each lookup and write from here on is rethrown on failure after an error
						// attribute is set, so the logon ends at logonFailed even though the
						// session is already registered.
						hrUserCRM = userSetProxy.getHrUserCRMByUserId(hrUser.getFid());
					} catch (Exception e) {
						e.printStackTrace(LogUtil.getErrorStream(log));
						request.setAttribute("error", "查询菜单信息错误，T6用户登录失败。");
						throw e;
					}
					if (hrUserCRM != null) {
						FormValue formValue = new FormValue();
						formValue.addValue("crmFid", hrUserCRM.getFid());
						formValue.addValue("crmURL", hrUserCRM.getCrmURL());
						formValue.addValue("crmUserId", hrUserCRM.getCrmUserId());
						// The CRM password is kept Base64-encoded, is decoded through EncodeUtil
						// and goes into the JSON string placed on the request for the page.
						formValue.addValue("crmPwd", EncodeUtil.decodeBase64(hrUserCRM.getCrmPwd()));
						JsonResult jsResult = new JsonResult();
						jsResult.setFormValue(formValue);
						request.setAttribute("hrUserCRM", jsResult.toJsonString());
					} else {
						request.setAttribute("hrUserCRM", null);
					}

					request.setAttribute("hrUserExt", hrUserExt);
					request.setAttribute("hrUserT6", hrUserT6);
					request.setAttribute("rootMenus", rootMenus);
					logUserIo.setIoState(true);

					// The login record is stored only on this successful path; a failure here also
					// turns the logon into an error.
					try {
						logProxy.addLogUserIo(logUserIo);
					} catch (Exception e) {
						e.printStackTrace(LogUtil.getErrorStream(log));
						request.setAttribute("error", "登陆日志写入错误，T6用户登录失败。");
						throw e;
					}

					// 添加登录操作日志
					OperateLogManager.addOperation(currAccountBase.getUserId(),
							"通过T6账号登录平台", true, 1);
				}
			} else {
				// Uses the T6 record's own account id in the message and log, because no platform
				// account exists to name.
				String msg = "未发现与" + hrUserT6.getAcct_userid() + "人员关联的账号";
				request.setAttribute("error", msg);
				logUserIo.setFid(UUID.randomUUID().toString());
				logUserIo.setInTime(new Date());
				logUserIo.setIp(request.getRemoteAddr());
				logUserIo.setAccount(hrUserT6.getAcct_userid());
				logUserIo.setIoClient(1);
				logUserIo.setOutTime(new Date());
				logUserIo.setOutReason(4);
				logUserIo.setIoState(false);

				try {
					logProxy.addLogUserIo(logUserIo);
				} catch (Exception e) {
					request.setAttribute("error", "无法创建会话，T6用户登录失败。");
				}
				throw new Exception(msg);
			}
		}

		// Reached only after a session was registered, with logonSuccess, firstlogon or
		// logonFailed for a refused session.
		return returnUrl;
	}

	// 用户登录
	public ActionForward e3logon(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// A form-post logon with no trial or registration checks; results are forwarded to pages
		// instead of being written as text.
		String account = request.getParameter("account");
		String password = request.getParameter("password");
		String isWap = request.getParameter("isWap");
		String returnUrl = "error";
		LogonProxy proxy = new LogonProxy();
		LogProxy logProxy = new LogProxy();
		LogUserIo logUserIo = new LogUserIo();
		returnUrl = "logonSuccess";
		try {
			// A null result means wrong credentials; exceptions from the proxy go to the outer
			// catch, which forwards to logonFailed without a log record.
			AccountBase accountBase = proxy.checkLogon(account, password);
			if (accountBase != null) {
				SessionManager sessionManager = E3Server.getInstance().getSessionManager();
				String ioId = UUID.randomUUID().toString();
				UserSession userSession = new UserSession();
				userSession.setLogonIp(request.getRemoteAddr());
				userSession.setLogonTime(new Date());
				userSession.setSession(request.getSession());
				userSession.setLastAction(new Date().getTime());
				userSession.setAliveTime(userSession.getLastAction());
				userSession.setAccount(account);
				// 若以WAP登录则记录当前标识，主要是标识需要显示wap应用
				userSession.setIsWap(StringUtils.equalsIgnoreCase(isWap, "true"));
				userSession.setUserId(accountBase.getUserId());
				userSession.setIoId(ioId);
				// 设置用户ID
				request.getSession(true).setAttribute("userId", accountBase.getUserId());

				logUserIo.setFid(ioId);
				logUserIo.setInTime(new Date());
				logUserIo.setIp(request.getRemoteAddr());
				logUserIo.setAccount(accountBase.getAccount());
				logUserIo.setUserId(accountBase.getUserId());
				logUserIo.setIoClient(1);

				// A refused session still reaches addLogUserIo below, so both outcomes are
				// recorded.
				if (!sessionManager.addHttpUserSession(userSession, request)) {
					returnUrl = "logonFailed";
					request.setAttribute("error", "用户登录数量已超过注册数量，登录失败。");
					logUserIo.setOutTime(new Date());
					logUserIo.setOutReason(3);
					logUserIo.setIoState(false);
				} else {
					List<Menu> rootMenus = E3Server.getInstance().getSessionManager().getSession(
							request.getSession()).getUserConfig().getMenu().getChildrenMenu();
					HrUserExt hrUserExt = new HrUserExt();
					UserSetProxy userSetProxy = new UserSetProxy();
					// Compares the user id with admin, case-sensitively, to skip the first-logon
					// lookup; a failed lookup keeps logonSuccess.
					if (!accountBase.getUserId().equals("admin")) {
						try {
							hrUserExt = userSetProxy.getHrUserExtById(accountBase.getUserId());
							if (hrUserExt == null) {
								// hrUserExt不为空的时候才能有isfirst的值
								returnUrl = "firstlogon";
							} else {
								// 是否首次登录或者是重新登录
								if (hrUserExt.isIsfirst()) {
									returnUrl = "firstlogon";
								} else {
									returnUrl = "logonSuccess";
								}
							}

						} catch (Exception e) {
							e.printStackTrace(LogUtil.getErrorStream(log));
						}
					}
					HrUserT6 hrUserT6 = new HrUserT6();
					HrProxy hrproxy = new HrProxy();
					// 判断是否启用了T6,若启用了,然后再去判断是否已经设置过T6用户
					List<T6Param> t6Param = userSetProxy.getT6Param();
					// Exceptions from either T6 call are not caught here, so they skip the log
					// write and forward to logonFailed even after the session was added.
					if (t6Param != null) {
						hrUserT6 = hrproxy.getHrUserT6ById(accountBase.getUserId());
					}
					request.setAttribute("hrUserExt", hrUserExt);
					request.setAttribute("hrUserT6", hrUserT6);
					request.setAttribute("rootMenus", rootMenus);
					logUserIo.setIoState(true);
				}
			} else {
				logUserIo.setFid(UUID.randomUUID().toString());
				logUserIo.setInTime(new Date());
				logUserIo.setIp(request.getRemoteAddr());
				logUserIo.setAccount(account);
				logUserIo.setIoClient(1);
				logUserIo.setOutTime(new Date());
				logUserIo.setOutReason(4);
				logUserIo.setIoState(false);
				request.setAttribute("error", "用户名或密码错误，请重新登录");
				returnUrl = "logonFailed";
			}
			logProxy.addLogUserIo(logUserIo);
		} catch (Exception e) {
			// Any unexpected failure ends at logonFailed with a generic message.
			e.printStackTrace(LogUtil.getErrorStream(log));
			request.setAttribute("error", "登录发生错误，请重新登录。");
			returnUrl = "logonFailed";
		}
		return mapping.findForward(returnUrl);

	}

	// 登录后的判断处理
	public ActionForward firstLogon(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		returnUrl = "logonSuccess";
		try {
			// Needs the session registered by a logon target, since both the menu tree and the
			// user id are read from it.
			List<Menu> rootMenus = E3Server.getInstance().getSessionManager().getSession(
					request.getSession()).getUserConfig().getMenu().getChildrenMenu();
			HrUserExt hrUserExt = new HrUserExt();
			String userId = E3Server.getInstance().getSessionManager().getSession(
					request.getSession()).getUserId();
			UserSetProxy userSetProxy = new UserSetProxy();
			try {
				hrUserExt = userSetProxy.getHrUserExtById(userId);
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
				// 不执行出错处理，保证正常登录。
			}
			// A failed lookup leaves the empty object made above, so null and a row without fid
			// both lead to a new record.
			if (hrUserExt == null) {
				hrUserExt = new HrUserExt();
			}
			// A null fid is the sign that no stored row exists yet, so an id and the owner are
			// assigned before saving.
			if (hrUserExt.getFid() == null) {
				// hrUserExt.getFid()为空证明这是第一次添加
				hrUserExt.setFid(UUID.randomUUID().toString());
				hrUserExt.setUserId(userId);
				hrUserExt.setIsfirst(false);
			} else {
				// 否则我们只更新isfirst字段
				hrUserExt.setIsfirst(false);
			}

			// After this save the stored flag is false, so e3logon and e3logonAjax send the user
			// to logonSuccess from then on.
			userSetProxy.saveHrUserExt(hrUserExt);
			request.setAttribute("hrUserExt", hrUserExt);
			request.setAttribute("rootMenus", rootMenus);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			request.setAttribute("error", "登录发生错误，请重新登录。");
			returnUrl = "logonFailed";
		}
		return mapping.findForward(returnUrl);
	}

	// 重新登录
	public ActionForward reLogon(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The account comes from the current session rather than the request, so unlocking the
		// screen needs only the password.
		String account = E3Server.getInstance().getSessionManager().getSession(
				request.getSession()).getAccount();
		String password = request.getParameter("password");
		boolean userState = false;
		LogonProxy proxy = new LogonProxy();
		try {
			AccountBase accountBase = null;
			// Repeats the e3logonAjax registration and trial checks, but compares the admin
			// account case-insensitively.
			if (StringUtils.equalsIgnoreCase(ServerConfig.REG_MODE, "e3")) {
				Register register = E3Server.getInstance().getRegister();
				if (register.checked()) {
					accountBase = proxy.checkLogon(account, password);
				} else {
					if (!register.checkTimeLimit()) {
						ResponseUtil.write(response, "已超过试用期，登录失败。");
						return null;
					} else {
						accountBase = proxy.checkLogonByTrial(account, password);
						// 管理员不根据HR人员状态来注册人员
						if (!StringUtils.equalsIgnoreCase(account, "admin")) {
							try {
								userState = HrCache.getInstance().getUser(accountBase.getUserId()).getState();
							} catch (Exception e) {
								userState = false;
							}
							if (!userState) {
								accountBase = null;
							}
						}
					}
				}
			} else {
				accountBase = proxy.checkLogon(account, password);
			}

			// A successful unlock writes an operation entry with type 1 and refreshes the user's
			// activity time after the success reply.
			if (accountBase != null) {
				OperateLogManager.addOperation(accountBase.getUserId(),
						"解除屏幕锁定，重新登录", true, 1);
				ResponseUtil.writeSuccess(response);
				// 重新登录后刷新用户活动时间
				E3Server.getInstance().getSessionManager().setUserActiveTime(request);
			} else {
				// A failed unlock is logged against the request, because no verified account is
				// available.
				OperateLogManager.addOperation(request, "解除屏幕锁定，重新登录", false, 1);
				ResponseUtil.writeFailed(response);
			}
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	// 在线检测
	public ActionForward keepalive(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Clients poll this target; it updates the alive time that the SessionManager keeps for
		// the session.
		UserSession session = E3Server.getInstance().getSessionManager().getSession(
				request.getSession());
		if (session == null) {
			// 如果查询不到session，说明可能被踢掉了
			ResponseUtil.writeFailed(response);
			return null;
		}
		// Both the session alive time and the server-side activity time are refreshed, and a
		// failure of the latter is only logged.
		session.setAliveTime(new Date().getTime());
		// 更新服务器踢人时间
		try {
			E3Server.getInstance().getSessionManager().setUserActiveTime(request);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		// Success tells the client that the screen is locked; failed covers both an unlocked
		// session and a missing one.
		if (session.isNeedProtected()) {
			ResponseUtil.writeSuccess(response);
		} else {
			ResponseUtil.writeFailed(response);
		}
		return null;
	}

	// 屏幕锁定
	public ActionForward lockScreen(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserSession session = E3Server.getInstance().getSessionManager().getSession(
				request.getSession());
		// Only sets the lock flag; keepalive then reports it, and reLogon with the right password
		// is how the client unlocks.
		session.setNeedProtected(true);
		ResponseUtil.writeSuccess(response);
		return null;
	}

	public ActionForward waplogon(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		return null;
	}

	// 显示用户操作日志
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ActionForward showHandLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		// Called first so that the persisted list parameters are set on the request before the
		// ___-prefixed values are read.
		RequestUtil.findPresistParam(request);
		String searchName = StringUtils.trimToEmpty(request.getParameter("___searchName"));
		String isExport = request.getParameter("___isExpand");
		String startTime = request.getParameter("___startTime");
		String endTime = request.getParameter("___endTime");
		String handType = request.getParameter("___handType");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		String page = request.getParameter("page");
		List resultList = new ArrayList();
		LogProxy logProxy = new LogProxy();
		// Without a sortName the list defaults to the newest operations first.
		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			sortName = "operateTime";
			sortType = "desc";
			sort.setSortName("operateTime");
			sort.setSortType("desc");
		}

		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			// Pages are fixed at 20 rows, so page 3 starts at row (3 - 1) * 20 = 40; a non-numeric
			// page throws here, outside the try.
			startRow = (Integer.parseInt(page) - 1) * 20;
		}

		try {
			int resultCount = logProxy.getAllHandLogCount(searchName, startTime, endTime, handType);
			PaginationInfo paginationInfo = new PaginationInfo(request, resultCount, page);
			// Sorting by userName loads every matching row through getAllHandLog, which takes no
			// start row or sort arguments.
			if (StringUtils.equals(sortName, "userName")) {
				resultList = logProxy.getAllHandLog(searchName, startTime, endTime, handType);
			} else {
				resultList = logProxy.getHandLog(startRow, sortName, sortType, searchName,
						startTime, endTime, handType);
			}
			// Each row is changed for display: userId becomes the person's name and fid becomes
			// the operation type label.
			for (Object anResultList : resultList) {
				LogUserOperate logUserIo = (LogUserOperate) anResultList;
				// A user id missing from HrCache throws here, and the method then forwards to
				// error.
				logUserIo.setUserId(StringUtils.equals(logUserIo.getUserId(), "admin") ? "admin" : HrCache.getInstance().getUser(logUserIo.getUserId()).getFname());
				logUserIo.setFid(handType(logUserIo.getFtype()));
			}
			request.setAttribute("userLogs", resultList);
			returnUrl = "handLog";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	/**
	 * Maps stored operation type codes to display labels; null gives an empty string and any code
	 * outside 1 to 38 gives the other label.
	 */
	private String handType(Integer ftype) {
		String type = "";
		if (ftype == null) {
			return type;
		} else {
			switch (ftype) {
				case 1:
					type = "登录";
					break;
				case 2:
					type = "组织人员";
					break;
				case 3:
					type = "账号";
					break;
				case 4:
					type = "公告";
					break;
				case 5:
					type = "新闻";
					break;
				case 6:
					type = "问卷";
					break;
				case 7:
					type = "内部邮件";
					break;
				case 8:
					type = "会议";
					break;
				case 9:
					type = "内部通讯录";
					break;
				case 10:
					type = "个人通讯录";
					break;
				case 11:
					type = "知识库";
					break;
				case 12:
					type = "客户管理";
					break;
				case 13:
					type = "外部邮件";
					break;
				case 14:
					type = "日程安排";
					break;
				case 15:
					type = "员工360";
					break;
				case 16:
					type = "周计划";
					break;
				case 17:
					type = "流程设定";
					break;
				case 18:
					type = "流程表单";
					break;
				case 19:
					type = "工作流";
					break;
				case 20:
					type = "沟通协作";
					break;
				case 21:
					type = "个人设置";
					break;
				case 22:
					type = "制度管理";
					break;
				case 23:
					type = "智能提示";
					break;
				case 24:
					type = "工作提醒";
					break;
				case 25:
					type = "T6凭证";
					break;
				case 26:
					type = "流水设置";
					break;
				case 27:
					type = "查询统计";
					break;
				case 28:
					type = "枚举项";
					break;
				case 29:
					// Codes 17 and 29 share the same label, so both show as one type in the list.
					type = "流程设定";
					break;
				case 30:
					type = "高级表单";
					break;
				case 31:
					type = "日志";
					break;
				case 32:
					type = "工作日志";
					break;
				case 33:
					type = "K3凭证";
					break;
				case 34:
					type = "档案";
					break;
				case 35:
					type = "任务";
					break;
				case 36:
					type = "计划";
					break;

				case 37:
					type = "证照";
					break;
				case 38:
					type = "公文";
					break;
				default:
					type = "其他";
					break;
			}
		}
		return type;
	}

	// 显示用户访问日志
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public ActionForward showVisitLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		RequestUtil.findPresistParam(request);
		String isExport = request.getParameter("___isExport");
		String searchName = StringUtils.trimToEmpty(request.getParameter("___searchName"));
		String startTime = request.getParameter("___startTime");
		String endTime = request.getParameter("___endTime");
		String page = request.getParameter("page");
		String sortName = request.getParameter("sortName");
		String sortType = request.getParameter("sortType");
		List resultList;
		Sort sort = new Sort(request);
		if (StringUtils.isNotBlank(sortName)) {
			sort.setSortName(sortName);
			sort.setSortType(sortType);
		} else {
			// Visit logs default to the latest logon time first and use the same 20-row paging as
			// showHandLog.
			sortName = "inTime";
			sortType = "desc";
			sort.setSortName("inTime");
			sort.setSortType("desc");
		}

		int startRow = 0;
		if (StringUtils.isNotBlank(page)) {
			startRow = (Integer.parseInt(page) - 1) * 20;
		}
		LogProxy logProxy = new LogProxy();
		try {
			// The count and the page query take the same filters, so PaginationInfo and the
			// returned rows stay consistent.
			int resultCount = logProxy.searchVisitLogCount(searchName, startTime, endTime);
			PaginationInfo paginationInfo = new PaginationInfo(request, resultCount, page);
			resultList = logProxy.searchVisitLog(searchName, startTime, endTime, startRow,
					sortName, sortType);
			for (Object aResultList : resultList) {
				LogUserIo logUserIo = (LogUserIo) aResultList;
				logUserIo.setUserId(StringUtils.equals(logUserIo.getUserId(), "admin") ? "admin" : HrCache.getInstance().getUser(logUserIo.getUserId()).getFname());
			}

			// The time filters are echoed back so that the page can refill its search fields.
			request.setAttribute("startTime", startTime);
			request.setAttribute("endTime", endTime);
			request.setAttribute("userLogs", resultList);
			returnUrl = "visitLog";
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return mapping.findForward(returnUrl);
	}

	// 显示用户访问历史日志信息
	public ActionForward showVisitHistoryLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";

		// Forwards to the history page without loading any data; that page fetches its own
		// content.
		returnUrl = "showVisitHistoryLog";
		return mapping.findForward(returnUrl);

	}

	// 显示用户操作历史日志信息
	public ActionForward showOperateHistoryLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";

		// Same pattern as showVisitHistoryLog, for the operation history page.
		returnUrl = "showOperateHistoryLog";
		return mapping.findForward(returnUrl);

	}

	// 加载主页
	public ActionForward index(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String returnUrl = "error";
		String userid = E3Server.getInstance().getSessionManager().getSession(
				request.getSession()).getUserId();
		request.setAttribute("userid", userid);
		LayoutSetProxy layoutSetProxy = new LayoutSetProxy();
		String userLastSavedIndexHtml = "";
		String hasSelfIndex = "0";
		try {
			// hasSelfIndex becomes 1 only when the user has a saved layout with non-empty portal
			// XML; otherwise the default index is used.
			LayoutBase layoutBase = layoutSetProxy.getLayoutBase(userid);
			if (layoutBase != null) {
				userLastSavedIndexHtml = layoutBase.getPortalXml();
				if (StringUtils.isNotEmpty(userLastSavedIndexHtml)) {
					hasSelfIndex = "1";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		request.setAttribute("hasSelfIndex", hasSelfIndex);
		request.setAttribute("userLastSavedIndexHtml", userLastSavedIndexHtml);
		returnUrl = "index";
		return mapping.findForward(returnUrl);
	}

	// 注销返回登录页面
	public ActionForward logout(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			// Removes the user from the SessionManager by user id; a request with no registered
			// session throws here and the error is only logged.
			String userid = E3Server.getInstance().getSessionManager().getSession(
					request.getSession()).getUserId();
			E3Server.getInstance().getSessionManager().deleteUserSession(userid, 0);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		// logonFailed serves as the route back to the logon page, so logout always ends there.
		return mapping.findForward("logonFailed");
    }

    // 删除访问日志信息
	public ActionForward delteVisitLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 获取参数
		String delSelect = request.getParameter("delSelect");
		String returnUrl = "error";
		int day = 0;
		// keep30, keep90 and keepHY move the cut-off back 30, 90 and 540 days; any other value
		// leaves 0, so the cut-off is today.
		if (StringUtils.equals(delSelect, "keep30")) { // 一个月
			day = -30;
		} else if (StringUtils.equals(delSelect, "keep90")) { // 三个月
			day = -90;
		} else if (StringUtils.equals(delSelect, "keepHY")) {
			day = -540;
		}
		// 计算日期
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		// The deletion range starts at this fixed value and ends at the computed cut-off.
		String startTime = "2012-01-01";
		// 结束日期
		String endTime = "";
		Date currTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, day);
		// The cut-off is today's date shifted by day and formatted yyyy-MM-dd; with keep90 it is
		// the date 90 days back.
		endTime = fmt.format(calendar.getTime());
		// 调用方法
		LogProxy proxy = new LogProxy();
		try {
			// Type 31 in the operation entries below is the code that handType shows with the log
			// label.
			proxy.deleteVisitLog(startTime, endTime);
			// 刪除日志操作
			OperateLogManager.addOperation(request, "删除用户登录日志", true, 31);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			// 刪除日志失败
			OperateLogManager.addOperation(request, "删除用户登录日志", false, 31);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}

		return null;
	}

	// 删除操作日志信息
	public ActionForward delteHandLog(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// 获取参数
		String delSelect = request.getParameter("delSelect");
		String returnUrl = "error";
		int day = 0;
		// Uses the same retention choices and date range as delteVisitLog, applied to the
		// operation log.
		if (StringUtils.equals(delSelect, "keep30")) { // 一个月
			day = -30;
		} else if (StringUtils.equals(delSelect, "keep90")) { // 三个月
			day = -90;
		} else if (StringUtils.equals(delSelect, "keepHY")) {
			day = -540;
		}
		// 计算日期
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		String startTime = "2012-01-01";
		// 结束日期
		String endTime = "";
		Date currTime = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, day);
		endTime = fmt.format(calendar.getTime());
		// 调用方法
		LogProxy proxy = new LogProxy();
		try {
			// Success and failure each write an operation entry before the reply, so clearing this
			// log is itself recorded as an operation.
			proxy.deleteHandLog(startTime, endTime);
			// 刪除日志操作
			OperateLogManager.addOperation(request, "删除用户操作日志", true, 31);
			ResponseUtil.writeSuccess(response);
		} catch (Exception e) {
			// 刪除日志失败
			OperateLogManager.addOperation(request, "删除用户操作日志", false, 31);
			e.printStackTrace(LogUtil.getErrorStream(log));
			ResponseUtil.writeFailed(response);
		}

		return null;
	}
}
