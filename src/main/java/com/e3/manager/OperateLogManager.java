/*
 * Records user operation log entries. Each path builds a LogUserOperate with a random UUID id, the
 * current time, the description, the success flag and the type, then saves it through a new
 * LogProxy. The request and user-id overloads take the IP from the stored HTTP login session. The
 * mobile variant puts the mobile session's phone code in the ip field, and the five-argument
 * variant stores whatever string it receives there. Save failures are logged with their stack
 * trace and never reach the caller.
 */
package com.e3.manager;

import com.e3.E3Server;
import com.e3.model.manager.LogProxy;
import com.e3.orm.e3.LogUserOperate;
import com.e3.pubsub.MobileSession;
import com.e3.pubsub.UserSession;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;

import java.util.Date;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 操作日志管理
 * 
 * 
 */
public class OperateLogManager {
	private static final Log log = LogFactory.getLog(OperateLogManager.class);

	/**
	 * 插入登录请求操作日志
	 * @param request
	 * @param operateDes
	 * @param operateState
	 * @param ftype
	 */
	public static void addOperation(HttpServletRequest request,String operateDes,boolean operateState,int ftype){
		// Resolves the user from the request, then delegates so the IP comes from that user's
		// stored login session.
		String userId = RequestUtil.getUserId(request);
		addOperation(userId,operateDes,operateState,ftype);
		
	}
	
	/**
	 * 插入登录请求操作日志
	 * @param request
	 * @param operateDes
	 * @param operateState
	 * @param ftype
	 */
	public static void addManagerOperation(HttpServletRequest request,String operateDes,boolean operateState,int ftype){
		String userId = "admin";
		// Always logs as "admin" and goes through the five-argument overload, so "-" is stored in
		// the ip field and no session lookup is made.
		addOperation(userId,"-",operateDes,operateState,ftype);
		
	}
	
	/**
	 * 插入手机操作日志
	 * @param account
	 * @param operateDes
	 * @param operateState
	 * @param ftype
	 */
	public static void addMobileOperation(String account,String operateDes,boolean operateState,int ftype){
		// Looks the session up by account in the mobile session map; the phone code, not a network
		// address, fills the ip field.
		MobileSession mobileSession = E3Server.getInstance().getSessionManager().getMobileSession(account);
		LogUserOperate userOperate = new LogUserOperate();
		userOperate.setFid(UUID.randomUUID().toString());
		userOperate.setIp(mobileSession.getPhoneCode());
		userOperate.setOperateDes(operateDes);
		userOperate.setOperateState(operateState);
		userOperate.setOperateTime(new Date());
		userOperate.setUserId(mobileSession.getUserId());
		userOperate.setFtype(ftype);
		LogProxy proxy = new LogProxy();
		try {
			proxy.saveLogUserOperate(userOperate);
		} catch (Exception e) {
			log.error("保存用户操作时发生错误：");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}
	
	/**
	 * 插入正常操作请求数据
	 * @param userId
	 * @param operateDes
	 * @param operateState
	 * @param ftype
	 */
	public static void addOperation(String userId,String operateDes,boolean operateState,int ftype){
		//获取UserSession
		UserSession userSession = E3Server.getInstance().getSessionManager().getSession(userId);
		// The IP recorded is the one saved at login, not the address of the current request.
		LogUserOperate userOperate = new LogUserOperate();
		userOperate.setFid(UUID.randomUUID().toString());
		userOperate.setIp(userSession.getLogonIp());
		userOperate.setOperateDes(operateDes);
		userOperate.setOperateState(operateState);
		userOperate.setOperateTime(new Date());
		userOperate.setUserId(userId);
		userOperate.setFtype(ftype);
		LogProxy proxy = new LogProxy();
		try {
			proxy.saveLogUserOperate(userOperate);
		} catch (Exception e) {
			log.error("保存用户操作时发生错误：");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}
	
	/**
	 * 插入正常操作请求数据，携带requestId
	 * @param userId
	 * @param requestId
	 * @param operateDes
	 * @param operateState
	 * @param ftype
	 */
	public static void addOperation(String userId,String requestId,String operateDes,boolean operateState,int ftype){
		LogUserOperate userOperate = new LogUserOperate();
		userOperate.setFid(UUID.randomUUID().toString());
		// The requestId argument is written into the ip field as is.
		userOperate.setIp(requestId);
		userOperate.setOperateDes(operateDes);
		userOperate.setOperateState(operateState);
		userOperate.setOperateTime(new Date());
		userOperate.setUserId(userId);
		userOperate.setFtype(ftype);
		LogProxy proxy = new LogProxy();
		try {
			proxy.saveLogUserOperate(userOperate);
		} catch (Exception e) {
			log.error("保存用户操作时发生错误：");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}
}
