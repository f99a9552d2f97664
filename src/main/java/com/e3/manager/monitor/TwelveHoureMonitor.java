package com.e3.manager.monitor;

import com.e3.E3Server;
import com.e3.config.ServerConfig;
import com.e3.model.personaddresslist.PersonAddressListProxy;
import com.e3.regist.Register;
import com.e3.utils.CommonUtils;
import com.e3.utils.EncodeUtil;
import com.e3.utils.LogUtil;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 每隔十二小时执行监听器的具体类
 * 
 * @see{@link TwelveHoureMonitor}<br>
 * 
 */
public class TwelveHoureMonitor implements MonitorInterval {

	private static final Log log = LogFactory.getLog(TwelveHoureMonitor.class);

	public void run() {
		try {
			resetLastDate();
			hintBirthdat();
		} catch (Exception e) {
			log.error("更新最后使用日期错误");
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
	}

	/**
	 * 更新最后使用日期
	 * 
	 * @throws Exception
	 */
	public static void resetLastDate() throws Exception {
		String configFilePath = ServerConfig.WEBINF_PATH + "/config";

		File extraFile = new File(configFilePath + "/serverextra.xml");
		SAXReader reader = new SAXReader();
		// 不解析外部实体
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		Document doc = reader.read(extraFile);

		Element serverE = doc.getRootElement();
		Element extraE = serverE.element("extra");
		if (extraE != null) {
			@SuppressWarnings("unchecked")
			List<Element> propEs = extraE.elements("prop");
			for (Element propE : propEs) {
				String key = propE.attributeValue("key");
				if (StringUtils.equals(key, "lastdate")) {
					// The current date is formatted with the 12-hour hh field and then stored
					// Base64-encoded.
					propE.setAttributeValue("value", EncodeUtil
							.encodeBase64(CommonUtils.format(new Date(),
									"yyyy-MM-dd hh:mm:ss")));
					break;
				} else if (StringUtils.equals(key, "copyright")) {
					propE.setAttributeValue("value", new String(ServerConfig
							.getProperty("copyright").getBytes("UTF-8"), "GBK"));
				}
			}
		}

		// The document is written back in UTF-8 even when no entry matched, before the
		// registration is reloaded.
		CommonUtils.writeXmlFile(extraFile, doc, "UTF-8");

		Register register = E3Server.getInstance().getRegister();
		// 重新加载
		register.reload();
        log.debug("toa om -----------------------: " + register.getRegCount());
        // The process ends with status -1 only when both checks fail.
        if(!register.canUsed() && !register.checkTimeLimit()){
            log.error("t6 exceed register time");
            System.exit(-1);
        }
	}

	/**
	 * 上午提醒生日
	 */
	public static void hintBirthdat() throws Exception {
		// HH is the 24-hour field, so hours from 00 to 23 parse directly as numbers.
		String hh = CommonUtils.format(new Date(), "HH");

		// Only at hours 00 to 11; which of the two daily runs falls there depends on the startup
		// time.
		if (Integer.parseInt(hh) < 12) {
			PersonAddressListProxy plProxy = new PersonAddressListProxy();
			plProxy.hintBirthDay();
		}

	}

	/** 12个小时 */
	public long getDelay() {
		// 12 in the HOURS unit returned by getUnit.
		return 12;
	}

	/** 系统初始化后需要延迟的时间 */
	public long getInitialDelay() {
		return 1;
	}

	/** 延迟时间单位 */
	public TimeUnit getUnit() {
		return TimeUnit.HOURS;
	}

	/** 是否可用此监听器 */
	public boolean isValid() {
		return true;
	}

}
