/*
 * Keeps an in-memory copy of the organisation: users and units keyed by id, the unit-user
 * assignment list, a synthetic root unit and a built-in admin user. getInstance hands out one
 * shared instance, and init must run before lookups so that HrProxy fills the maps; calling init
 * again reloads them in place. Unknown user ids resolve to admin, and units not in the cache are
 * fetched from HrProxy on demand. The leader methods walk from a unit's master user up the
 * reportUnitId chain.
 */
package com.e3.model.hr;

import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.HrVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HrCache {

	private static final Log log = LogFactory.getLog(HrCache.class);
	private final Map<String, HrUser> userMap = new HashMap<String, HrUser>();
	private final Map<String, HrUnit> unitMap = new HashMap<String, HrUnit>();
	/**
	 * Replaced with a new list on each init, so callers holding the old list keep stale data.
	 */
	private List<HrUnitUser> unituserlist = new ArrayList<HrUnitUser>();
	/**
	 * Stays the same object across reloads; admin's unit set points to it.
	 */
	private final HrUnit rootUnit = new HrUnit();
	private final HrUnit showUnit;
	private HrVersion hrVersion;
	private final HrUser admin;
	private static HrCache hrCache;

	private HrCache() {
		rootUnit.setFid("root");
		showUnit = new HrUnit();
		admin = new HrUser();
		admin.setFid("admin");
		admin.setFname("系统管理员");
	}

	public void init() throws Exception {
		HrProxy hrProxy = new HrProxy();
		// Clearing rather than replacing keeps the map objects returned by getUserMap and
		// getUnitMap live across reloads, and drops entries removed at the source.
		userMap.clear();
		unitMap.clear();
		hrProxy.initHrCache(userMap, unitMap, rootUnit, showUnit);
		unituserlist = hrProxy.initUnitUserList();
		//admin
		Set<HrUnit> rootUnits = new HashSet<HrUnit>();
		rootUnits.add(rootUnit);
		admin.setUnits(rootUnits);
		hrVersion = hrProxy.getHrVersion();

	}

	public static HrCache getInstance() {
		if (hrCache == null) {
			hrCache = new HrCache();
		}
		return hrCache;
	}

	public HrUnit getUnit(String unitId) {
		if (StringUtils.isBlank(unitId)) {
			return null;
		}
		
		if (unitMap.get(unitId) != null) {
			return unitMap.get(unitId);
		}
		
		 // For an id missing from the cache, the unit is loaded from HrProxy and its name is
		 // wrapped in a marker prefix. Any failure, including a null result that makes setFname
		 // throw, yields an empty unit with a blank name, so only blank ids return null.
		 HrUnit hrUnit = new HrUnit();
		HrProxy hrproxy =new HrProxy();
		try {
			hrUnit = hrproxy.getHrUnitById(unitId);
		
		hrUnit.setFname("原〈"+hrUnit.getFname()+"〉");
		} catch (Exception e) {
			hrUnit =new HrUnit();
			hrUnit.setFname("");

		}
		return hrUnit;

	}

	public HrUser getUser(String userId) {
		// Never returns null: "admin", and any id missing from userMap (null included), give the
		// built-in admin user.
		if ("admin".equals(userId)) {
			return admin;
		}
		HrUser hrUser = userMap.get(userId);
		if (hrUser == null) {
			return admin;
		}
		return hrUser;
	}

	public HrUser getUserByNameOrPinyin(String name) {
		HrUser result = null;
		// Returns the first user whose name or pinyin equals the input exactly; with duplicates,
		// the winner depends on HashMap iteration order. Returns null if none match.
		for (HrUser user : userMap.values()) {
			if (StringUtils.equals(name, user.getFname())) {
				result = user;
				break;
			} else if (StringUtils.equals(name, user.getPinyin())) {
				result = user;
				break;
			}
		}
		return result;
	}

	public Map<String, HrUser> getUserMap() {
		return userMap;
	}

	public Map<String, HrUnit> getUnitMap() {
		return unitMap;
	}

	public List<HrUnitUser> getUnituserlist() {
		return unituserlist;
	}

	public void setUnituserlist(List<HrUnitUser> unituserlist) {
		this.unituserlist = unituserlist;
	}

	/***
	 * 首先获取指定用户所在的单位。
	 * 判断该用户所在单位的部门领导是否为当前用户。
	 * 如果不是，则取部门领导；否则,上溯至上一个单位的部门领导。
	 * @param userId
	 * @param unitId
	 * @param allowDuplicate
	 *            允许管理者自己是自己的领导
	 * @return
	 */
	public HrUser getUserLeader(final String userId, final String unitId,
			final boolean allowDuplicate) {
		final HrUnit unit = getUnit(unitId);
		final String masterId = unit.getMasterUserId();
		if (masterId == null) {
			return null;
		}

		// When the user is their own unit's master, the parent's master is used. A blank
		// reportUnitId gives a null parent, so the user is returned as their own leader. Example:
		// U masters A, and A reports to B, also mastered by U; with allowDuplicate false the
		// search recurses from B, with true it returns U.
		if (masterId.equals(userId)) {
			final HrUnit parentUnit = getUnit(unit.getReportUnitId());
			if (parentUnit == null) { // 最上级
				return getUser(masterId);
			} else {
				final String parentUnitMasterId = parentUnit.getMasterUserId();
				if (StringUtils.equalsIgnoreCase(masterId, parentUnitMasterId)) {
					if (!allowDuplicate) {
						return getUserLeader(masterId, parentUnit.getFid(),
								false);
					}
				}
				// An unknown parent id yields an empty unit whose null master id resolves to admin
				// through getUser.
				return getUser(parentUnitMasterId);
			}
		} else {
			return getUser(masterId);
		}
	}

	public HrVersion getHrVersion() {
		return hrVersion;
	}

	public List<HrUser> getUserUpperLeader(final String userId) {
		Set<HrUnit> units = getUser(userId).getUnits();
		List<HrUser> hrUserS = new ArrayList<HrUser>();
		// One leader per unit the user belongs to; indexOf drops repeats using HrUser equality.
		for (HrUnit unit : units) {
			HrUser hruser = this.getUserLeader(userId, unit.getFid(), false);
			if (hrUserS.indexOf(hruser) == -1) {
				hrUserS.add(hruser);
			}
		}
		return hrUserS;
	}

	/**
	 * 递归获取所有上级领导
	 * 
	 * @param userId
	 *            当前用户
	 * @param hrUserS
	 *            存放上级领导
	 * @return
	 */
	public List<HrUser> getUserLeader(final String userId,
			List<HrUser> hrUserS) {
		Set<HrUnit> units = getUser(userId).getUnits();
		for (HrUnit unit : units) {
			if (StringUtils.isEmpty(unit.getMasterUserId())) {
				continue;
			}
			HrUser hruser = this.getUser(unit.getMasterUserId());
			// A master already in the list is skipped before recursing, which also stops the walk
			// when units form a loop.
			if (hrUserS.indexOf(hruser) != -1) {
				continue;
			}
			hrUserS.add(hruser);
			HrUnit parentUnit = this.getUnit(unit.getReportUnitId());
			if (parentUnit != null) {
				// Recurses from the parent unit's master, so each ancestor's units are visited in
				// turn.
				hrUserS = this.getUserLeader(parentUnit.getMasterUserId(),
						hrUserS);
			}
		}
		return hrUserS;
	}

	/**
	 * 获取指定角色的用户
	 * 
	 * @param RolerId
	 */
	public List<HrUser> getHrUserByRoler(String RolerId) {
		List<HrUser> hrUserS = new ArrayList<HrUser>();
		for (HrUser user : userMap.values()) {
			try {
				// Any exception, for example from a null role id or a null state, skips that user
				// instead of failing the scan.
				if (user.getRolerId().equals(RolerId) && user.getState()) {
					hrUserS.add(user);
				}
			} catch (Exception e) {
				continue;
			}
		}
		return hrUserS;
	}

	/**
	 * 获取指定岗位的用户
	 * 
	 * @param positionId
	 */
	public List<HrUser> getHrUserByPosition(String positionId) {
		List<HrUser> hrUserS = new ArrayList<HrUser>();
		for (HrUnitUser unituser : unituserlist) {
			try {

				if (unituser.getPositionId().equals(positionId)
						&& unituser.getIsUsed()) {
					// getUser maps ids missing from the cache to admin, so such assignments add
					// the admin user.
					hrUserS.add(getUser(unituser.getUserId()));
				}
			} catch (Exception e) {
				continue;
			}
		}
		return hrUserS;
	}

}
