/*
 * Reads servlet request and session data: copies parameters with a ___ prefix into request
 * attributes and finds the current user id or HrUser from the session.
 */
package com.e3.utils;

import com.e3.E3Server;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.HrUser;
import com.e3.pubsub.UserSession;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class RequestUtil {

	/**
	 * 作用是把以___开头的请求参数设置为request的属性
	 * 它接受的是一个http请求的request对象作为参数,其实就是jsp或servlet中的request对象
	 * @param request
	 */
	public static void findPresistParam(javax.servlet.http.HttpServletRequest request){
		// Only names that begin with ___ qualify, and each attribute keeps the full name, prefix
		// included: parameter ___page=2 becomes attribute ___page with value 2. A repeated
		// parameter yields only its first value.
		Enumeration<String> parameterNames = request.getParameterNames();   
		List<String> red=new ArrayList<String>();
		while (parameterNames.hasMoreElements()) {
			String parameterName =  parameterNames.nextElement();//参数名	
			if(StringUtils.contains(parameterName, "___")){
				if(StringUtils.indexOf(parameterName, "___")==0){ 
					String key=StringUtils.substringAfter(parameterName, "___");//得到以___以后的字符串
					String returnValue=request.getParameter(parameterName);//利用request获得一个String型的参数在request里面的值 
					request.setAttribute(parameterName, returnValue);//设置request属性，在jsp中用${属性名}获取对应的值
				}
			}
		}
	}
	
	public static String getUserId(HttpServletRequest request){
		 // The session manager's session is tried first; without one, the phoneUserId attribute is
		 // used, and the result may be null.
		 UserSession session = E3Server.getInstance().getSessionManager().getSession(request.getSession());
		 String userId=null;
		 if(session!=null){
			 userId=session.getUserId();
		 }else{
			 userId=(String) request.getSession().getAttribute("phoneUserId"); // the phone's logon (mobile/account or mob's auth)
		 }
		 return userId;  
	}
	
	public static HrUser getUser(HttpServletRequest request){  
		 // This reads the userId session attribute directly, apart from the lookup that getUserId
		 // performs.
		 String userId = (String)request.getSession().getAttribute("userId");
		 return HrCache.getInstance().getUser(userId);  
	}
	
}
