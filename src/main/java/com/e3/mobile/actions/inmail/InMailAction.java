/*
 * Serves the mobile client's internal-mail requests. Each public method reads userId and its other
 * inputs from plain parameters or, for some methods, from a multipart map, then calls InMailProxy
 * or MailProxy. It writes a MobileResult XML body straight to the response and returns null.
 * Listing methods turn entities into Bean rows with fixed property names. Deleting and
 * read-marking methods first load every id and check that userId owns it, so one mismatch aborts
 * the whole batch. Inbox and outbox deletions then resubmit search documents through
 * searchHandler, which gathers participants with getMailUserIds.
 */
package com.e3.mobile.actions.inmail;

import com.e3.manager.OperateLogManager;
import com.e3.mobile.MobileUtils;
import com.e3.mobile.bean.MobileResult;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.inmail.InMailProxy;
import com.e3.model.manager.UploadProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.InMailBase;
import com.e3.orm.e3.InMailInVolver;
import com.e3.orm.e3.InMailOutVolver;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.pubsub.SearchDocInfo;
import com.e3.pubsub.Sort;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.CommonUtils;
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;
import com.e3.utils.SysUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * Every public method has the standard Struts action signature, so DispatchAction can route a
 * request to it by method name; none of them uses mapping or form.
 */
public class InMailAction extends DispatchAction {

	/**
	 * Compared with "2" in mailsend; with this value that check always passes, so every successful
	 * send also raises an attention notice.
	 */
	private static final String INMAIL_SEND = "2";

	/**
	 * Turns the comma-separated count string from MailProxy into one XML row per position,
	 * numbered from zero in order; for "3,0,5" the rows are order 0 number 3, order 1 number 0 and
	 * order 2 number 5. Any exception, including a null returned by getMailCount, ends in the
	 * failed result.
	 */
	public ActionForward getMailCount(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		MobileResult result = new MobileResult();
		try {
			MailProxy proxy = new MailProxy();
			String[] counts = proxy.getMailCount(userId).split(",");
			String[] properties = { "order", "number" };
			BeanWrapper wrapper = BeanWrapperUtil
					.buildBeanWrapper(properties);
			List<Bean> beans = new ArrayList<Bean>();
			for (int i = 0; i < counts.length; i++) {
				Bean bean = wrapper.getBean("bean");
				bean.setString("order", Integer.toString(i));
				bean.setString("number", counts[i]);
				beans.add(bean);
			}
			// Each bean becomes a count element inside a counts element, and this fragment is
			// appended after the result type is set.
			String xml = JsonUtil.listDynaBeanToXml(beans, "count", "counts");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			// The XML is written directly and null is returned, so Struts performs no forward;
			// every public action in this class ends this way.
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问内部邮件失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * Searches the user's received copies for key, newest receive date first, with no paging
	 * because both paging arguments are null.
	 */
	public ActionForward searchMail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String key = request.getParameter("key");
		String flag = request.getParameter("flag");
		MobileResult result = new MobileResult();
		// When parseMultiRequest returns a map, its userId and key replace the plain parameters
		// read above; the parse runs before the try, so an exception from it leaves the method
		// instead of reaching the failed branch.
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		try {
			if (mqs != null) {
				userId = mqs.get("userId");
				key = mqs.get("key");
			}
			Sort seq = new Sort();
			seq.setSortName("recieveDate");
			seq.setSortType("desc");
			InMailProxy proxy = new InMailProxy();
			// Apart from userId, key and seq, the positional arguments are null or false; key goes
			// in the third position here, where mailinbox passes null.
			List<InMailInVolver> rs = proxy.getInMailInVolverList(userId, null,
					key, false, null, null, null, null, seq, null, null);
			String[] properties = { "fid", "ftitle", "dateTime", "state",
					"hasAccessory", "content" };
			BeanWrapper wrapper = BeanWrapperUtil
					.buildBeanWrapper(properties);
			List<Bean> beans = new ArrayList<Bean>();
			// Each row takes title, content and attachment flag from the shared InMailBase but
			// fid, receive date and read flag from the received copy, so the fid sent back is the
			// copy's id, which maildetail with mail_type 0 and removeMail look up.
			for (InMailInVolver m : rs) {
				Bean bean = wrapper.getBean("bean");
				bean.setString("fid", m.getFid());
				bean.setString("ftitle", m.getInMailBase().getFtitle());
				bean.setString("dateTime", CommonUtils.format(
						m.getRecieveDate(), "yyyy-MM-dd HH:mm:ss"));
				// Booleans are rendered as the strings YES and NO, the same convention as every
				// other listing here.
				bean.setString("state", m.getHasRead() ? "YES" : "NO");
				bean.setString("hasAccessory", m.getInMailBase()
						.getHasAccessory() ? "YES" : "NO");
				bean.setString("content", m.getInMailBase().getContent());
				beans.add(bean);
			}
			String xml = JsonUtil.listDynaBeanToXml(beans, "inmail", "inmails");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问收件箱失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * Same flow as searchMail but over sent copies, sorted by send date descending and unpaged;
	 * this proxy method has no second null argument, so key is its second parameter.
	 */
	public ActionForward searchMailOut(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String key = request.getParameter("key");
		MobileResult result = new MobileResult();
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		try {
			if (mqs != null) {
				userId = mqs.get("userId");
				key = mqs.get("key");
			}
			System.out.println(new StringBuilder("--").append(userId).toString());
			Sort seq = new Sort();
			seq.setSortName("sendDate");
			seq.setSortType("desc");
			InMailProxy proxy = new InMailProxy();
			List<InMailOutVolver> rs = proxy.getInMailOutVolverList(userId,
					key, false, null, null, null, null, seq, null, null);
			String[] properties = { "fid", "ftitle", "dateTime", "state",
					"hasAccessory", "content" };
			BeanWrapper wrapper = BeanWrapperUtil
					.buildBeanWrapper(properties);
			List<Bean> beans = new ArrayList<Bean>();
			// The state column comes from the sent copy's own read flag, and the date from its
			// send date.
			for (InMailOutVolver m : rs) {
				Bean bean = wrapper.getBean("bean");
				bean.setString("fid", m.getFid());
				bean.setString("ftitle", m.getInMailBase().getFtitle());
				bean.setString("dateTime",
						CommonUtils.format(m.getSendDate(),
								"yyyy-MM-dd HH:mm:ss"));
				bean.setString("state", m.getHasRead() ? "YES" : "NO");
				bean.setString("hasAccessory", m.getInMailBase()
						.getHasAccessory() ? "YES" : "NO");
				bean.setString("content", m.getInMailBase().getContent());
				beans.add(bean);
			}
			String xml = JsonUtil.listDynaBeanToXml(beans, "inmail", "inmails");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问收件箱失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * Searches the user's drafts by key, passing the order as the strings saveTime and desc and a
	 * fixed window starting at 0 with size 20, so at most the first 20 matches come back.
	 */
	public ActionForward searchMailDraft(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String key = request.getParameter("key");
		MobileResult result = new MobileResult();
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		try {
			if (mqs != null) {
				userId = mqs.get("userId");
				key = mqs.get("key");
			}
			Sort seq = new Sort();
			seq.setSortName("saveTime");
			seq.setSortType("desc");
			InMailProxy proxy = new InMailProxy();
			List<InMailBase> rs = proxy.getInMailDraftList(userId, key,
					null, null, "saveTime", "desc", 0, 20);
			String[] properties = { "fid", "ftitle", "dateTime",
					"hasAccessory", "content" };
			BeanWrapper wrapper = BeanWrapperUtil
					.buildBeanWrapper(properties);
			List<Bean> beans = new ArrayList<Bean>();
			// Drafts are plain InMailBase rows with no per-user copy, so there is no state column
			// and fid is the mail's own id, the id maildetail with mail_type 2 loads.
			for (InMailBase m : rs) {
				Bean bean = wrapper.getBean("bean");
				bean.setString("fid", m.getFid());
				bean.setString("ftitle", m.getFtitle());
				bean.setString("dateTime",
						CommonUtils.format(m.getSaveTime(),
								"yyyy-MM-dd HH:mm:ss"));
				bean.setString("hasAccessory",
						m.getHasAccessory() ? "YES" : "NO");
				bean.setString("content", m.getContent());
				beans.add(bean);
			}
			String xml = JsonUtil.listDynaBeanToXml(beans, "inmail", "inmails");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问收件箱失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * Lists received copies newest first, 20 rows per page when page is given; page counts from
	 * zero, so page 2 starts at row 40.
	 */
	public ActionForward mailinbox(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String page = request.getParameter("page");
		int istart = 0;
		// Integer.parseInt throws NumberFormatException on a null or non-numeric page, and the
		// catch falls back to offset 0.
		try {
			istart = Integer.parseInt(page) * 20;
		} catch (Exception e) {
			istart = 0;
		}
		Sort seq = new Sort();
		seq.setSortName("recieveDate");
		seq.setSortType("desc");
		List<InMailInVolver> rs = null;
		MobileResult result = new MobileResult();
		try {
			InMailProxy proxy = new InMailProxy();
			// Paging applies only when page is non-empty; without it the whole inbox is returned.
			// A non-numeric page still takes the paged branch and starts at 0.
			if (StringUtils.isNotEmpty(page)) {
				rs = proxy.getInMailInVolverList(userId, null, null, false,
						null, null, null, null, seq, istart, 20);
			} else {
				rs = proxy.getInMailInVolverList(userId, null, null, false,
						null, null, null, null, seq, null, null);
			}
			String[] properties = { "fid", "ftitle", "dateTime", "state",
					"hasAccessory", "content" };
			BeanWrapper wrapper = BeanWrapperUtil
					.buildBeanWrapper(properties);
			List<Bean> beans = new ArrayList<Bean>();
			for (InMailInVolver m : rs) {
				Bean bean = wrapper.getBean("bean");
				bean.setString("fid", m.getFid());
				bean.setString("ftitle", m.getInMailBase().getFtitle());
				bean.setString("dateTime", CommonUtils.format(
						m.getRecieveDate(), "yyyy-MM-dd HH:mm:ss"));
				bean.setString("state", m.getHasRead() ? "YES" : "NO");
				bean.setString("hasAccessory", m.getInMailBase()
						.getHasAccessory() ? "YES" : "NO");
				bean.setString("content", m.getInMailBase().getContent());
				beans.add(bean);
			}
			String xml = JsonUtil.listDynaBeanToXml(beans, "inmail", "inmails");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问收件箱失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}

	}

	/**
	 * Removes received copies from the user's inbox. vs lists copy ids, each followed by a comma,
	 * so "a1,b2," yields a1 and b2. Every id is loaded and checked against userId before anything
	 * changes, so one copy owned by someone else fails the request with nothing deleted.
	 */
	public ActionForward removeMail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String vs = request.getParameter("vs");
		// The last character of vs is dropped before splitting; this runs before the try, so a
		// null or empty vs throws out of the method rather than producing a failed result.
		String[] fids = vs.substring(0, vs.length() - 1).split(",");
		MobileResult result = new MobileResult();
		try {
			InMailProxy inMailProxy = new InMailProxy();
			InMailInVolver inVolver = null;
			List inMailList = new ArrayList();
			List<InMailBase> inMailBaseList = new ArrayList<InMailBase>();
			for (int i = 0; i < fids.length; i++) {
				inVolver = null;
				// The inner catch only logs the error for the failing id and rethrows it, so the
				// outer catch still writes the failed response.
				try {
					inVolver = inMailProxy.getInMailInVolverById(fids[i]);
					if (!StringUtils.equals(userId, inVolver.getRecieverId())) {
						throw new IllegalArgumentException(fids[i]);
					}
					// Only isDel is set on the copy, and the collected copies go to
					// deleteInMailBase as one batch after the loop.
					inVolver.setIsDel(true);
					inMailList.add(inVolver);
					inMailBaseList.add(inVolver.getInMailBase());
				} catch (Exception e) {
					e.printStackTrace(LogUtil.getErrorStream(log));
					throw e;
				}
			}
			inMailProxy.deleteInMailBase(inMailList);

			// Reindexing runs after the delete inside its own try: a failure is logged, and the
			// request still reports success because the delete has already happened. Each mail is
			// passed to searchHandler with operate code 2.
			try {
				for (InMailBase m : inMailBaseList) {
					searchHandler(m, 2);
				}
			} catch (Exception e) {
				log.error(new StringBuilder().append("邮件建立索引失败!")
						.toString());
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("删除收件箱邮件失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * 删除 发件箱邮件
	 */
	public ActionForward removeOutMail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// Same checks and batch as removeMail, applied to sent copies: ownership compares userId
		// with the copy's user id, and a failing id also records an operation-log entry through
		// OperateLogManager before the rethrow.
		String userId = request.getParameter("userId");
		String vs = request.getParameter("vs");
		// Same trailing-separator rule as removeMail: "x,y," yields x and y.
		String[] fids = vs.substring(0, vs.length() - 1).split(",");
		MobileResult result = new MobileResult();
		try {
			InMailProxy inMailProxy = new InMailProxy();
			InMailOutVolver outVolver = null;
			List inMailList = new ArrayList();
			List<InMailBase> inMailBaseList = new ArrayList<InMailBase>();
			for (int i = 0; i < fids.length; i++) {
				outVolver = null;
				try {
					outVolver = inMailProxy.getInMailOutVolverById(fids[i]);
					if (!StringUtils.equals(userId, outVolver.getUserId())) {
						throw new IllegalArgumentException(fids[i]);
					}
					// Sent copies are marked with isDel and handed to the same deleteInMailBase
					// batch as received copies.
					outVolver.setIsDel(true);
					inMailList.add(outVolver);
					inMailBaseList.add(outVolver.getInMailBase());
				} catch (Exception e) {
					OperateLogManager.addOperation(request, "删除邮件失败", false,
							7);
					e.printStackTrace(LogUtil.getErrorStream(log));
					throw e;
				}
			}
			inMailProxy.deleteInMailBase(inMailList);
			// As in removeMail, reindex errors are only logged and do not change the success
			// result.
			try {
				for (InMailBase m : inMailBaseList) {
					searchHandler(m, 2);
				}
			} catch (Exception e) {
				log.error(new StringBuilder().append("邮件建立索引失败!")
						.toString());
				e.printStackTrace(LogUtil.getErrorStream(log));
			}
			result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("删除发件箱邮件失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * 删除草稿箱邮件
	 */
	public ActionForward removeDraftMail(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Deletes drafts by mail id, where ownership means userId equals the draft's sender. Ids
		// that load as null are skipped silently, so a vs of only unknown ids still reports
		// success with an empty batch.
		String userId = request.getParameter("userId");
		String vs = request.getParameter("vs");
		String[] fids = vs.substring(0, vs.length() - 1).split(",");
		MobileResult result = new MobileResult();
		try {
			InMailProxy inMailProxy = new InMailProxy();
			List inMailList = new ArrayList();
			InMailBase inMailBase = null;
			for (int i = 0; i < fids.length; i++) {
				inMailBase = inMailProxy.getInMailBaseById(fids[i]);
				// The sender check throws on the first foreign draft before deleteInMailDraft
				// runs, leaving every draft in the request untouched.
				if (inMailBase != null && !StringUtils.equals(userId, inMailBase.getSender())) {
					throw new IllegalArgumentException(fids[i]);
				}
				if (inMailBase != null) {
					inMailList.add(inMailBase);
				}
			}
			// Drafts go through deleteInMailDraft, not deleteInMailBase, and they are not
			// reindexed afterwards.
			inMailProxy.deleteInMailDraft(inMailList);
			result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("删除发件箱邮件失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	public ActionForward removeLitterMail(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Removes trash entries for good. vs holds id,type pairs, each ended by a semicolon, so
		// "a1,inmail;b2,outmail;" gives a1 as a received copy and b2 as a sent copy. Pairs of any
		// other type are skipped without error.
		String userId = request.getParameter("userId");
		String vs = request.getParameter("vs");
		String[] fids = vs.substring(0, vs.length() - 1).split(";");
		MobileResult result = new MobileResult();
		try {
			InMailProxy inMailProxy = new InMailProxy();
			String[] ids = null;
			List inMailLitter = new ArrayList();
			List<InMailBase> relateMailBaseList = new ArrayList<InMailBase>();
			for (int i = 0; i < fids.length; i++) {
				ids = fids[i].split(",");
				// An entry without a comma has no ids[1]; the resulting index exception fails the
				// whole request before any save.
				if (ids[1].equals("inmail")) {
					InMailInVolver inVolver = inMailProxy
							.getInMailInVolverById(ids[0]);
					if (!StringUtils.equals(userId, inVolver.getRecieverId())) {
						throw new IllegalArgumentException(ids[0]);
					}
					// Both isDel and isRealDel are set here, whereas removeMail and removeOutMail
					// set only isDel.
					inVolver.setIsDel(true);
					inVolver.setIsRealDel(true);
					inMailLitter.add(inVolver);
				} else if (ids[1].equals("outmail")) {
					InMailOutVolver outVolver = inMailProxy
							.getInMailOutVolverById(ids[0]);
					if (!StringUtils.equals(userId, outVolver.getUserId())) {
						throw new IllegalArgumentException(ids[0]);
					}
					outVolver.setIsDel(true);
					outVolver.setIsRealDel(true);
					inMailLitter.add(outVolver);
					relateMailBaseList.add(outVolver.getInMailBase());
				}
			}
			// Both kinds of copies are saved together through batchSaveOrUpdate, updating the rows
			// with the two flags rather than calling a delete; no reindexing follows.
			inMailProxy.batchSaveOrUpdate(inMailLitter);
			result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("删除垃圾箱邮件失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * Builds a search document of type inmail for one mail and submits it. The document holds the
	 * mail's fid, its title, the sender's full name looked up in HrCache, its save time, its
	 * content and the ids of everyone holding a copy, along with the caller's operate code. Each
	 * error is logged with a short message and rethrown to the caller.
	 */
	private void searchHandler(InMailBase inMailBase, int operate)
			throws Exception {
		log.debug(new StringBuilder().append("process userIds").toString());
		List<String> userIds = getMailUserIds(inMailBase);
		SearchDocInfo docInfo = new SearchDocInfo("inmail",
				inMailBase.getFid(), false, operate, inMailBase.getFtitle(),
				HrCache.getInstance().getUser(inMailBase.getSender())
						.getFname(), inMailBase.getSaveTime(), inMailBase
						.getContent(), userIds);

		// Attachments are added by the mail's fid only when the mail's flag says it has any; a
		// failure here stops the method before submit.
		if (inMailBase.getHasAccessory()) {
			try {
				docInfo.addAccessory(inMailBase.getFid());
			} catch (Exception e) {
				log.error(new StringBuilder().append("邮件附件保存错误").toString());
				throw e;
			}
		}
		try {
			docInfo.submit();
		} catch (Exception e) {
			log.error(new StringBuilder().append("邮件检索建立错误").toString());
			throw e;
		}
		

	}

	/**
	 * Collects the receiver id of every received copy, then the owner id of every sent copy of the
	 * same mail. Duplicates are kept, so a sender who also received the mail appears twice.
	 */
	private List<String> getMailUserIds(InMailBase inMailBase) throws Exception {
		List<String> userIds = new ArrayList<String>();
		InMailProxy proxy = new InMailProxy();
		try {
			List<InMailInVolver> inMailInVolverList = proxy
					.getInMailInVolverByMailId(inMailBase.getFid());

			for (InMailInVolver inVolver : inMailInVolverList) {
				userIds.add(inVolver.getRecieverId());
			}

			List<InMailOutVolver> inMailOutVolverList = proxy
					.getInMailOutVolverByMailId(inMailBase.getFid());

			for (InMailOutVolver outVolver : inMailOutVolverList) {
				userIds.add(outVolver.getUserId());
			}

		} catch (Exception e) {
			// The catch only rethrows, so any proxy error reaches searchHandler unchanged.
			throw e;
		}
		return userIds;
	}

	/**
	 * Marks received copies as read for userId. vs uses the same comma form as removeMail, and
	 * every copy must belong to userId before the proxy is called.
	 */
	public ActionForward setHasRead(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String vs = request.getParameter("vs");
		String[] fids = vs.substring(0, vs.length() - 1).split(",");
		MobileResult result = new MobileResult();
		try {
			StringBuffer title = new StringBuffer();
			InMailInVolver inVolver = null;
			List inVolverList = new ArrayList();
			InMailProxy inMailProxy = new InMailProxy();
			for (int i = 0; i < fids.length; i++) {
				inVolver = inMailProxy.getInMailInVolverById(fids[i]);
				if (!StringUtils.equals(userId, inVolver.getRecieverId())) {
					throw new IllegalArgumentException(fids[i]);
				}
				inVolverList.add(inVolver);
				title.append(inVolver.getInMailBase().getFtitle());
			}
			// setHasRead is called once for the whole list with the value true and the acting
			// user; if the loop threw, nothing is marked.
			inMailProxy.setHasRead(inVolverList, true, userId);
			result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("将邮件变为已读失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * Creates and sends a new mail from userId, using the client-supplied uuid as its id.
	 * Receiver, cc and bcc lists arrive as ids each followed by a separator; names for them are
	 * resolved through MobileUtils.getNames.
	 */
	public ActionForward mailsend(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String fid = request.getParameter("uuid");
		// A missing subject falls back to a default title. important and read are true whenever
		// the parameter is present at all, whatever its value.
		String subject = request.getParameter("subject") == null ? "无标题"
				: request.getParameter("subject");
		String receivers = request.getParameter("rs");
		String cc = request.getParameter("cs");
		String bcc = request.getParameter("ms");
		String body = request.getParameter("content");
		String attachments = request.getParameter("attachments") == null ? "false"
				: request.getParameter("attachments");
		boolean important = (request.getParameter("important") != null);
		// A sent mail always keeps a copy in the outbox.
		boolean save_outbox = true;
		boolean read = request.getParameter("read") != null;

		MobileResult result = new MobileResult();
		Map<String, String> mqs = MobileUtils.parseMultiRequest(request);
		// Multipart values replace every field read above; in this branch a missing attachments
		// value stays null rather than "false", which still parses as false below.
		if (mqs != null) {
			userId = mqs.get("userId");
			fid = mqs.get("uuid");
			subject = mqs.get("subject") == null ? "无标题" : mqs.get("subject");
			receivers = mqs.get("rs");
			cc = mqs.get("cs");
			bcc = mqs.get("ms");
			body = mqs.get("content");
			attachments = mqs.get("attachments");
			important = mqs.get("important") != null;
			read = mqs.get("read") != null;
		}

		// Drops the trailing separator, so "u1,u2," becomes "u1,u2"; null and empty lists are left
		// unchanged.
		if (!StringUtils.isEmpty(receivers)) {
			receivers = receivers.substring(0, receivers.length() - 1);
		}
		if (!StringUtils.isEmpty(cc)) {
			cc = cc.substring(0, cc.length() - 1);
		}
		if (!StringUtils.isEmpty(bcc)) {
			bcc = bcc.substring(0, bcc.length() - 1);
		}

		// new Boolean yields true only for "true" in any letter case, so null, "yes" or "1" all
		// mean no attachment.
		boolean hasAttach = new Boolean(attachments).booleanValue();
		String recieverNames = MobileUtils.getNames(receivers);
		String ccNames = MobileUtils.getNames(cc);
		String bccNames = MobileUtils.getNames(bcc);
		// The body is passed in two positions, and the current time is stamped as the mail's date.
		InMailBase inMailBase = new InMailBase(fid, subject, body, userId,
				receivers, recieverNames, cc, ccNames, bcc, bccNames, null,
				null, hasAttach, save_outbox, important, read, new Date(),
				false, null, false, body);

		try {
			InMailProxy inMailProxy = new InMailProxy();
			// The client's uuid is given to sendNewInMail in all three id positions.
			inMailProxy.sendNewInMail(inMailBase, fid, fid);
			// An exception from the attention call also produces the failed result, even though
			// sendNewInMail has already completed by then.
			if (StringUtils.equalsIgnoreCase(INMAIL_SEND, "2")) {
				inMailProxy.sendAttention(inMailBase, true);
			}
			result.getResultBean().setResultType("success");
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("邮件未能发送");
			ResponseUtil.write(response, result.toXml());
			return null;
		}

	}

	/**
	 * Returns one mail in full for userId. mail_type 0 loads a received copy by its id, 1 a sent
	 * copy and 2 a draft by the mail id; each branch fills the bean only when the row exists and
	 * belongs to userId. Any other type, a missing row or a foreign owner still yields success
	 * with an empty mails list, while a null mail_type fails on equals and gives the failed
	 * result.
	 */
	public ActionForward maildetail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String mail_type = request.getParameter("mail_type");
		String fid = request.getParameter("fid");
		boolean checkMail = false;
		InMailProxy mailProxy = new InMailProxy();
		MobileResult result = new MobileResult();
		try {
			String[] propertyNames = { "fid", "ftitle", "content", "dateTime",
					"sender", "receivers", "cc", "bcc", "hasAccessory",
					"attach" };
			BeanWrapper mailBeanWrapper = BeanWrapperUtil
					.buildBeanWrapper(propertyNames);
			Bean mailBean = mailBeanWrapper.getBean("inmail");
			List resultList = new ArrayList();
			// UploadProxy supplies the attachment rows; when it returns a list,
			// MobileUtils.buildAttachXML turns it into the attach string, otherwise attach stays
			// empty.
			UploadProxy proxy = new UploadProxy();
			if (mail_type.equals("0")) {
				InMailInVolver mailInVolver = mailProxy
						.getInMailInVolverById(fid);
				if (mailInVolver != null
						&& StringUtils.equals(userId, mailInVolver.getRecieverId())) {
					checkMail = true;
					String strAttach = "";
					List<AccessoryBase> accessorys = proxy
							.getAccessorys(mailInVolver.getInMailBase()
									.getFid());
					if (accessorys != null) {
						strAttach = MobileUtils.buildAttachXML(accessorys);
					}

					mailBean.setString("fid", mailInVolver.getFid());
					mailBean.setString("ftitle", mailInVolver.getInMailBase()
							.getFtitle());
					// Only the inbox branch passes the content through SysUtil.formatStringForApp;
					// outbox and draft content is returned as stored.
					mailBean.setString("content", SysUtil.formatStringForApp(mailInVolver.getInMailBase().getContent()));
					mailBean.setString("dateTime", CommonUtils.format(
							mailInVolver.getRecieveDate(),
							"yyyy-MM-dd HH:mm:ss"));
					mailBean.setString(
							"sender",
							HrCache.getInstance()
									.getUser(
											mailInVolver.getInMailBase()
													.getSender()).getFname());

					// When the mail has no stored receiver names, the viewer's own full name is
					// shown as the receiver.
					if (mailInVolver.getInMailBase().getRecieverNames() != null) {
						mailBean.setString("receivers", mailInVolver
								.getInMailBase().getRecieverNames());
					} else {
						mailBean.setString("receivers", HrCache.getInstance()
								.getUser(userId).getFname());
					}
					mailBean.setString("cc",
							mailInVolver.getInMailBase().getCcnames());
					// Bcc ids and names are parallel comma lists matched by index: for bcids
					// "u1,u2" and bcnames "A,B", viewer u2 sees bcc B. The viewer only sees their
					// own bcc entry, and the field stays unset when they are not in the list.
					if (mailInVolver.getInMailBase().getBcids() != null) {
						String[] bs = mailInVolver.getInMailBase().getBcids()
								.split(",");
						String[] bcc = mailInVolver.getInMailBase().getBcnames()
								.split(",");
						for (int i = 0; i < bs.length; i++) {
							if (userId.equals(bs[i])) {
								mailBean.setString("bcc", bcc[i]);
								break;
							}
						}
					}
					mailBean.setString("hasAccessory", mailInVolver
							.getInMailBase().getHasAccessory() ? "YES" : "NO");
					mailBean.setString("attach", strAttach);
					resultList.add(mailBean);
					// 如果邮件未读，邮件阅读后发送邮件通知
					if (!mailInVolver.getHasRead()) {
						// The read flag is set twice: once through the proxy for a one-element
						// list and once directly on this copy, which is then saved with
						// saveOrUpdateObject.
						List inVolverList = new ArrayList();
						inVolverList.add(mailInVolver);
						InMailProxy inMailProxy = new InMailProxy();
						inMailProxy.setHasRead(inVolverList, true, userId);
						mailInVolver.setHasRead(true);
						mailProxy.saveOrUpdateObject(mailInVolver);
						// 以下是发送已读后的邮件通知添加
						String sender = HrCache.getInstance().getUser(userId)
								.getFname();
						// The notice goes to the mail's original sender from the viewer; sender
						// here holds the reader's name for the memo. It carries a fresh UUID,
						// message type 5 and the mail's fid as related id.
						String title = new StringBuilder("邮件已读：").append(
								mailInVolver.getInMailBase().getFtitle())
								.toString();
						String memo = new StringBuilder(String.valueOf(sender)).append("查看了您发送的邮件")
								.toString();
						String content = "";
						AttentionBase attentionBase = new AttentionBase();
						attentionBase.setFid(UUID.randomUUID().toString());
						attentionBase.setSenddate(new Date());
						attentionBase.setUserid(mailInVolver.getInMailBase()
								.getSender());
						attentionBase.setSenderid(userId);
						attentionBase.setTitle(title);
						attentionBase.setMemo(memo);
						attentionBase.setContent(content);
						attentionBase.setUrl("");
						attentionBase
								.setMessagetype("5");
						attentionBase
								.setRelativeId(mailInVolver.getInMailBase()
										.getFid());

						AttentionProxy attentionProxy = new AttentionProxy();
						attentionProxy.sendAttention(attentionBase);
					}
				}
			} else if (mail_type.equals("1")) {
				// Sent-copy branch: ownership is the copy's user id, and the full receiver, cc and
				// bcc names are shown because the viewer is the sender.
				InMailOutVolver mailOutVolver = mailProxy
						.getInMailOutVolverById(fid);
				if (mailOutVolver != null
						&& StringUtils.equals(userId, mailOutVolver.getUserId())) {
					checkMail = true;
					String strAttach = "";
					List<AccessoryBase> attachs = proxy
							.getAccessorys(mailOutVolver.getInMailBase()
									.getFid());
					if (attachs != null) {
						strAttach = MobileUtils.buildAttachXML(attachs);
					}
					mailBean.setString("fid", mailOutVolver.getFid());
					mailBean.setString("ftitle", mailOutVolver.getInMailBase()
							.getFtitle());
					mailBean.setString("content", mailOutVolver.getInMailBase()
							.getContent());
					mailBean.setString("dateTime", CommonUtils.format(
							mailOutVolver.getSendDate(), "yyyy-MM-dd HH:mm:ss"));
					mailBean.setString(
							"sender",
							HrCache.getInstance()
									.getUser(
											mailOutVolver.getInMailBase()
													.getSender()).getFname());
					mailBean.setString("receivers", mailOutVolver
							.getInMailBase().getRecieverNames());
					mailBean.setString("cc", mailOutVolver.getInMailBase()
							.getCcnames());
					mailBean.setString("bcc", mailOutVolver.getInMailBase()
							.getBcnames());
					mailBean.setString("hasAccessory", mailOutVolver
							.getInMailBase().getHasAccessory() ? "YES" : "NO");
					mailBean.setString("attach", strAttach);
					resultList.add(mailBean);
				}
			} else if (mail_type.equals("2")) {
				// Draft branch: the row is loaded by the mail id itself, owned by its sender and
				// dated by its save time.
				InMailBase mail = mailProxy.getInMailBaseById(fid);
				if (mail != null && StringUtils.equals(userId, mail.getSender())) {
					checkMail = true;
					String strAttach = "";
					List<AccessoryBase> attachs = proxy.getAccessorys(mail
							.getFid());
					if (attachs != null) {
						strAttach = MobileUtils.buildAttachXML(attachs);
					}
					mailBean.setString("fid", mail.getFid());
					mailBean.setString("ftitle", mail.getFtitle());
					mailBean.setString("content", mail.getContent());
					mailBean.setString("dateTime", CommonUtils.format(
							mail.getSaveTime(), "yyyy-MM-dd HH:mm:ss"));
					mailBean.setString("sender",
							HrCache.getInstance().getUser(mail.getSender())
									.getFname());
					mailBean.setString("receivers", mail.getRecieverNames());
					mailBean.setString("cc", mail.getCcnames());
					mailBean.setString("bcc", mail.getBcnames());
					mailBean.setString("hasAccessory", mail.getHasAccessory() ? "YES"
							: "NO");
					mailBean.setString("attach", strAttach);
					resultList.add(mailBean);
				}
			}
			// Success and the mails list are written even when no branch filled the bean, so an
			// empty list means not found or not owned.
			result.getResultBean().setResultType("success");
			String xml = JsonUtil.listDynaBeanToXml(resultList, "mail", "mails");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("查看邮件详细失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}

	/**
	 * Lists sent copies newest first, always paged 20 at a time, so a missing page means offset 0.
	 * The Sort is built from the request, then its name and type are overwritten with sendDate
	 * descending.
	 */
	public ActionForward mailOutbox(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String page = request.getParameter("page");
		Sort sort = new Sort(request);
		sort.setSortName("sendDate");
		sort.setSortType("desc");
		int istart = 0;
		try {
			istart = Integer.parseInt(page) * 20;
		} catch (Exception e) {
			istart = 0;
		}
		MobileResult result = new MobileResult();
		try {
			InMailProxy proxy = new InMailProxy();
			List<InMailOutVolver> rs = proxy.getInMailOutVolverList(userId,
					null, false, null, null, null, null, sort, istart, 20);
			String[] properties = { "fid", "ftitle", "dateTime", "state",
					"hasAccessory", "content" };
			BeanWrapper wrapper = BeanWrapperUtil
					.buildBeanWrapper(properties);
			List<Bean> beans = new ArrayList<Bean>();
			for (InMailOutVolver m : rs) {
				Bean bean = wrapper.getBean("bean");
				bean.setString("fid", m.getFid());
				bean.setString("ftitle", m.getInMailBase().getFtitle());
				bean.setString("dateTime",
						CommonUtils.format(m.getSendDate(),
								"yyyy-MM-dd HH:mm:ss"));
				bean.setString("state", m.getHasRead() ? "YES" : "NO");
				bean.setString("hasAccessory", m.getInMailBase()
						.getHasAccessory() ? "YES" : "NO");
				bean.setString("content", m.getInMailBase().getContent());
				beans.add(bean);
			}
			String xml = JsonUtil.listDynaBeanToXml(beans, "inmail", "inmails");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问收件箱失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}

	}

	/**
	 * Lists drafts 20 per page by save time descending, passing the sort name and type as strings
	 * and null for key, unlike searchMailDraft.
	 */
	public ActionForward mailDraftbox(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String page = request.getParameter("page");
		Sort sort = new Sort(request);
		sort.setSortName("saveTime");
		sort.setSortType("desc");
		int istart = 0;
		try {
			istart = Integer.parseInt(page) * 20;
		} catch (Exception e) {
			istart = 0;
		}
		MobileResult result = new MobileResult();
		try {
			InMailProxy proxy = new InMailProxy();
			List<InMailBase> rs = proxy.getInMailDraftList(userId, null, null,
					null, sort.getSortName(), sort.getSortType(), istart, 20);
			String[] properties = { "fid", "ftitle", "dateTime",
					"hasAccessory", "content" };
			BeanWrapper wrapper = BeanWrapperUtil
					.buildBeanWrapper(properties);
			List<Bean> beans = new ArrayList<Bean>();
			for (InMailBase m : rs) {
				Bean bean = wrapper.getBean("bean");
				bean.setString("fid", m.getFid());
				bean.setString("ftitle", m.getFtitle());
				bean.setString("dateTime",
						CommonUtils.format(m.getSaveTime(),
								"yyyy-MM-dd HH:mm:ss"));
				bean.setString("hasAccessory",
						m.getHasAccessory() ? "YES" : "NO");
				bean.setString("content", m.getContent());
				beans.add(bean);
			}
			String xml = JsonUtil.listDynaBeanToXml(beans, "inmail", "inmails");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问草稿箱失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}

	}

	/**
	 * The trash list comes from MailProxy.getInMailLitterList for userId with null for the other
	 * three arguments, and its items go straight into the inmail XML without the conversion loop
	 * used by the other listings.
	 */
	public ActionForward mailLitterbox(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		String page = request.getParameter("page");
		Sort sort = new Sort(request);
		sort.setSortName("dateTime");
		sort.setSortType("desc");
		int istart = 0;
		try {
			istart = Integer.parseInt(page) * 20;
		} catch (Exception e) {
			istart = 0;
		}
		MobileResult result = new MobileResult();
		try {
			MailProxy proxy = new MailProxy();
			List beans = proxy.getInMailLitterList(userId, null, null, null);
			String xml = JsonUtil.listDynaBeanToXml(beans, "inmail", "inmails");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(xml);
			String x = result.toXml();
			ResponseUtil.write(response, x);
			return null;
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问收件箱失败");
			ResponseUtil.write(response, result.toXml());
			return null;
		}
	}
}
