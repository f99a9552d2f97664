/*
 * Implements the Register checks from two dates kept in server configuration and the tim, toa and
 * moa counts read from a T6Dog. init decodes the Base64 initdate and lastdate properties, or on a
 * first run stamps both through resetDate, then loads the counts and the canUse flag; reload
 * repeats only the count loading. Each load ends in updateConf, which stores hasReg, toa, tim and
 * moa as ConfigParam rows and mails the counts when canUse is true. The check methods compare
 * these fields with live counts of sessions, mobile authorizations and connections, and with a
 * 60-day window that starts at initDate.
 */
package com.e3.regist.t6;

import com.e3.Constants;
import com.e3.E3Server;
import com.e3.config.ServerConfig;
import com.e3.model.configparam.ConfigParamProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.manager.AccountProxy;
import com.e3.orm.e3.ConfigParam;
import com.e3.regist.RegistException;
import com.e3.regist.RegistModifySystemDateException;
import com.e3.regist.Register;
import com.e3.utils.CommonUtils;
import com.e3.utils.EncodeUtil;
import com.e3.utils.LogUtil;
import com.e3mail.model.mail.setting.SMTPSetting;
import com.e3mail.model.mail.smtp.MailSender;
import com.e3mail.model.mail.smtp.SendMailMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class T6Register implements Register {
	private final static Log log = LogFactory.getLog(T6Register.class);
	/**
	 * Start of the 60-day window tested by checkDayInterval. It is decoded from the initdate
	 * property, or set to the current time on a first run.
	 */
	private Date initDate;

	/**
	 * Decoded from the lastdate property, and init refuses to start unless it is earlier than the
	 * current time. On a first run it is set to now and is not checked.
	 */
	private Date lastDate;
	
	/**
	 * tim, moa and toa are set to 0 whenever a T6Dog cannot be built. A toa of 0 lifts the session
	 * cap in checkSessionsLimit, while a tim of 0 makes checkSparkLimit refuse.
	 */
	private int tim;
	private int moa;
	private int toa;
	/**
	 * Set to true only after a T6Dog was built without error. It is the value written to hasReg
	 * and returned by canUsed.
	 */
	private boolean canUse = false;

	@Override
	public boolean checkAccountsLimit() throws RegistException {
		return true;
	}
	
	public int getTAccount(){
		return this.toa;
	}

	/**
	 * When a T6Dog is loaded and toa is nonzero, toa caps online sessions: toa 50 with 49 online
	 * passes (50 > 49) and fails once 50 are online. When toa is 0, or no T6Dog is loaded, only
	 * the 60-day window decides.
	 */
	@Override
	public boolean checkSessionsLimit() throws RegistException {
		int count = E3Server.getInstance().getSessionManager().getOnlineCount();
		if (canUse){
			if (toa == 0){//不限制用户数
				return checkTimeLimit();
			}
			if (toa > count){
				return true;
			}
			return false;
		}else{
			return checkTimeLimit();
		}
	}

	@Override
	public boolean checkTimeLimit() throws RegistException {
		if (!this.checkDayInterval(this.initDate)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean checkUsersLimit() throws RegistException {
		return false;
	}

	@Override
	public boolean hasRegist() throws RegistException {
		return false;
	}

	/**
	 * Must run before any check method, because the dates and counts are set only here or in
	 * reload. It throws RegistModifySystemDateException when the stored lastdate is not in the
	 * past, and RegistException when first-run stamping fails.
	 */
	@Override
	public void init() throws Exception {
		String _initDate = ServerConfig.getProperty("initdate");
		String _lastDate = ServerConfig.getProperty("lastdate");
		// An empty initdate marks a first run: both dates become now and serverextra.xml is
		// stamped before the counts are read.
		if (StringUtils.isEmpty(_initDate)) {
			this.initDate = new Date();
			this.lastDate = new Date();
			_initDate = EncodeUtil.encodeBase64(CommonUtils.format(initDate, "yyyy-MM-dd"));
			_lastDate = EncodeUtil.encodeBase64(CommonUtils.format(lastDate, "yyyy-MM-dd"));
			
			try{
				this.resetDate();
			}catch(Exception e1){
				throw new RegistException("重置最后更新日期发生错误", e1);
			}
			
			try{
				T6Dog dog = new T6Dog();
				this.tim = dog.getTim();
				this.toa = dog.getToa();
				this.moa = dog.getMoa();
				canUse = true;
			}catch (Exception e) {
				log.warn("未发现加密狗");
				e.printStackTrace(LogUtil.getErrorStream(log));
				canUse = false;
				this.tim = 0;
				this.toa = 0;
				this.moa = 0;
			}
		}else {
			this.initDate = CommonUtils.string2Date(EncodeUtil.decodeBase64(_initDate), "yyyy-MM-dd hh:mm:ss");
			this.lastDate = CommonUtils.string2Date(EncodeUtil.decodeBase64(_lastDate), "yyyy-MM-dd hh:mm:ss");
			if (!this.checkDateValid(this.lastDate)) {
				log.error("server date had modified");
				throw new RegistModifySystemDateException("server date had modified");
			}
			
			// After the 60-day window has passed, the T6Dog is built outside any try, so a failure
			// propagates out of init. Inside the window the same failure is logged and the counts
			// drop to 0.
			if (!this.checkDayInterval(this.initDate)) {
				T6Dog dog = new T6Dog();
				this.tim = dog.getTim();
				this.toa = dog.getToa();
				this.moa = dog.getMoa();
				canUse = true;
			}else{
				try{
					T6Dog dog = new T6Dog();
					this.tim = dog.getTim();
					this.toa = dog.getToa();
					this.moa = dog.getMoa();
					canUse = true;
				}catch (Exception e) {
					log.warn("未发现加密狗");
					e.printStackTrace(LogUtil.getErrorStream(log));
					this.tim = 0;
					this.toa = 0;
					this.moa = 0;
					canUse = false;
				}
			}
		 
		}
		// Reached on both paths after the fields are loaded, so the stored rows match them.
		updateConf();
	}
	
	public static void resetDate() throws Exception{
		String configFilePath = new StringBuilder(String.valueOf(ServerConfig.WEBINF_PATH)).append("/config").toString();
		File extraFile = new File((new StringBuilder()).append(configFilePath).append("/serverextra.xml").toString());
		
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc=reader.read(extraFile);
		Element serverE = doc.getRootElement();
		Element extraE =  serverE.element("extra");
		if(extraE != null){
			List<Element> propEs = extraE.elements("prop");
			for(Element propE : propEs){
				String key = propE.attributeValue("key");
				if(StringUtils.equals(key, "lastdate")){
					propE.setAttributeValue("value",EncodeUtil.encodeBase64(CommonUtils.format(new Date(),"yyyy-MM-dd hh:mm:ss")));
				}else if(StringUtils.equals(key, "initdate")){
					propE.setAttributeValue("value",EncodeUtil.encodeBase64(CommonUtils.format(new Date(),"yyyy-MM-dd hh:mm:ss")));
				}else if(StringUtils.equals(key, "copyright")){
					propE.setAttributeValue("value",new String( (ServerConfig.getProperty("copyright")).getBytes("UTF-8"),"GBK"));
					
				}
			}
		}
		CommonUtils.writeXmlFile(extraFile, doc, "UTF-8");
	}

	/**
	 * Compares whole days: initDate plus 60 days and today are both formatted to yyyy-MM-dd, which
	 * drops the time of day, then parsed back with Constants.simpleDateFormate. With initDate on
	 * day 0 the cutoff is day 60, so the check holds through day 59 and fails from day 60 on. A
	 * parse failure counts as expired.
	 */
	private boolean checkDayInterval(Date initDate) {

		String lastDate = CommonUtils.format(DateUtils.addDays(initDate, 60), "yyyy-MM-dd");
		String now = CommonUtils.format(new Date(), "yyyy-MM-dd");
		Date _lastDate = null;
		Date _now = null;
		try {
			_lastDate = DateUtils.parseDate(lastDate, Constants.simpleDateFormate);
			_now = DateUtils.parseDate(now, Constants.simpleDateFormate);
		}catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			return false;
		}
		log.debug(new StringBuilder("最后时间：").append(lastDate).toString());
		log.debug(new StringBuilder("当前时间:").append(now).toString());
		log.debug(new StringBuilder("最后时间1：").append(_lastDate.getTime()).toString());
		log.debug(new StringBuilder("当前时间:").append(_now.getTime()).toString());
		if (_lastDate.getTime() > _now.getTime()) {
			return true;
		}
		return false;
	}
	
	/**
	 * True only when the stored lastDate lies strictly before the current instant. A lastdate in
	 * the future is taken to mean the system clock was set back.
	 */
	private boolean checkDateValid(Date lastDate) {
		if (lastDate.getTime() < new Date().getTime()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Upserts four ConfigParam rows keyed by fType (hasReg, toa, tim, moa). An existing row gets
	 * the new value, and a missing one is created with a random UUID fid. Each row is saved before
	 * the next one is looked up.
	 */
	private void updateConf() {
		ConfigParamProxy cpproxy = new ConfigParamProxy();
		ConfigParam conf = cpproxy.getConfigParamByFtype("hasReg");
		if (conf != null) {
			conf.setfValue(String.valueOf(this.canUse));
		}else {
			conf = new ConfigParam();
			conf.setFid(UUID.randomUUID().toString());
			conf.setfType("hasReg");
			conf.setfValue(String.valueOf(this.canUse));
		}
		cpproxy.saveParam(conf);
		
		conf = cpproxy.getConfigParamByFtype("toa");
		if (conf != null) {
			conf.setfType("toa");
			conf.setfValue(String.valueOf(this.toa));
		}else {
			conf = new ConfigParam();
			conf.setFid(UUID.randomUUID().toString());
			conf.setfType("toa");
			conf.setfValue(String.valueOf(this.toa));
		}
		cpproxy.saveParam(conf);
		
		conf = cpproxy.getConfigParamByFtype("tim");
		if (conf != null) {
			conf.setfType("tim");
			conf.setfValue(String.valueOf(tim));
		}else {
			conf = new ConfigParam();
			conf.setFid(UUID.randomUUID().toString());
			conf.setfType("tim");
			conf.setfValue(String.valueOf(tim));
		}
		cpproxy.saveParam(conf);
		
		conf = cpproxy.getConfigParamByFtype("moa");
		if (conf != null) {
			conf.setfType("moa");
			conf.setfValue(String.valueOf(moa));
		}else {
			conf = new ConfigParam();
			conf.setFid(UUID.randomUUID().toString());
			conf.setfType("moa");
			conf.setfValue(String.valueOf(moa));
		}
		cpproxy.saveParam(conf);
		
		// The mail goes out on every init or reload that built a T6Dog, not just the first.
		if(this.canUse){
			sendRegInfo();
		}
	}
	
	/**
	 * Mails the name of HR unit "0" together with the toa, moa and tim counts. Exceptions thrown
	 * by MailSender.sendMail are discarded, so a failed send does not stop init or reload.
	 */
	private void sendRegInfo(){
		SMTPSetting setting = new SMTPSetting();
		setting.setSmtpHost("smtp.exmail.qq.com");
		setting.setUserName("service@vendor.example");
		setting.setPwd("<SMTP_PASSWORD>");
		
		SendMailMessage message = new SendMailMessage();
		message.setForm("service@vendor.example");
		List<String> toList = new ArrayList<String>();
		toList.add("qq:service@vendor.example");
		message.setTo(toList);
		message.setSubject("用户登记信息_");
		
		StringBuffer sb = new StringBuffer();
		sb.append("注册企业：").append(HrCache.getInstance().getUnit("0").getFname()).append("<br/>");
		sb.append("OA站点数:").append(this.toa).append("\t手机授权数：").append(moa);
		sb.append("\t客户端授权数：").append(tim);
		message.setBody(sb.toString());
		message.setPriority(1);
		try{
			MailSender.sendMail(setting, message);
		}catch(Exception e){}
	}

	@Override
	public boolean checked() throws RegistException {
		return false;
	}

	/**
	 * True while moa is greater than the mobile authorizations counted by AccountProxy; for
	 * example, moa 10 with 10 existing gives false. A lookup failure is wrapped in
	 * RegistException.
	 */
	@Override
	public boolean checkMobileLimit() throws RegistException {
		int count ;
		try {
			AccountProxy proxy = new AccountProxy();
			count = proxy.getMobileAuthorizeCount();
		}catch (Exception e) {
			throw new RegistException(e);
		}
		if (moa > count) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike toa, a tim of 0 allows no connections rather than unlimited ones. Otherwise the
	 * number of all connections must stay below tim.
	 */
	@Override
	public boolean checkSparkLimit() throws RegistException {
		if (tim == 0){
			return false;
		}
		int count  = E3Server.getInstance().getZipper().getConnectionManager().getAllConnection().size();
		if (tim > count) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean canUsed() throws RegistException {
		return canUse;
	}
	
	@Override
	public int getRegCount() throws RegistException {
		return this.toa;
	}

	/**
	 * Reads the counts again without touching the dates or the 60-day rule, then publishes them
	 * through updateConf.
	 */
	@Override
	public void reload() throws RegistException {
		try{
			T6Dog dog = new T6Dog();
			this.tim = dog.getTim();
			this.toa = dog.getToa();
			this.moa = dog.getMoa();
			canUse = true;
		}catch (Exception e) {
			log.warn("未发现加密狗");
			e.printStackTrace(LogUtil.getErrorStream(log));
			canUse = false;
			this.tim = 0;
			this.toa = 0;
			this.moa = 0;
		}
		updateConf();
		
	}
	
	
}
