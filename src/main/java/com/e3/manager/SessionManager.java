/*
 * Keeps the in-memory registry of logged-in users. HTTP sessions are keyed by user id and mobile
 * sessions by account. Adding an HTTP session first passes the licence check in Register, then
 * attaches a UserConfig with the browser detected from the user-agent. Other code finds the
 * current user through the "userId" attribute of the servlet session, which
 * getSession(HttpSession) maps back to the registry. A SessionMonitor is handed this instance and
 * runs every 60 seconds on a single-thread scheduler started by the constructor.
 */
package com.e3.manager;

import com.e3.E3Server;
import com.e3.httpbrowser.Http360Browser;
import com.e3.httpbrowser.HttpBrowser;
import com.e3.httpbrowser.HttpIe10Browser;
import com.e3.httpbrowser.HttpIe11Browser;
import com.e3.httpbrowser.HttpIe7Browser;
import com.e3.httpbrowser.HttpIe8Browser;
import com.e3.httpbrowser.HttpIe9Browser;
import com.e3.httpbrowser.HttpWebKitBrowser;
import com.e3.manager.monitor.SessionMonitor;
import com.e3.model.hr.HrCache;
import com.e3.model.manager.LogProxy;
import com.e3.model.manager.UserConfigProxy;
import com.e3.pubsub.MobileSession;
import com.e3.pubsub.UserConfig;
import com.e3.pubsub.UserSession;
import com.e3.regist.Register;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Session管理类（HTTP连接时）
 * 
 */
public class SessionManager {
	private static final Log log = LogFactory.getLog(SessionManager.class);

	// session队列
	private final Map<String, UserSession> sessionMap = new ConcurrentHashMap<String, UserSession>();
	
	//手机session队列（使用用户账号）
	private final Map<String, MobileSession> mobSessionMap = new HashMap<String, MobileSession>();
	// session监控
	private final SessionMonitor sessionMonitor = new SessionMonitor(this);
	// 线程容器
	private static ScheduledExecutorService excutor;

	/**
	 * Starts the monitor at once and then every 60 seconds after each run ends. The executor field
	 * is static, so it refers to the most recently constructed instance's scheduler.
	 */
	public SessionManager() {
		excutor = new ScheduledThreadPoolExecutor(1);
		excutor.scheduleWithFixedDelay(sessionMonitor, 0, 60,
				TimeUnit.SECONDS);
	}
	
	/**
	 * 添加手机session用户
	 * @param mobileSession
	 * @throws Exception 
	 */
	public void addMobileUserSession(MobileSession mobileSession) throws Exception {
		UserConfigProxy configProxy = new UserConfigProxy();
		UserConfig userConfig = new UserConfig();
		// The freshly created UserConfig is replaced by the stored one for this user; the mobile
		// session always gets a plain HttpBrowser.
		userConfig = configProxy.getUserConfig(mobileSession.getUserId());
		userConfig.setBrowser(new HttpBrowser());
		mobileSession.setUserConfig(userConfig);
		// Keyed by account, so a second login with the same account replaces the earlier mobile
		// session.
		mobSessionMap.put(mobileSession.getAccount(), mobileSession);
	}

	/**
	 * 添加http登录用户session缓存到缓存
	 * 
	 * @param userSession
	 * @param request
	 * @throws Exception
	 */
	public boolean addHttpUserSession(UserSession userSession, HttpServletRequest request) throws Exception {
		Register register = E3Server.getInstance().getRegister();
		// When the licence is usable, the session-count limit applies; otherwise the time limit
		// does. Either failing returns false before anything is stored.
		if(register.canUsed()){
			if(!register.checkSessionsLimit()){
				return false;
			}
		}else{
			if(!register.checkTimeLimit()){
				return false;
			}
		}
		HttpBrowser browser = checkHttpBrowser(request);
		UserConfig userConfig = new UserConfig();
		// The "admin" id, matched ignoring case, gets topic 1 and the root menu instead of a
		// stored configuration.
		if(StringUtils.equalsIgnoreCase(userSession.getUserId(), "admin")){
			userConfig.setTopic(1);
			userConfig.setMenu(E3Server.getInstance().getMenuManager().getRootMenu());
		}else{
			UserConfigProxy configProxy = new UserConfigProxy();
			userConfig = configProxy.getUserConfig(userSession.getUserId());
		}
		userConfig.setBrowser(browser);
		userSession.setUserConfig(userConfig);
		// Keyed by user id, so a new login by the same user replaces the previous session entry.
		sessionMap.put(userSession.getUserId(), userSession);
		return true;
	}
	
	/**
	 * Matches user-agent substrings in order and returns on the first hit, defaulting to
	 * HttpIe8Browser. A null header matches nothing, because commons-lang containsIgnoreCase
	 * returns false for null. For example, "MSIE 9.0; Trident/5.0; 360SE" gives Http360Browser
	 * with the ie9plus stylesheet.
	 */
	public static HttpBrowser checkHttpBrowser(HttpServletRequest request) {
		HttpBrowser browser = new HttpIe8Browser();
		String userAgent = request.getHeader("user-agent");
		log.debug("userAgent : " + userAgent);
		// 判断浏览器IE7
		if(StringUtils.containsIgnoreCase(userAgent, "MSIE 7.0")){
			if(StringUtils.containsIgnoreCase(userAgent, "360SE") || StringUtils.containsIgnoreCase(userAgent, "360EE")){
				browser = new Http360Browser();
				browser.addCssPath("images/skin/default/default_ie7.css");
			}else{
				browser = new HttpIe7Browser();
			}
			return browser;
		}
		// 判断浏览器IE8
		if(StringUtils.containsIgnoreCase(userAgent, "MSIE 8.0")){
			if(StringUtils.containsIgnoreCase(userAgent, "360SE") || StringUtils.containsIgnoreCase(userAgent, "360EE")){
				browser = new Http360Browser();
				browser.addCssPath("images/skin/default/default_ie8.css");
			}else{
				browser = new HttpIe8Browser();
			}
			return browser;
		}
		// 判断浏览器IE9
		if(StringUtils.containsIgnoreCase(userAgent, "MSIE 9.0")){
			if(StringUtils.containsIgnoreCase(userAgent, "360SE") || StringUtils.containsIgnoreCase(userAgent, "360EE")){
				browser = new Http360Browser();
				browser.addCssPath("images/skin/default/default_ie9plus.css");
			}else{
				browser = new HttpIe9Browser();
			}
			return browser;
		}
		// 判断浏览器IE10
		if(StringUtils.containsIgnoreCase(userAgent, "MSIE 10.0")){
			if(StringUtils.containsIgnoreCase(userAgent, "360SE") || StringUtils.containsIgnoreCase(userAgent, "360EE")){
				browser = new Http360Browser();
				browser.addCssPath("images/skin/default/default_ie9plus.css");
			}else{
				browser = new HttpIe10Browser();
			}
			return browser;
		}
		// 判断浏览器IE11
		if(StringUtils.containsIgnoreCase(userAgent, "Trident/7.0")){
			browser = new HttpIe11Browser();
			return browser;
		}
		// All four tokens are required, so a Chrome user-agent without "360EE" falls through to
		// the IE8 default.
		if (StringUtils.containsIgnoreCase(userAgent, "Chrome") && 
				StringUtils.containsIgnoreCase(userAgent, "Safari") && 
				StringUtils.containsIgnoreCase(userAgent, "360EE") && 
				StringUtils.containsIgnoreCase(userAgent, "WEBKIT")) {
			browser = new HttpWebKitBrowser();
			browser.addCssPath("images/skin/default/default_webkit.css");
			return browser;
		}
		return browser;
	}

	/**
	 * 删除HTTP登录用户
	 * 
	 * @param userId
	 * @param outReason
	 *            登出原因
	 * @throws Exception
	 */
	public void deleteUserSession(String userId, int outReason) throws Exception {
		// Writes a logout record first, then removes the user from the map, then clears the
		// servlet attribute. Each step runs even if the one before it failed.
		log.debug("准备从数据库中删除用户session:" + HrCache.getInstance().getUser(userId));
		UserSession userSession = getSession(userId);
		// Failures while writing the logout record are ignored so that the cache removal below
		// still happens.
		try {
			LogProxy logProxy = new LogProxy();
			logProxy.logout(userSession.getIoId(), outReason);
		} catch (Exception e) {
		}
		log.debug("准备从缓存中删除用户");
		if (userId != null) {
			sessionMap.remove(userId);
		}
		// Removing the attribute means getSession(HttpSession) no longer finds this user from that
		// servlet session.
		try {
			userSession.getSession().removeAttribute("userId");
			log.debug("用户删除成功");
		} catch (Exception e) {
		}
		userSession = null;
	}

	/**
	 * 该用户有无其他登录
	 * 
	 * @param userId
	 * @return
	 */
	public boolean hasOtherSession(String userId, HttpServletRequest request) {
		UserSession userSession = getSession(userId);
		if (userSession == null) {
			return false;
		}
		return !request.getRemoteAddr().equals(userSession.getLogonIp());
	}

	/**
	 * 队列里是否存在该Session
	 * 
	 * @param userId
	 * @return
	 */
	public boolean hasSession(String userId) {
		return userId != null && sessionMap.containsKey(userId);
	}

	/**
	 * Http获取UserSession
	 * 
	 * @param userId
	 * @return
	 */
	public UserSession getSession(String userId) {
		return userId == null ? null : sessionMap.get(userId);
	}
	
	/**
	 * 手机获取UserSession
	 * 
	 * @param account
	 * @return
	 */
	public MobileSession getMobileSession(String account) {
		// Reads from the plain HashMap used for mobile sessions; an unknown account gives null.
		return mobSessionMap.get(account);
	}

	/**
	 * Http获取UserSession
	 * 
	 * @param session
	 * @return
	 */
	public UserSession getSession(HttpSession session) {
		// If the attribute is missing, getSession(String) is given a null key and returns null.
		String userId = (String) session.getAttribute("userId");
		return getSession(userId);
	}

	/**
	 * 设置账户活动时间
	 * 
	 * @param request
	 * @throws Exception
	 */
	public void setUserActiveTime(HttpServletRequest request) throws Exception {
		// Requires the "userId" attribute on the servlet session; a user that is missing from the
		// map raises an exception.
		String userId = request.getSession().getAttribute("userId").toString();
		String op = request.getParameter("op");
		UserSession session = sessionMap.get(userId);
		if (session == null) {
			throw new Exception("未找到"+HrCache.getInstance().getUser(userId).getFname()+"的session.");
		}
		
		log.debug("uri:"+request.getRequestURI());
		
		log.debug("op : " + op);
		// A keepalive only refreshes the alive time. An op equal to getCurAttention, ignoring
		// case, updates nothing. Any other op, including a null one, counts as user activity.
		if (StringUtils.contains(op, "keepalive")) {
			session.setAliveTime(new Date().getTime());
			log.debug(session.getUserName() + "用户的自动存活联系：" + new Date());
		} else if (!StringUtils.equalsIgnoreCase(op, "getCurAttention")) {
			log.debug(session.getUserName() + "用户的动作联系：" + new Date());
			session.setNeedProtected(false);
			session.setLastAction(new Date().getTime());
		}
	}

	public int getOnlineCount() {
		return sessionMap.size();
	}
	
	/**
	 * Returns the live views of the concurrent map, so later logins and logouts show through them.
	 */
	public Collection<UserSession> getAllSession(){
		return sessionMap.values();
	}
	
	public Collection<String> getAllSessionIds(){
		return sessionMap.keySet();
	}
	
	/**
	 * Stops the scheduler held in the static field, so the monitor stops running.
	 */
	public static void shutDown() {
		excutor.shutdown();
	}
}
