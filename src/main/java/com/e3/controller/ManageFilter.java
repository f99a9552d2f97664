/*
 * Servlet filter that lets only URIs containing ".mt" through. With parameter a, it decrypts the
 * value into a path and forwards there; with only op, it passes the request down the chain.
 * Without either, and for any other URI, it forwards to logon.jsp with an error. Decryption uses
 * the same LogonManager DES key as the link logon in E3Author.
 */
package com.e3.controller;

import com.e3.manager.LogonManager;
import com.e3.utils.DESCoder;
import com.e3.utils.LogUtil;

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

public class ManageFilter implements Filter {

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
			log = LogFactory.getLog(ManageFilter.class);
		}
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		request.setCharacterEncoding("UTF8");
		response.setCharacterEncoding("UTF8");

		String uri = request.getRequestURI();
		// contains, not endsWith, so "/x.mt" and "/x.mtl" both match.
		if (StringUtils.contains(uri, ".mt")) {

			String s = request.getParameter("a");
			String op = request.getParameter("op");
			if (s != null) {
				// a takes precedence when both a and op are present.
				forwardToOpUrl(s, request, response);
			} else if (op != null) {
				chain.doFilter(request, response);
			} else {
				request.setAttribute("error", "此链接错误，请手工登录");
				request.getRequestDispatcher("/logon.jsp").forward(request,
						response);
			}
		} else {
			request.setAttribute("error", "此链接错误，请手工登录");
			request.getRequestDispatcher("/logon.jsp").forward(request,
					response);
		}

	}

	/**
	 * Base64-decodes and DES-decrypts s, then uses the resulting text as the dispatcher path. Any
	 * failure, such as bad Base64, a wrong key or a bad path, forwards to logon.jsp; if that
	 * forward also fails, the error is only logged.
	 */
	private void forwardToOpUrl(String s, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			byte[] key = LogonManager.getInstance().getDesKey();
			byte[] descode = DESCoder.decrypt(Base64.decodeBase64(s
					.getBytes()), key);
			String op = new String(descode);
			log.debug("workflowset op : " + op);
			request.getRequestDispatcher(op).forward(request, response);
		} catch (Exception e) {
			request.setAttribute("error", "此链接错误，请手工登录");
			e.printStackTrace(LogUtil.getErrorStream(log));
			try {
				request.getRequestDispatcher("/logon.jsp").forward(request,
						response);
			} catch (Exception e1) {
				e1.printStackTrace(LogUtil.getErrorStream(log));
			}
		}
	}

}
