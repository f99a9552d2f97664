/*
 * Struts dispatch handlers for a user's web reminders (attentions) and for queuing SMS messages.
 * Except toSmsSend, every handler writes JSON or a success/failure reply straight to the response
 * and returns null, so Struts forwards nowhere. Handlers identify the caller through
 * RequestUtil.getUserId and write nothing when it is empty. Next, previous and single delete first
 * check that the record's userid equals the caller. getAttentionList merges stored reminders with
 * external mails received in a 30-second window, which are converted into type "6" reminders. Both
 * private converters map records to Bean rows, passing most text fields through
 * SysUtil.processSpecialWordsInContent.
 */
package com.e3.model.attention;

import com.e3.Constants;
import com.e3.json.JsonResult;
import com.e3.json.html.TableValue;
import com.e3.manager.OperateLogManager;
import com.e3.model.hr.HrCache;
import com.e3.model.knowledge.KnowledgeProxy;
import com.e3.model.mail.MailProxy;
import com.e3.model.sms.SmsProxy;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.KnowledgeCatalogRights;
import com.e3.orm.e3.MailInbox;
import com.e3.orm.e3.SmsBase;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.RequestUtil;
import com.e3.utils.ResponseUtil;
import com.e3.utils.SysUtil;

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

public class AttentionAction extends DispatchAction {
	private static final Log log = LogFactory.getLog(AttentionAction.class);

	/**
	 * Converts one record for the next and previous handlers. It has no "ispower" property, unlike
	 * the list converter. fid and relativeId are copied unprocessed, and sendername is looked up
	 * from senderid.
	 */
	private Bean AttentionBaseToBean(AttentionBase attention) throws Exception {
		Bean bean = null;
		String[] propertyNames = { "fid", "title", "messagetype", "userid", "senderid", "sendername", "senddate", "memo", "relativeId", "content", "url" };
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
		try {
			bean = beanWrapper.getBean("attention");
		} catch (Exception e) {
			throw e;
		}
		bean.setString("fid", attention.getFid());
		bean.setString("title", SysUtil.processSpecialWordsInContent(attention.getTitle()));
		bean.setString("messagetype", SysUtil.processSpecialWordsInContent(attention.getMessagetype()));
		bean.setString("userid", SysUtil.processSpecialWordsInContent(attention.getUserid()));
		bean.setString("senderid", SysUtil.processSpecialWordsInContent(attention.getSenderid()));
		bean.setString("sendername", SysUtil.getCurrentUserName(attention.getSenderid()));

		String dateStr = "";
		try {
			Date currentAttentionSendDate = attention.getSenddate();
			// Any exception while formatting the date is swallowed, and senddate then stays "".
			dateStr = CommonUtils.format(currentAttentionSendDate, Constants.simpleDateFormate[1]);
		} catch (Exception e) {
		}
		bean.setString("senddate", dateStr);
		bean.setString("memo", SysUtil.processSpecialWordsInContent(attention.getMemo()));
		bean.setString("relativeId", attention.getRelativeId());
		bean.setString("content", SysUtil.processSpecialWordsInContent(attention.getContent()));
		bean.setString("url", SysUtil.processSpecialWordsInContent(attention.getUrl()));
		return bean;
	}

	/**
	 * A single wrapper is built for the whole list and a fresh Bean is taken from it per record,
	 * so output order matches input order. "ispower" is set only for knowledge-question records
	 * and only to "1".
	 */
	private List<Bean> AttentionBaseListToBeanList(List<AttentionBase> attentions) throws Exception {
		List<Bean> resultList = new ArrayList<Bean>();
		String[] propertyNames = { "fid", "title", "messagetype", "userid", "senderid", "sendername", "senddate", "memo", "relativeId", "content", "url", "ispower" };
		BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
		for (AttentionBase attentionBase : attentions) {
			Bean bean = null;
			try {
				bean = beanWrapper.getBean("attention");
			} catch (Exception e) {
				throw e;
			}
			bean.setString("fid", attentionBase.getFid());
			bean.setString("title", SysUtil.processSpecialWordsInContent(attentionBase.getTitle()));
			bean.setString("messagetype", SysUtil.processSpecialWordsInContent(attentionBase.getMessagetype()));
			bean.setString("userid", SysUtil.processSpecialWordsInContent(attentionBase.getUserid()));
			bean.setString("senderid", SysUtil.processSpecialWordsInContent(attentionBase.getSenderid()));
			bean.setString("sendername", SysUtil.getCurrentUserName(attentionBase.getSenderid()));

			String dateStr = "";
			try {
				Date currentAttentionSendDate = attentionBase.getSenddate();
				dateStr = CommonUtils.format(currentAttentionSendDate, Constants.simpleDateFormate[1]);
			} catch (Exception e) {
			}
			bean.setString("senddate", dateStr);
			bean.setString("memo", SysUtil.processSpecialWordsInContent(attentionBase.getMemo()));
			bean.setString("relativeId", attentionBase.getRelativeId());
			bean.setString("content", SysUtil.processSpecialWordsInContent(attentionBase.getContent()));
			bean.setString("url", SysUtil.processSpecialWordsInContent(attentionBase.getUrl()));
			// 知识问答判断
			if ("13".equals(attentionBase.getMessagetype())) {
				KnowledgeProxy proxy = new KnowledgeProxy();
				try {
					KnowledgeCatalogRights kr = proxy.searchCatalogRights(attentionBase.getRelativeId(), attentionBase.getUserid(), 1);
					if (kr != null) {
						bean.setString("ispower", "1");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			resultList.add(bean);
		}
		return resultList;
	}

	/**
	 * 获取Web提醒列表
	 */
	public ActionForward getAttentionList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String title = request.getParameter("title");
		String messagetype = request.getParameter("messagetype");
		String senderid = request.getParameter("senderid");
		String startDate = request.getParameter("startDate");
		String endDate = request.getParameter("endDate");
		String memo = request.getParameter("memo");
		String content = request.getParameter("content");
		String page = request.getParameter("page");
		String rows = request.getParameter("rows");

		// rows is parsed before page because startRow depends on maxRow. Example: page=3 and
		// rows=10 give startRow (3-1)*10 = 20. An unparsable value keeps the default, 0 or 20.
		int startRow = 0;
		int maxRow = 20;
		if (StringUtils.isNotBlank(rows)) {
			try {
				maxRow = Integer.parseInt(rows);
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
		}
		if (StringUtils.isNotBlank(page)) {
			try {
				startRow = (Integer.parseInt(page) - 1) * maxRow;
			} catch (Exception e) {
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
		}
		String userid = RequestUtil.getUserId(request);
		if (!StringUtils.isNotEmpty(userid)) {
			return null;
		}

		try {
			AttentionProxy attentionProxy = new AttentionProxy();
			List<AttentionBase> attentions = new ArrayList<AttentionBase>();
			// The two date arguments are passed as null, so stored reminders are filtered by the
			// other fields and paged by startRow and maxRow.
			List<AttentionBase> attentionsDB = attentionProxy.getAttentionList(title, messagetype, userid, senderid, null, null, memo, content, startRow, maxRow);
			if (attentionsDB != null && attentionsDB.size() > 0)
				attentions.addAll(attentionsDB);

			// 获取邮件
			List<MailInbox> listInbox = null;
			// Mail is fetched only when startDate is given, and it must be in "yyyy-MM-dd
			// HH:mm:ss" form. The window ends 30 seconds after it. Mail results are not paged, so
			// the same mails follow every page of stored reminders.
			if (StringUtils.isNotBlank(startDate)) {
				Calendar Cal = Calendar.getInstance();
				Cal.setTime(CommonUtils.string2Date(startDate, "yyyy-MM-dd HH:mm:ss"));
				Cal.add(Calendar.SECOND, 30);

				MailProxy mailProxy = new MailProxy();
				listInbox = mailProxy.getSectionMailInBoxListByUserId(userid, null, null, null, startDate, CommonUtils.format(Cal.getTime(), "yyyy-MM-dd HH:mm:ss"), null, null, null, null, null, null);
			}
			if (listInbox != null && listInbox.size() > 0) {
				List<AttentionBase> attentionsMail = new ArrayList<AttentionBase>();
				for (MailInbox mi : listInbox) {
					AttentionBase attention = new AttentionBase();
					// The random fid means this row exists only in this response. relativeId
					// carries the mail's fid, and memo is the first 200 characters of the mail's
					// plain text.
					attention.setFid(UUID.randomUUID().toString());
					attention.setTitle("外部邮件：" + mi.getMailtitle());
					attention.setSenddate(mi.getReceivedate());
					attention.setMessagetype("6");
					attention.setMemo(StringUtils.substring(CommonUtils.getHtmlToText(mi.getMailcontent()), 0, 200));
					attention.setContent(mi.getMailcontent());
					attention.setRelativeId(mi.getFid());
					attention.setSenderid(mi.getFrommail());
					attention.setUserid(mi.getUserid());
					attention.setUrl("");
					attentionsMail.add(attention);
				}
				attentions.addAll(attentionsMail);// 外部收件箱在attentions最后
			}

			TableValue formListValue = new TableValue();
			formListValue.setDatasetName("attentionList");
			// Stored and mail reminders go through the same converter, so a type "13" check
			// applies to both.
			formListValue.setTableDatas(this.AttentionBaseListToBeanList(attentions));

			JsonResult jsResult = new JsonResult();
			jsResult.addFormatValue("senddate", "yyyy-MM-dd HH:mm:ss");
			jsResult.addTableValue(formListValue);
			try {
				String data = jsResult.toJsonString();
				ResponseUtil.write(response, data);
			} catch (Exception e) {
				ResponseUtil.writeFailed(response);
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "在线用户获取Web提醒异常", false, 24);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 下一条提醒
	 */
	public ActionForward getNextAttention(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		String userid = RequestUtil.getUserId(request);
		if (!StringUtils.isNotEmpty(userid)) {
			return null;
		}

		try {
			AttentionBase attention = null;
			AttentionBase nextAttention = null;
			AttentionProxy attentionProxy = new AttentionProxy();
			// An empty fid, a missing record, or a record owned by another user all leave
			// nextAttention null, and each gets the same "no next record" warning.
			if (StringUtils.isNotEmpty(fid)) {
				attention = attentionProxy.getAttentionById(fid);
				if (attention != null && userid.equals(attention.getUserid())) {
					nextAttention = attentionProxy.getNextAttention(attention);
				}
			}
			if (nextAttention != null) {
				Bean bean = this.AttentionBaseToBean(nextAttention);
				// dynaBeanToJson output is wrapped in braces to form the object sent to the
				// client.
				String data = new StringBuilder("{").append(JsonUtil.dynaBeanToJson(bean)).append("}").toString();
				ResponseUtil.write(response, data);
			} else {
				ResponseUtil.write(response, "{warninfo:'没有【下一条】提醒记录。'}");
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "读取【下一条】Web提醒异常", false, 24);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 上一条提醒
	 */
	public ActionForward getPreAttention(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String fid = request.getParameter("fid");
		String userid = RequestUtil.getUserId(request);
		if (!StringUtils.isNotEmpty(userid)) {
			return null;
		}

		try {
			AttentionBase attention = null;
			AttentionBase preAttention = null;
			AttentionProxy attentionProxy = new AttentionProxy();
			// Same ownership rule as getNextAttention, using getPreAttention instead.
			if (StringUtils.isNotEmpty(fid)) {
				attention = attentionProxy.getAttentionById(fid);
				if (attention != null && userid.equals(attention.getUserid())) {
					preAttention = attentionProxy.getPreAttention(attention);
				}
			}
			if (preAttention != null) {
				Bean bean = this.AttentionBaseToBean(preAttention);
				String data = new StringBuilder("{").append(JsonUtil.dynaBeanToJson(bean)).append("}").toString();
				ResponseUtil.write(response, data);
			} else {
				ResponseUtil.write(response, "{warninfo:'没有【上一条】提醒记录。'}");
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "读取【上一条】Web提醒异常", false, 24);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 读取当前提醒
	 * 
	 */
	public ActionForward getCurAttention(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String startDate = request.getParameter("startDate");

		try {
			AttentionBase attention = null;
			AttentionProxy attentionProxy = new AttentionProxy();
			String userid = RequestUtil.getUserId(request);
			if (!StringUtils.isNotEmpty(userid) || !StringUtils.isNotBlank(userid)) {
				return null;
			}
			// A non-null current reminder answers success without looking at mail.
			attention = attentionProxy.getCurAttention(null, userid, null);
			if (attention != null) {
				ResponseUtil.writeSuccess(response);
			} else {
				// 判断是否有外部最新收件箱，30秒内
				Calendar Cal = Calendar.getInstance();
				// Only reached when no stored reminder is current. Any exception here, including
				// from parsing startDate, ends in the catch and the failure reply.
				Cal.setTime(CommonUtils.string2Date(startDate, "yyyy-MM-dd HH:mm:ss"));
				Cal.add(Calendar.SECOND, 30);

				List<MailInbox> listInbox = null;
				MailProxy mailProxy = new MailProxy();
				listInbox = mailProxy.getSectionMailInBoxListByUserId(userid, null, null, null, startDate, CommonUtils.format(Cal.getTime(), "yyyy-MM-dd HH:mm:ss"), null, null, null, null, null, null);
				// Success means at least one external mail arrived within 30 seconds after
				// startDate.
				if (listInbox != null && listInbox.size() > 0)
					ResponseUtil.writeSuccess(response);
				else
					ResponseUtil.write(response, "{warninfo:'没有最新的提醒记录。'}");
			}
		} catch (Exception e) {
			ResponseUtil.writeFailed(response);
			OperateLogManager.addOperation(request, "读取当前Web提醒异常", false, 24);
			e.printStackTrace(LogUtil.getErrorStream(log));
		}
		return null;
	}

	/**
	 * 清空提醒记录
	 */
	public ActionForward deleteAllAttention(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String userid = RequestUtil.getUserId(request);
		// With no user, nothing is written to the response.
		if (StringUtils.isNotEmpty(userid)) {
			AttentionProxy attentionProxy = new AttentionProxy();
			try {
				attentionProxy.deleteUserAttention(userid);
				ResponseUtil.writeSuccess(response);
			} catch (Exception e) {
				ResponseUtil.writeFailed(response);
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
		}

		return null;
	}

	/**
	 * 根据fid删除提醒记录
	 */
	public ActionForward deleteAttention(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		String attentionId = request.getParameter("attentionId");
		String userid = RequestUtil.getUserId(request);
		if (StringUtils.isNotEmpty(attentionId)) {
			AttentionProxy attentionProxy = new AttentionProxy();
			try {
				AttentionBase attention = attentionProxy.getAttentionById(attentionId);
				// Short-circuiting means deleteAttention runs only after the record exists and
				// belongs to the caller. A false result from it also yields the failure reply.
				boolean bl = attention != null && StringUtils.isNotEmpty(userid) && userid.equals(attention.getUserid()) && attentionProxy.deleteAttention(attentionId);
				if (bl)
					ResponseUtil.writeSuccess(response);
				else
					ResponseUtil.writeFailed(response);
			} catch (Exception e) {
				ResponseUtil.writeFailed(response);
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
		}

		return null;
	}

	/**
	 * 打开发送短信界面
	 */
	public ActionForward toSmsSend(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		// The only handler here that returns a forward instead of writing to the response.
		return mapping.findForward("toSmsSend");
	}

	/**
	 * 保存短信,并发送短信接口的表 返回成功失败信息
	 */
	public ActionForward saveSms(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		List<SmsBase> smsList = new ArrayList<SmsBase>();
		String userid = RequestUtil.getUserId(request);
		String receiveIds = request.getParameter("receiveIds");// 接收人
		String mobiles = request.getParameter("mobiles");// 号码
		String smsContent = request.getParameter("smsContent");// 短信内容

		// receiveIds is a ";"-separated list of user ids whose mobile numbers come from HrCache.
		if (StringUtils.isNotBlank(receiveIds)) {
			String[] receiveList = StringUtils.split(receiveIds, ";");
			for (int i = 0; i < receiveList.length; i++) {
				String mobilePhone =HrCache.getInstance().getUser(receiveList[i]).getMobilePhone();
				// Only numbers exactly 11 characters long are queued. Other users are skipped
				// without notice.
				if (mobilePhone != null && mobilePhone.length() == 11) {
					SmsBase sms = new SmsBase();
					sms.setFid(UUID.randomUUID().toString());
					sms.setContent(smsContent);
					sms.setSenderid(userid);
					sms.setIsPush(false);
					sms.setIsReceive(false);
					sms.setIsSend(false);
					sms.setMessageType("0");
					sms.setPhoneNumbers(mobilePhone);
					sms.setSendDate(new Date());
					smsList.add(sms);
				}
			}
		}

		// Raw numbers follow the same 11-character rule. For example, one 11-character entry and
		// one 3-character entry produce one SMS. A number given in both lists gets two records.
		if (StringUtils.isNotBlank(mobiles)) {
			String[] mobileList = StringUtils.split(mobiles, ";");
			for (int i = 0; i < mobileList.length; i++) {
				if (mobileList[i] != null && mobileList[i].length() == 11) {
					SmsBase sms = new SmsBase();
					sms.setFid(UUID.randomUUID().toString());
					sms.setContent(smsContent);
					sms.setSenderid(userid);
					sms.setIsPush(false);
					sms.setIsReceive(false);
					sms.setIsSend(false);
					sms.setMessageType("0");
					sms.setPhoneNumbers(mobileList[i]);
					sms.setSendDate(new Date());
					smsList.add(sms);
				}
			}
		}

		// Success means at least one record was handed to sendSmses, created with messageType "0"
		// and every send flag false. An empty list gets the failure reply.
		if (smsList.size() > 0) {
			SmsProxy smsProxy = new SmsProxy();
			smsProxy.sendSmses(smsList);
			ResponseUtil.writeSuccess(response);
		} else {
			ResponseUtil.writeFailed(response);
		}

		return null;
	}
}
