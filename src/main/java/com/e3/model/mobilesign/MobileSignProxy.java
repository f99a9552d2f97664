/*
 * Offers the service calls for mobile signing, and each call opens a Hibernate session through
 * E3HibernateUtil, works through a MobileSignDao or E3CommonDao, and closes the session in a
 * finally block. Writes take a transactional session, commit on success, and on any exception roll
 * back and rethrow. Saving a sign first works out who receives it from the settings row and the HR
 * cache (upper leaders, or direct leaders, plus any assigned users), then saves one share row per
 * recipient together with the sign in a single transaction. Reads return DAO results once the
 * session is closed, and toExcel turns a list of signs into a spreadsheet.
 */
package com.e3.model.mobilesign;

import com.e3.Constants;
import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrProxy;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.MobileSignBase;
import com.e3.orm.e3.MobileSignReply;
import com.e3.orm.e3.MobileSignSet;
import com.e3.orm.e3.MobileSignShare;
import com.e3.pubsub.Sort;
import com.e3.utils.CommonUtils;
import com.e3.utils.ExcelUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.hibernate.Session;

/**
 * 手机端方式
 */
public class MobileSignProxy {
	
	/**
	 * Saves the share rows and the sign in one transaction the same way SaveMobileSign does, but
	 * leaves shareIds and shareNames on msb as the caller set them.
	 */
	public void SaveMobileSign2(MobileSignBase msb) throws Exception {
		List<MobileSignShare> signShareList = getMobileShare(msb);
		Session session = E3HibernateUtil.getTransactSession();
		try {
			E3CommonDao msdao = new E3CommonDao();
			for (MobileSignShare signShare : signShareList) {
				msdao.saveObjectForTranscation(signShare,session);
			}
			msdao.saveObjectForTranscation(msb,session);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 签到，添加到签到表，并分享
	 * @param msb
	 * @throws Exception
	 */
	public void SaveMobileSign(MobileSignBase msb) throws Exception {
		// msb must already carry its fid, userId and signDate, because every share row copies
		// them; the recipient list is built before the transactional session is opened.
		List<MobileSignShare> signShareList = getMobileShare(msb);
		
		Session session = E3HibernateUtil.getTransactSession();
		try {
			StringBuffer ids = new StringBuffer();
			StringBuffer names = new StringBuffer();
			E3CommonDao msdao = new E3CommonDao();
			// Each share row is saved, and its recipient id and name are collected for the sign's
			// summary fields; a recipient missing from HrCache makes getUser return null here.
			for (MobileSignShare signShare : signShareList) {
				msdao.saveObjectForTranscation(signShare,session);
				ids.append(signShare.getShareUserId());
				ids.append(",");
				names.append(HrCache.getInstance().getUser(signShare.getShareUserId()).getFname());
				names.append(",");
			}
			String shareIds = ids.toString();
			String shareNames = names.toString();
			// For recipients u1 and u2 with names A and B, the text "u1,u2," is cut to "u1,u2" and
			// "A,B," to "A,B". With no recipients both stay empty strings, and the single length
			// check covers both because each entry adds one comma to each buffer.
			if (shareIds.length() > 0) {
				shareIds = shareIds.substring(0, shareIds.length() - 1);
				shareNames = shareNames.substring(0, shareNames.length() - 1);
			}
			msb.setShareIds(shareIds);
			msb.setShareNames(shareNames);
			// The sign is saved after its share rows but inside the same transaction, so a failure
			// while saving either one rolls back all of them.
			msdao.saveObjectForTranscation(msb,session);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 签到设置
	 * @param mss
	 * @throws Exception
	 */
	public void SaveMobileSignSet(MobileSignSet mss) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		try {
			MobileSignDao msdao = new MobileSignDao(session);
			// Deleting every existing settings row before saving the new one keeps the table at
			// one row, which getMobileSignSet's uniqueResult relies on; if the save fails, the
			// rollback restores the old row.
			msdao.delMobileSignSet();
			msdao.saveObject(mss);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 签到回复
	 * @param msr
	 * @throws Exception
	 */
	public void SaveMobileSignReply(MobileSignReply msr) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		try {
			MobileSignDao msdao = new MobileSignDao(session);
			msdao.saveObject(msr);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 签到时自动分享到相关leader
	 * @param msb
	 */
	private void SaveMobileShare(MobileSignBase msb) {
		// Computes the recipients with the same rules as getMobileShare, but writes each share row
		// straight away in its own transaction instead of returning them.
		String userId = msb.getUserId();
		Session session = E3HibernateUtil.getTransactSession();
		try {
			MobileSignDao msdao = new MobileSignDao(session);
			MobileSignSet mobileSignSet = msdao.getMobileSignSet();
			List<HrUser> hrUserS = new ArrayList<HrUser>();
			HrProxy hrProxy = new HrProxy();
			if (mobileSignSet != null && mobileSignSet.getUpperLeader()) {
				HrUser selfUser = HrCache.getInstance().getUser(userId);
				hrUserS = HrCache.getInstance().getUserUpperLeader(userId);
				if (hrUserS.contains(selfUser)) {
					hrUserS.remove(selfUser);
					List<HrUnitUser> hrUnitUsers = hrProxy.getHrUnitUserByUserId(userId);
					for (HrUnitUser hrUnitUser : hrUnitUsers) {
						HrUnit unit = HrCache.getInstance().getUnit(hrUnitUser.getUnitId());
						HrUser leader = HrCache.getInstance().getUserLeader(userId, unit.getFid(), false);
						hrUserS.add(leader);
					}
				}
			} else if (mobileSignSet != null && mobileSignSet.getLeader()) {
				hrUserS = HrCache.getInstance().getUserLeader(userId, hrUserS);
			}
			if (mobileSignSet != null && mobileSignSet.getAssign()) {
				String[] userIds = StringUtils.split(mobileSignSet.getAssignUserId(), ",");
				for (String userid : userIds) {
					HrUser hruser = HrCache.getInstance().getUser(userid);
					if (!hrUserS.contains(hruser)) {
						hrUserS.add(hruser);
					}
				}
			}
			for (HrUser hrUser : hrUserS) {
				MobileSignShare mobileSignShare = new MobileSignShare();
				mobileSignShare.setFid(UUID.randomUUID().toString());
				mobileSignShare.setSignfid(msb.getFid());
				mobileSignShare.setSignUserId(msb.getUserId());
				mobileSignShare.setShareUserId(hrUser.getFid());
				mobileSignShare.setSignDate(msb.getSignDate());
				msdao.saveObject(mobileSignShare);
			}
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * Builds the unsaved share rows for one sign; SaveMobileSign and SaveMobileSign2 save them.
	 * The recipients come from the settings row and HrCache, and each recipient gets a new random
	 * UUID as the row fid.
	 */
	private List<MobileSignShare> getMobileShare(MobileSignBase msb) {
		String userId = msb.getUserId();
		List<MobileSignShare> signShareList = new ArrayList<MobileSignShare>();
		Session session = E3HibernateUtil.getSession();
		try {
			MobileSignDao msdao = new MobileSignDao(session);
			MobileSignSet mobileSignSet = msdao.getMobileSignSet();
			List<HrUser> hrUserS = new ArrayList<HrUser>();
			HrProxy hrProxy = new HrProxy();
			// The upper-leader setting takes precedence; the direct-leader branch runs only when
			// upper-leader sharing is off, while assigned users are added after either branch.
			if (mobileSignSet != null && mobileSignSet.getUpperLeader()) {
				HrUser selfUser = HrCache.getInstance().getUser(userId);
				hrUserS = HrCache.getInstance().getUserUpperLeader(userId);
				// When the user is listed as their own upper leader, they are removed and replaced
				// by the leader of each unit they belong to. A leader already listed is not added
				// again, so each user gets one share row.
				if (hrUserS.contains(selfUser)) {
					hrUserS.remove(selfUser);
					List<HrUnitUser> hrUnitUsers = hrProxy.getHrUnitUserByUserId(userId);
					for (HrUnitUser hrUnitUser : hrUnitUsers) {
						HrUnit unit = HrCache.getInstance().getUnit(hrUnitUser.getUnitId());
						// The lookup passes the unit's id, and a unit without a leader yields
						// null, which the final loop skips.
						HrUser leader = HrCache.getInstance().getUserLeader(userId, unit.getFid(), false);
						if (!hrUserS.contains(leader)) {
							hrUserS.add(leader);
						}
					}
				}
			} else if (mobileSignSet != null && mobileSignSet.getLeader()) {
				// The list built by getUserLeader replaces the empty list passed in.
				hrUserS = HrCache.getInstance().getUserLeader(userId, hrUserS);
			}
			if (mobileSignSet != null && mobileSignSet.getAssign()) {
				// StringUtils.split drops empty entries, so "a,,b" yields a and b, and an assigned
				// user who is already a recipient, by HrUser.equals, is not added a second time.
				String[] userIds = StringUtils.split(mobileSignSet.getAssignUserId(), ",");
				for (String userid : userIds) {
					HrUser hruser = HrCache.getInstance().getUser(userid);
					if (!hrUserS.contains(hruser)) {
						hrUserS.add(hruser);
					}
				}
			}
			for (HrUser hrUser : hrUserS) {
				if (hrUser == null) continue; // a unit without a leader
				MobileSignShare mobileSignShare = new MobileSignShare();
				mobileSignShare.setFid(UUID.randomUUID().toString());
				mobileSignShare.setSignfid(msb.getFid());
				mobileSignShare.setSignUserId(msb.getUserId());
				mobileSignShare.setShareUserId(hrUser.getFid());
				mobileSignShare.setSignDate(msb.getSignDate());
				signShareList.add(mobileSignShare);
			}
		} catch (Exception e) {
		}
		return signShareList;
	}
	
	public MobileSignSet getMobileSignSet() throws Exception {
		// When no settings row exists, a default row is built: upper-leader sharing on,
		// direct-leader and assigned sharing off, map area "中国" at map level 5. It is passed to
		// saveObject and returned; otherwise the stored row is read again and returned.
		MobileSignSet mobileSignSet = new MobileSignSet();
		try {
			Session session = E3HibernateUtil.getSession();
			MobileSignDao msdao = new MobileSignDao(session);
			if (msdao.getMobileSignSet() == null) {
				mobileSignSet.setFid(UUID.randomUUID().toString());
				mobileSignSet.setAssign(false);
				mobileSignSet.setAssignUserId(null);
				mobileSignSet.setAssignUserName(null);
				mobileSignSet.setLeader(false);
				mobileSignSet.setUpperLeader(true);
				mobileSignSet.setMapArea("中国");
				mobileSignSet.setMapLevel(5);
				msdao.saveObject(mobileSignSet);
			} else {
				mobileSignSet = msdao.getMobileSignSet();
			}
		} finally {
			E3HibernateUtil.closeSession();
		}
		return mobileSignSet;
	}
	
	public List<MobileSignBase> getShareMobileSign(String userId) throws Exception {
		try {
			// Read wrappers like this one open a plain session, return the DAO's result and close
			// the session in finally, so the objects they return are no longer attached to any
			// session.
			Session session = E3HibernateUtil.getSession();
			MobileSignDao msdao = new MobileSignDao(session);
			return msdao.getShareMobileSign(userId);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 查引用我的 
	 * @param signUserId
	 * @param startRow
	 * @param maxRow
	 * @return
	 * @throws Exception
	 */
	public List<MobileSignBase> getShareMobileSign(String userId, String signUserId, String firstDay,
			String lastDay, Integer startRow, Integer maxRow, Sort sort) throws Exception {
		try {
			// Invalid sort input reaches the caller as IllegalArgumentException from the DAO,
			// after the session has been closed.
			Session session = E3HibernateUtil.getSession();
			MobileSignDao msdao = new MobileSignDao(session);
			return msdao.getShareMobileSign(userId, signUserId, firstDay, lastDay, startRow, maxRow, sort);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	public int getShareMobileSignCount(String userId, String signUserId, String firstDay,
			String lastDay) throws Exception {
		try {
			// Takes the same filters as the paged getShareMobileSign, so it gives the total row
			// count for that list.
			Session session = E3HibernateUtil.getSession();
			MobileSignDao msdao = new MobileSignDao(session);
			return msdao.getShareMobileSignCount(userId, signUserId, firstDay, lastDay);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public int getMyMobileSignCount(String userId, String firstDay, String lastDay) throws Exception {
		try {
			// Counts the same rows that getMyMobileSign pages through for these bounds.
			Session session = E3HibernateUtil.getSession();
			MobileSignDao msdao = new MobileSignDao(session);
			return msdao.getMyMobileSignCount(userId, firstDay, lastDay);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	/**
	 * 签到记录查我的 
	 * @param userId
	 * @param startRow
	 * @param maxRow
	 * @return
	 * @throws Exception
	 */
	public List<MobileSignBase> getMyMobileSign(String userId, String firstDay, String lastDay, Integer startRow,
			Integer maxRow) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			MobileSignDao msdao = new MobileSignDao(session);
			return msdao.getMyMobileSign(userId, firstDay, lastDay, startRow, maxRow);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	/**
	 * 查某月签到记录 查我的
	 * @param userId
	 * @param firstDayOfMonth
	 * @param lastDayOfMonth
	 * @return
	 * @throws Exception
	 */
	public List<MobileSignBase> getMonthMyMobileSign(String userId, String firstDayOfMonth, String lastDayOfMonth)
			throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			MobileSignDao msdao = new MobileSignDao(session);
			return msdao.getMonthMyMobileSign(userId, firstDayOfMonth, lastDayOfMonth);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public List<MobileSignBase> getMonthShareMobileSign(String userId,
			String firstDayOfMonth, String lastDayOfMonth) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			MobileSignDao msdao = new MobileSignDao(session);
			return msdao.getMonthShareMobileSign(userId, firstDayOfMonth, lastDayOfMonth);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	public List<MobileSignReply> getMobileSignReplys(String signfid) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			MobileSignDao msdao = new MobileSignDao(session);
			return msdao.getMobileSignReplys(signfid);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	public List<MobileSignBase> shareMobileSignBase(String userId, String signDate) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			MobileSignDao msdao = new MobileSignDao(session);
			return msdao.shareMobileSignBase(userId, signDate);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	
	public List<MobileSignBase> myMobileSignBase(String userId, String signDate) throws Exception {
		try {
			Session session = E3HibernateUtil.getSession();
			MobileSignDao msdao = new MobileSignDao(session);
			return msdao.myMobileSignBase(userId, signDate);
		} finally {
			E3HibernateUtil.closeSession();
		}
	}
	public HSSFWorkbook toExcel(List userList) throws Exception {
        // The columns are name, department, sign time, sign place, sign note and phone; every
        // entry in userList must be a MobileSignBase or the cast throws ClassCastException.
        String[] headName = {"姓名","部门","签到时间","签到地点","签到说明","手机"};

        HSSFWorkbook workbook = ExcelUtil.createWorkBook("签到记录",headName);

        // Data rows start at row index 3, and each sign takes the next row, so two signs fill rows
        // 3 and 4.
        int startRow = 3;

        for(int i=0;i<userList.size();i++) {
            MobileSignBase baseinfo = (MobileSignBase) userList.get(i);

            HSSFSheet sheet = workbook.getSheet("签到记录");
            HSSFRow dataRow = sheet.createRow(startRow++);


            HSSFCell cell = dataRow.createCell(0);
            {
                if(baseinfo.getUserName() != null) {
                    cell.setCellValue(baseinfo.getUserName());
                }
            }
            //部门
            cell = dataRow.createCell(1);{
                // The department is the first unit that the user's unit set iterator yields, so a
                // user in several units shows only one; the user must exist in HrCache.
                HrUser user=  HrCache.getInstance().getUser(baseinfo.getUserId());
                Set<HrUnit> us = user.getUnits();
                Iterator<HrUnit> it=us.iterator();
                if(it.hasNext()){
                    String unitName=it.next().getFname();
                    if( unitName!= null) {
                        cell.setCellValue(unitName);
                    }
                }

            }
            //签到时间
            cell = dataRow.createCell(2);
            {
                if(baseinfo.getCreateDate() != null){
                    cell.setCellValue(CommonUtils.format(baseinfo.getCreateDate(),Constants.simpleDateFormate[1]));
                }
            }
            //签到地址
            cell = dataRow.createCell(3);
            {
                if(baseinfo.getAddress() != null){
                    cell.setCellValue(baseinfo.getAddress());		}
            }
            //说明
            cell = dataRow.createCell(4);
            {
                if(baseinfo.getSignContent() != null) {
                    cell.setCellValue(baseinfo.getSignContent());
                }
            }
            //手机
            cell = dataRow.createCell(5);
            {
                // The phone column holds the stored imei and is written as an empty string when it
                // is null, unlike the other columns, which stay blank.
                if(baseinfo.getImei() != null){
                    cell.setCellValue(baseinfo.getImei());
                }else{
                    cell.setCellValue("");
                }
            }

        }

        return workbook;

    }
}
