/*
 * Servlet filter that decides, for each request, whether to pass it on, forward it to logon.jsp
 * with an error, or answer it with a failure message. Paths under /mobile/ are checked against the
 * phoneUserId session attribute. The logon page and the root pass through, except that WAP
 * browsers are sent to wap.jsp. /l.s logs a user on from an encrypted link through sparkLogon,
 * checkRegedit and getAccount. All other requests go through needLogon, which returns a code from
 * 1 to 4, and toLogon acts on that code.
 */
package com.e3.controller;

import com.e3.E3Server;
import com.e3.config.ServerConfig;
import com.e3.manager.LogonManager;
import com.e3.manager.SessionManager;
import com.e3.mobile.MobileConstants;
import com.e3.mobile.MobileUtils;
import com.e3.mobile.bean.MobileResult;
import com.e3.model.hr.HrProxy;
import com.e3.model.manager.AccountProxy;
import com.e3.orm.e3.AccountBase;
import com.e3.orm.e3.HrUser;
import com.e3.regist.Register;
import com.e3.utils.DESCoder;
import com.e3.utils.ResponseUtil;
import com.honry.ConnectionManager;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * web的验证过滤器
 * 
 */
public class E3Author implements Filter {

	private static final String loginURI = "logon.jsp";

	private static final String logindo = "logon.do";

	private static final String editUploadImg = "imageuploadaction.jsp";

	/**
	 * Created lazily on the first doFilter call.
	 */
	private static Log log = null;

	/**
	 * Destroy method for this filter
	 * 
	 */
	public void destroy() {
	}

	/**
	 * Init method for this filter
	 * 
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	/**
	 * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
	 */
	public void doFilter(ServletRequest servletRequest,
			ServletResponse servletResponse, FilterChain chain)
			throws IOException, ServletException {
		if (log == null) {
			log = LogFactory.getLog(E3Author.class);
		}
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		// The encoding must be set before any getParameter call, because the container applies it
		// only to parameters it parses afterwards.
		request.setCharacterEncoding("UTF8");
		response.setCharacterEncoding("UTF8");
		if (request.getServletPath().startsWith("/mobile/")) { // the phone app logs on by mobile/account or mob's auth; its later calls carry that session and name only its user
			String phoneUserId = (String) request.getSession(true).getAttribute("phoneUserId");
			String op = request.getParameter("op");
			// Logon ops always pass. Any other call needs phoneUserId in the session, and its
			// userId and server_nonce parameters must each be absent or equal to phoneUserId.
			// Example: phoneUserId "u1" with userId=u2 is rejected, while a request with neither
			// parameter passes.
			if (request.getServletPath().equals("/mobile/account.do") && "logon".equals(op)
					|| request.getServletPath().equals("/mobile/mob.do") && "auth".equals(op)
					|| phoneUserId != null && StringUtils.defaultString(request.getParameter("userId"), phoneUserId).equals(phoneUserId)
							&& StringUtils.defaultString(request.getParameter("server_nonce"), phoneUserId).equals(phoneUserId)) {
				chain.doFilter(request, response);
			} else if (request.getServletPath().startsWith("/mobile/mob")) {
				ResponseUtil.write(response, MobileUtils.opFailed(MobileConstants.MOBILE_TYPE_AUTH, "验证失败"));
			} else {
				MobileResult result = new MobileResult();
				result.getResultBean().setResultType("failed");
				result.getResultBean().setErrorMessage("验证失败");
				ResponseUtil.write(response, result.toXml());
			}
			return;
		}

		String uri = request.getRequestURI();
		// encodeURL may add a session id to the URI, and the comparisons with "/" and "/l.s" below
		// use this encoded form.
		uri = response.encodeURL(uri);
		log.debug("current uri : " + uri);
		if (isPage(request, loginURI) || StringUtils.equals(uri, "/")) {
			if (isWapRequest(request, response)) {
				request.getRequestDispatcher("/wap.jsp").forward(request,
						response);
				return;
			}
			chain.doFilter(request, response);
			return;
		}

		// getSession(true) creates a session when none exists, so only the attribute can be null,
		// not the session.
		String userId = (String) request.getSession(true).getAttribute("userId");
		// 其他方式登录e3
		if (isPage(request, logindo) || uri.equals("/")) {
			// These logon ops on logon.do go ahead without a userId; for any other op, a missing
			// user is redirected to the root.
			if ("e3logon".equals(request.getParameter("op"))
					|| "e3logonAjax".equals(request.getParameter("op"))
					|| "T6Logon".equals(request.getParameter("op"))) {
				userId = (String) request.getSession(true).getAttribute(
						"userId");
			} else if (StringUtils.isBlank(userId)) {
				response.sendRedirect("/");
				return;
			}
		}
		// Any exception from the link logon is printed and the request is forwarded to logon.jsp
		// with an error instead of reaching the chain.
		if (StringUtils.equals(uri, "/l.s")) {
			try {
				sparkLogon(request,response);
			}catch(Exception e) {
				e.printStackTrace();
				request.setAttribute("error","此链接错误，请手工登录");
				request.getRequestDispatcher("/logon.jsp").forward(request,
						response);
			}
			return;
		}
		int logonType = needLogon(userId, uri, request);
		toLogon(userId, logonType, request, response, chain);

	}

	/**
	 * 1 passes the request on; 2 and 3 forward to logon.jsp with a timeout or logged-elsewhere
	 * message; 4 refreshes the user's active time and then passes. Any other code leaves the
	 * response untouched.
	 */
	private void toLogon(String userId, int logonType,
			HttpServletRequest request, HttpServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		switch (logonType) {
		case 1:
			chain.doFilter(request, response);
			break;
		case 2:
			request.setAttribute("error", "长时间未操作，需要重新登录");
			request.getRequestDispatcher("/logon.jsp").forward(request,
					response);
			break;
		case 3:
			request.setAttribute("error", "当前用户在其他地方被登录，会话被注销，请重新登录，并及时修改密码。");
			request.getRequestDispatcher("/logon.jsp").forward(request,
					response);
			break;
		case 4:
			// do update e3 server for user active time
			try {
				// If refreshing the active time throws, the request is forwarded to logon.jsp and
				// never reaches the chain.
				E3Server.getInstance().getSessionManager()
						.setUserActiveTime(request);
			} catch (Exception e) {
				e.printStackTrace();
				request.setAttribute("error", "当前用户发生异常错误，需要重新登录。");
				request.getRequestDispatcher("/logon.jsp").forward(request,
						response);
				break;
			}

			chain.doFilter(request, response);
			break;
		default:
			break;
		}

	}

	/**
	 * Matches a suffix of the servlet path that must include the leading slash: "/a/logon.do"
	 * matches "logon.do", but "/xlogon.do" does not.
	 */
	private boolean isPage(HttpServletRequest request, String page) {
		String path = request.getServletPath();
		return path != null && path.endsWith("/" + page);
	}

	private boolean isWapRequest(HttpServletRequest request,
			HttpServletResponse response) {
		// True when the Accept header contains VND.WAP.WML, ignoring case; a missing header gives
		// false.
		String httpAccept = request.getHeader("Accept");
		if (httpAccept != null) {
			httpAccept = httpAccept.toUpperCase();
			if (httpAccept.indexOf("VND.WAP.WML") != -1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Parameter a holds a Base64 DES-encrypted account link. checkRegedit must allow the logon; it
	 * forwards with an error when it does not. The account lookup then forwards either to logon.do
	 * with op sparkLogonForT6 or to logon.jsp.
	 */
	private void sparkLogon(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String path = request.getParameter("a");
		int logonType = 3;
		try {
			// If checkPath throws, logonType stays 3.
			logonType = checkPath(path);
		}catch(Exception e) {
			
		}
		switch (logonType) {
		case 1:
			request.setAttribute("error", "此链接已失效，请手工登录");
			request.getRequestDispatcher("/logon.jsp").forward(request,
					response);
			break;
		case 3:
			String account = null;
			if (checkRegedit(request, response)) {
				Register register = E3Server.getInstance().getRegister();
				account = getAccount(path);
				AccountProxy proxy = new AccountProxy();
				AccountBase accountBase = null;
				// When the register is not checked and REG_MODE is not t6, the trial lookup is
				// used. An account whose HR user state is false is then treated as not found.
				if (!register.checked()
						&& !StringUtils.equalsIgnoreCase(
								ServerConfig.REG_MODE, "t6")) {
					accountBase = proxy.getAccountByNameByTrial(account);
					if (accountBase != null) {
						HrProxy hrProxy = new HrProxy();
						HrUser hrUser = hrProxy.getUser(accountBase.getUserId());
						if (!hrUser.getState()) {
							accountBase = null;
						}
					}
				} else {
					accountBase = proxy.getAccountByName(account);
				}
				if (accountBase != null) {
					StringBuffer sb = new StringBuffer();
					sb.append("/logon.do?op=sparkLogonForT6&account=")
							.append(accountBase.getAccount()).append(
									"&userId=").append(
									accountBase.getUserId());
					request.setAttribute("sparkAccount", accountBase.getAccount());
					request.setAttribute("sparkUserId", accountBase.getUserId());
					request.getRequestDispatcher(sb.toString()).forward(
							request, response);
				} else {
					request.setAttribute("error", "用户名或密码错误，请检查");
					request.getRequestDispatcher("/logon.jsp").forward(request,
							response);
				}
			}
			break;
		default:
			break;
		}
		// Reached after every branch unless an exception escaped first, so the link is always
		// passed to hasLogonPath.
		LogonManager.getInstance().hasLogonPath(path);
	}

	/**
	 * In t6 mode, canUsed decides between the concurrency limit and the trial time limit; in e3
	 * mode, checked decides the same way. Any other REG_MODE returns false without forwarding, so
	 * sparkLogon writes no response.
	 */
	private boolean checkRegedit(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Register register = E3Server.getInstance().getRegister();
		boolean canContinue = false;
		if (StringUtils.equalsIgnoreCase(ServerConfig.REG_MODE, "t6")) {
			if (register.canUsed()) {
				if (!register.checkSparkLimit()) {
					// The error message reports the current number of open connections.
					int count = ConnectionManager.getInstance()
							.getAllConnection().size();
					request.setAttribute("error", "已达到" + count + "并发数，无法继续登录");
					request.getRequestDispatcher("/logon.jsp").forward(request,
							response);
				} else {
					canContinue = true;
				}
			} else {
				if (!register.checkTimeLimit()) {
					request.setAttribute("error", "已超过试用期，无法继续登录");
					request.getRequestDispatcher("/logon.jsp").forward(request,
							response);
				} else {
					canContinue = true;
				}
			}
		} else if (StringUtils.equalsIgnoreCase(ServerConfig.REG_MODE, "e3")) {
			if (register.checked()) {
				if (!register.checkSparkLimit()) {
					int count = ConnectionManager.getInstance()
							.getAllConnection().size();
					request.setAttribute("error", "已达到" + count + "并发数，无法继续登录");
					request.getRequestDispatcher("/logon.jsp").forward(request,
							response);
				} else {
					canContinue = true;
				}
			} else {
				if (!register.checkTimeLimit()) {
					request.setAttribute("error", "超过试用期，无法继续登录");
					request.getRequestDispatcher("/logon.jsp").forward(request,
							response);
				} else {
					canContinue = true;
				}
			}
		}
		return canContinue;

	}

	/**
	 * Returns 3, which sparkLogon handles by resolving the account from the link.
	 */
	private int checkPath(String path) throws Exception {
		return 3;
	}



	/**
	 * Base64-decodes the link and DES-decrypts it with the LogonManager key, then keeps the text
	 * before the first ";". Example: "alice;123" gives "alice", and text with no ";" is returned
	 * whole. A null value throws, which doFilter turns into a logon.jsp forward.
	 */
	private String getAccount(String val) throws Exception {
		byte[] key = LogonManager.getInstance().getDesKey();

		byte[] descode = DESCoder.decrypt(Base64.decodeBase64(val.getBytes()),
				key);
		String result = new String(descode);
		return StringUtils.substringBefore(result, ";");
	}

	private int needLogon(String userId, String uri, HttpServletRequest request) {
		int r = 4;
		// logon.do, the root and the image upload page always get 1.
		if (isPage(request, logindo)
				|| uri.equals("/")
				|| isPage(request, editUploadImg)) { // 登录或上传图片
			r = 1;
		} else if (StringUtils.isBlank(userId) && !isPage(request, logindo)
				&& !uri.equals("/")) { // 用户未登录
			r = 2;
		} else {
			SessionManager sessionManager = E3Server.getInstance()
					.getSessionManager();
			// No server-side session for the user gives 2.
			if (sessionManager.hasSession(userId)) { 
				// Another session for the same user gives 3.
				if (sessionManager.hasOtherSession(userId, request)
						&& !isPage(request, logindo) && !uri.equals("/")) { 
					r = 3;
				} else if (sessionManager.getSession(userId).isNeedProtected()
						&& !StringUtils.equalsIgnoreCase("getCurAttention",
								request.getParameter("op"))) {
					try {
						sessionManager.deleteUserSession(userId, 2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					r = 2;
				} else {
					r = 4;
				}
			} else {
				r = 2;
			}
		}
		return r;
	}
}
