/*
 * Service layer for schedules, notes and their attachments; each public method wraps DAO work in a
 * session it opens and closes itself. Writes use a transactional session and either commit, or
 * roll back and rethrow; reads use a plain one. getScheduleBaseList turns request strings into
 * typed filters before calling ScheduleDao: the comma list into Integer types, the date strings
 * into Dates through parseDate, and selfFlag into the shared-only switch.
 * saveNoteItemAndCopyAccessorysOfNote saves a note and copies of the given attachments in one
 * transaction.
 */
package com.e3.model.schedule;

import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.model.manager.UploadDao;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.NotePaperBase;
import com.e3.orm.e3.ScheduleBase;
import com.e3.pubsub.Sort;
import com.e3.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Session;

/**
 * 日程与便签。Each method takes its own session from E3HibernateUtil, delegates to ScheduleDao and
 * closes the session in finally; writes commit, or roll back and rethrow.
 */
public class ScheduleProxy {

	/** 会议日程的名称前缀，见MeetAction中同意参加会议时建立的日程 */
	private static final String MEET_SCHEDULE_PREFIX = "会议提醒:";

	public void addScheduleBase(ScheduleBase scheduleBase) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		ScheduleDao dao = new ScheduleDao(session);
		try {
			dao.saveScheduleBase(scheduleBase);
			// The commit happens only after the save succeeds. Any exception rolls back and is
			// rethrown, and finally closes the session in every case.
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public void updateScheduleBase(ScheduleBase scheduleBase) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		ScheduleDao dao = new ScheduleDao(session);
		try {
			dao.updateScheduleBase(scheduleBase);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public void deleteScheduleBase(String fid) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		ScheduleDao dao = new ScheduleDao(session);
		try {
			// Deleting an absent fid changes nothing and still commits.
			dao.deleteScheduleBaseById(fid);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 根据fid得到日程，没有时为null
	 */
	public ScheduleBase getScheduleBaseById(String fid) throws Exception {
		Session session = E3HibernateUtil.getSession();
		ScheduleDao dao = new ScheduleDao(session);
		try {
			return dao.getScheduleBaseById(fid);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 用户在startDate至endDate之间（有交叠即可）的日程。
	 * 日期为"yyyy-MM-dd"（结束日取到当天23:59:59）、"yyyy-MM-dd HH:mm"或"yyyy-MM-dd HH:mm:ss"，空或无法解析时该端不限；
	 * ftypes为逗号分隔的日程类型，空时不限；selfFlag为false时（看别人的日程）只取共享的日程。
	 */
	public List<ScheduleBase> getScheduleBaseList(String userId, String ftypes, String startDate, String endDate,
			Boolean selfFlag) throws Exception {
		// For example, " 3 ,a,,5" yields [3, 5]: split drops empty tokens, each token is trimmed,
		// and non-numeric ones are skipped. An empty list means no type filter.
		List<Integer> types = new ArrayList<Integer>();
		String[] typeArr = StringUtils.split(ftypes, ",");
		if (typeArr != null) {
			for (String type : typeArr) {
				// isNumeric is true for "", hence the length check; a token such as "-1" is not
				// numeric and is skipped.
				if (StringUtils.isNumeric(type.trim()) && type.trim().length() > 0) {
					// A digit string beyond int range makes Integer.valueOf throw
					// NumberFormatException.
					types.add(Integer.valueOf(type.trim()));
				}
			}
		}
		// A date-only start stays at midnight, while a date-only end is stretched to 23:59:59.
		Date start = parseDate(startDate, false);
		Date end = parseDate(endDate, true);
		Session session = E3HibernateUtil.getSession();
		ScheduleDao dao = new ScheduleDao(session);
		try {
			// Only Boolean.FALSE asks for shared schedules only; null counts as viewing one's own
			// schedules and returns them all.
			return dao.getScheduleBaseList(userId, types, start, end, Boolean.FALSE.equals(selfFlag));
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * Returns null for blank text, for an unknown length, or for text that fails to parse; the
	 * matching end of the range then has no limit, and no exception is thrown.
	 */
	private Date parseDate(String value, boolean endOfDay) {
		if (StringUtils.isBlank(value)) {
			return null;
		}
		String text = value.trim();
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			// The pattern is picked by length alone: 19 characters for seconds, 16 for minutes, 10
			// for a date only. No two patterns share a length.
			if (text.length() != pattern.length()) {
				continue;
			}
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				// Non-lenient parsing rejects values such as month 13 or day 32 instead of rolling
				// them over into a later date.
				format.setLenient(false);
				Date date = format.parse(text);
				// Only a 10-character date used as an end is moved to the last second of that day;
				// fields left unset by the parse stay at zero.
				if (endOfDay && pattern.length() == 10) {
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					calendar.set(Calendar.HOUR_OF_DAY, 23);
					calendar.set(Calendar.MINUTE, 59);
					calendar.set(Calendar.SECOND, 59);
					date = calendar.getTime();
				}
				return date;
			} catch (ParseException e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * 撤销会议时删除参会人的会议日程（名称为"会议提醒:"加会议名称、内容为会议说明文本的会议类日程）
	 */
	public void resumeOfSchedule(String meetName, String meetMemo) throws Exception {
		// defaultString turns a null name or memo into "", so the name becomes the bare prefix.
		// Only schedules whose name and memo match exactly are deleted.
		String fname = MEET_SCHEDULE_PREFIX + StringUtils.defaultString(meetName);
		String fmemo = CommonUtils.getHtmlToText(StringUtils.defaultString(meetMemo));
		Session session = E3HibernateUtil.getTransactSession();
		ScheduleDao dao = new ScheduleDao(session);
		try {
			// FTYPE_MEETING limits the delete to meeting schedules, so other schedules with the
			// same name and memo are kept.
			dao.deleteScheduleBase(Integer.valueOf(ScheduleBase.FTYPE_MEETING), fname, fmemo);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 便签列表（见ScheduleDao.getNoteList）
	 */
	public List<NotePaperBase> getNoteList(String senderId, String receiverId, String searchName, String startDate,
			String endDate, String hasRead, Sort sort, int startRow, int maxRow) throws Exception {
		Session session = E3HibernateUtil.getSession();
		ScheduleDao dao = new ScheduleDao(session);
		try {
			return dao.getNoteList(senderId, receiverId, searchName, startDate, endDate, hasRead, sort, startRow, maxRow);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * relateId的附件
	 */
	public List<AccessoryBase> getAccessorysByRelateId(String relateId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		UploadDao dao = new UploadDao(session);
		try {
			// Returns the attachments whose relateId is the given id.
			return dao.getAccessorys(relateId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 保存便签，并把附件复制一份挂到这张便签上（文件本身共用）；同一事务
	 */
	public void saveNoteItemAndCopyAccessorysOfNote(NotePaperBase notePaperBase, List<AccessoryBase> accessorys)
			throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		ScheduleDao dao = new ScheduleDao(session);
		// This is the untyped E3CommonDao; it is used only to save the attachment copies on the
		// session passed in.
		E3CommonDao commonDao = new E3CommonDao();
		try {
			// The note is saved first, and each copy then takes the note's fid as its relateId.
			dao.saveNotePaperBase(notePaperBase);
			// With a null list only the note is saved.
			if (accessorys != null) {
				for (AccessoryBase accessory : accessorys) {
					AccessoryBase newAccessory = new AccessoryBase();
					// Each copy gets a new UUID and its own row; filePath is copied, so both rows
					// point to the same stored file.
					newAccessory.setFid(UUID.randomUUID().toString());
					newAccessory.setRelateId(notePaperBase.getFid());
					newAccessory.setFilePath(accessory.getFilePath());
					newAccessory.setLogicName(accessory.getLogicName());
					newAccessory.setRealName(accessory.getRealName());
					newAccessory.setSuffix(accessory.getSuffix());
					newAccessory.setFsize(accessory.getFsize());
					newAccessory.setIsDel(false);
					newAccessory.setContent(accessory.getContent());
					// Passing the same session puts the copies in the note's transaction, so a
					// failure on any copy rolls back the note as well.
					commonDao.saveObjectForTranscation(newAccessory, session);
				}
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
}
