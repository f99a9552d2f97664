package com.e3.pubsub;

import com.e3.model.hr.HrCache;
import com.e3.orm.e3.HrUser;

import java.util.Date;

import javax.servlet.http.HttpSession;

/**
 * The logon of one user through the web (kept by SessionManager under the user id).
 */
public class UserSession {

	private String userId;

	private String account;

	private String logonIp;

	private Date logonTime;

	private HttpSession session;

	/** time (ms) of the last user action */
	private long lastAction;

	/** time (ms) of the last sign of life (actions and keepalive polls) */
	private long aliveTime;

	private boolean isWap;

	/** id of the LogUserIo row of this logon */
	private String ioId;

	/** the screen is locked */
	private boolean needProtected;

	private UserConfig userConfig;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** The user's name (from HrCache); "" if unknown. */
	public String getUserName() {
		HrUser user = HrCache.getInstance().getUser(userId);
		return user == null ? "" : user.getFname();
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getLogonIp() {
		return logonIp;
	}

	public void setLogonIp(String logonIp) {
		this.logonIp = logonIp;
	}

	public void setLogonTime(Date logonTime) {
		this.logonTime = logonTime;
	}

	public HttpSession getSession() {
		return session;
	}

	public void setSession(HttpSession session) {
		this.session = session;
	}

	public long getLastAction() {
		return lastAction;
	}

	public void setLastAction(long lastAction) {
		this.lastAction = lastAction;
	}

	public long getAliveTime() {
		return aliveTime;
	}

	public void setAliveTime(long aliveTime) {
		this.aliveTime = aliveTime;
	}

	public void setIsWap(boolean isWap) {
		this.isWap = isWap;
	}

	public String getIoId() {
		return ioId;
	}

	public void setIoId(String ioId) {
		this.ioId = ioId;
	}

	public boolean isNeedProtected() {
		return needProtected;
	}

	public void setNeedProtected(boolean needProtected) {
		this.needProtected = needProtected;
	}

	public UserConfig getUserConfig() {
		return userConfig;
	}

	public void setUserConfig(UserConfig userConfig) {
		this.userConfig = userConfig;
	}
}
