/*
 * Serves a mobile client's contact book from a Struts dispatch action, with one public method per
 * request type that returns its data as XML in the response body. The read methods collect HR
 * users, units and positions from the in-memory HR cache and proxies, or a user's personal and
 * inner address-list groups. They copy each record into a dynamic bean built from a fixed list of
 * property names, turn each list into an XML fragment and append the fragments to a MobileResult
 * whose result type is "success" or "failed". addNote instead writes data: it saves one note per
 * receiver and then sends the queued attention messages in one batch. Every method writes its own
 * response and returns null, and the only field shared across requests is the date format, which
 * addNote clones before use.
 */
package com.e3.mobile.actions.hr;

import com.e3.mobile.MobileUtils;
import com.e3.mobile.actions.account.LayoutWorkProxy;
import com.e3.mobile.bean.MobileResult;
import com.e3.model.attention.AttentionProxy;
import com.e3.model.hr.HrCache;
import com.e3.model.hr.HrPositionProxy;
import com.e3.model.hr.HrProxy;
import com.e3.model.inneraddresslist.InnerAddressListProxy;
import com.e3.model.personaddresslist.PersonAddressListProxy;
import com.e3.model.schedule.ScheduleProxy;
import com.e3.orm.e3.AccessoryBase;
import com.e3.orm.e3.AttentionBase;
import com.e3.orm.e3.HrPosition;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUnitUser;
import com.e3.orm.e3.HrUser;
import com.e3.orm.e3.HrUserExt;
import com.e3.orm.e3.InnerAddressListGroupBase;
import com.e3.orm.e3.InnerAddressListGroupUser;
import com.e3.orm.e3.NotePaperBase;
import com.e3.orm.e3.PersonAddressListBase;
import com.e3.orm.e3.PersonAddressListGroupBase;
import com.e3.orm.e3.PersonAddressListGroupUser;
import com.e3.pubsub.Bean;
import com.e3.pubsub.BeanWrapper;
import com.e3.utils.BeanWrapperUtil;
import com.e3.utils.JsonUtil;
import com.e3.utils.LogUtil;
import com.e3.utils.ResponseUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanComparator;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class ContactAction extends DispatchAction {
	
	/**
	 * Struts runs all requests through one action instance and SimpleDateFormat keeps parse state,
	 * so this field is never parsed with directly; addNote works on a clone. The pattern expects
	 * input such as "yyyy-MM-dd HH:mm", with minutes and no seconds.
	 */
	private final SimpleDateFormat scheduleDateXmlFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	//搜索全部人员与单位
	
	public ActionForward findAllHrUser(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response) {
		// Of all these methods, only findAllHrUser reads userId for a server nonce check rather
		// than for a data lookup.
		String userId = request.getParameter("userId");
		MobileResult result = new MobileResult();
		try {
			// Runs before any data is read; any exception it throws goes to the catch below, so
			// the client gets only the "failed" envelope and no contact data.
			MobileUtils.checkServerNonce(userId,response);
			HrProxy hrproxy=new HrProxy();
			HrPositionProxy postionProxy=new HrPositionProxy();
			LayoutWorkProxy lwproxy = new LayoutWorkProxy();
			List<Bean> rs=new ArrayList<Bean>();
			// Both maps come from the shared cache, so users and units reflect its current
			// contents and need no database query here. Employees come out in the user map's
			// iteration order and are not sorted.
			Map<String, HrUser> userMap = HrCache.getInstance().getUserMap();
			Map<String, HrUnit> unitMap =  HrCache.getInstance().getUnitMap();
			// Each key passed to setString below is one of these names, so a new employee field
			// needs an entry here as well as a setString call.
			String[] propertyNames = { "userId", "userName", "unitpostId",
					"phone", "headImage","signing", "msn", "qq","pinyin","inTime"};
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			for (HrUser u:userMap.values()) {
				// Only users whose state is true are exported; findAllHrUser2 has no such filter.
				if(u.getState()){
				List<HrUnitUser> huus=hrproxy.getHrUnitUserByUserId(u.getFid());
				Bean employee = beanWrapper.getBean("employee");
				// Builds one "unitId,positionId;" pair for each unit assignment of the user, so a
				// user who holds two posts yields "U1,P1;U2,P2;" before trimming.
				StringBuffer sf = new StringBuffer();
				for (HrUnitUser hu:huus) {
					sf.append(hu.getUnitId());
					sf.append(",");
					sf.append(hu.getPositionId());
					sf.append(";");
				}
				// The inTime field is filled with the user number, not a date.
				employee.setString("inTime",u.getUserNo());
				employee.setString("userId",u.getFid());
				employee.setString("userName",u.getFname());
				String temp=sf.toString();
				// Drops the trailing ";" to give "U1,P1;U2,P2". With no assignments temp is "",
				// the end index is -1, and StringUtils.substring returns "" instead of throwing.
				employee.setString("unitpostId",StringUtils.substring(temp, 0, temp.length()-1));
				// Mobile, office and home numbers are joined with commas in that fixed order. A
				// missing number is concatenated as the text "null", so the client always receives
				// three comma-separated slots.
				employee.setString("phone", u.getMobilePhone()+","+u.getOfficePhone()+","+u.getFamilyPhone());
				HrUserExt userext =lwproxy.gethrUserExt(u.getFid()); if (userext == null) userext = new HrUserExt(); // no settings row until the first web logon
				employee.setString("headImage", userext.getImageUrl());
				employee.setString("signing",userext.getSigningMessages());
				employee.setString("msn", userext.getMsn());
				employee.setString("qq", userext.getQQ());
				employee.setString("pinyin", u.getPinyin());
				rs.add(employee);
				}
			}
			// The first name is the element for each bean and the second is the enclosing list
			// element; an empty list still yields its fragment.
			String hruser = JsonUtil.listDynaBeanToXml(rs,"employee", "employees");
			
			String[] propertyUnit = { "unitId", "unitName", "nickName",
					"reportUnitId", "masterUserId" };
			BeanWrapper UnitWrapper = BeanWrapperUtil.buildBeanWrapper(propertyUnit);
			List<Bean> unitS=new ArrayList<Bean>();
			Collection<HrUnit> uns=unitMap.values();
			List<HrUnit> uns2=new ArrayList<HrUnit>(uns);
			// NullComparator(false) treats null as lowest, so units without an fcode sort ahead of
			// all coded units and the rest follow in ascending fcode order.
			Collections.sort(uns2, new BeanComparator("fcode", new org.apache.commons.collections.comparators.NullComparator(false))); // the root unit may have no code
			for(HrUnit un:uns2){
				Bean unit=UnitWrapper.getBean("unit");
				unit.setString("unitId", un.getFid());
				unit.setString("unitName", un.getFname());
				unit.setString("nickName", un.getNickName());
				unit.setString("reportUnitId", un.getReportUnitId());
				unit.setString("masterUserId", un.getMasterUserId());
				unitS.add(unit);
			}
			String hrUnit = JsonUtil.listDynaBeanToXml(unitS,"unit", "units");
			
			String[] propertyPosition = { "positionId", "positionName" };
			BeanWrapper PositionWrapper = BeanWrapperUtil.buildBeanWrapper(propertyPosition);
			List<Bean> positions=new ArrayList<Bean>();
			for(HrPosition p:postionProxy.getAllPosition()){
				Bean position=PositionWrapper.getBean("position");
				position.setString("positionId", p.getFid());
				position.setString("positionName", p.getFname());
				positions.add(position);
			}
			String position = JsonUtil.listDynaBeanToXml(positions,"position", "positions");
			
			result.getResultBean().setResultType("success");
			// The three fragments are concatenated in a fixed order (employees, units, positions)
			// into one payload, and the client reads them from the same response.
			result.appendDynaBeanXml(hruser+hrUnit+position);
			String x=result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问内部通讯录失败");
			ResponseUtil.write(response, result.toXml());
		}
		
		// A null forward tells Struts not to render a view, because the XML has already been
		// written to the response.
		return null;
	}	
	
	//搜索全部人员
	public ActionForward findAllHrUser2(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response) {
		// userId is read but never used, so this variant does not check a nonce.
		String userId = request.getParameter("userId");
		MobileResult result = new MobileResult();
		try {
			HrProxy hrproxy=new HrProxy();
			HrPositionProxy postionProxy=new HrPositionProxy();
			LayoutWorkProxy lwproxy = new LayoutWorkProxy();
			List<Bean> rs=new ArrayList<Bean>();
			String[] propertyNames = { "userId", "userName", "unitpostId",
					"phone", "headImage","signing", "msn", "qq" };
			BeanWrapper beanWrapper = BeanWrapperUtil.buildBeanWrapper(propertyNames);
			Map<String, HrUser> userMap=HrCache.getInstance().getUserMap();
			int i=0;
			// Unlike findAllHrUser, users are exported whatever their state, and pinyin and inTime
			// are left out.
			for (HrUser u:userMap.values()) {

				List<HrUnitUser> huus=hrproxy.getHrUnitUserByUserId(u.getFid());
				StringBuffer sf = new StringBuffer();
				for (HrUnitUser hu:huus) {
					sf.append(hu.getUnitId());
					sf.append(",");
					sf.append(hu.getPositionId());
					sf.append(";");
				}
				Bean employee = beanWrapper.getBean("employee");
				employee.setString("userId",u.getFid());
				employee.setString("userName",u.getFname());
				String temp=sf.toString();
				// Same trimming as in findAllHrUser: "U1,P1;" becomes "U1,P1", and a user with no
				// assignment gets "".
				employee.setString("unitpostId",StringUtils.substring(temp, 0, temp.length()-1));
				employee.setString("phone", u.getMobilePhone()+","+u.getOfficePhone()+","+u.getFamilyPhone());
				HrUserExt userext =lwproxy.gethrUserExt(u.getFid()); if (userext == null) userext = new HrUserExt(); // no settings row until the first web logon
				employee.setString("headImage", userext.getImageUrl());
				employee.setString("signing",userext.getSigningMessages());
				employee.setString("msn", userext.getMsn());
				employee.setString("qq", userext.getQQ());
				rs.add(employee);
			}
			String hruser = JsonUtil.listDynaBeanToXml(rs,"employee", "employees");
			
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(hruser);
			String x=result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问内部通讯录失败");
			ResponseUtil.write(response, result.toXml());
		}
		
		return null;
	}
	//搜索全部单位
	public ActionForward findAllHrUnit(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		MobileResult result = new MobileResult();
		try {
			HrProxy hrproxy=new HrProxy();
			HrPositionProxy postionProxy=new HrPositionProxy();
			LayoutWorkProxy lwproxy = new LayoutWorkProxy();
			// Returns the same unit list, in the same fcode order, as the units section of
			// findAllHrUser, so clients can fetch units alone.
			Map<String, HrUnit> unitMap =  HrCache.getInstance().getUnitMap();
			Collection<HrUnit> rs=unitMap.values();
			List<HrUnit> rs2=new ArrayList<HrUnit>(rs);
			Collections.sort(rs2, new BeanComparator("fcode", new org.apache.commons.collections.comparators.NullComparator(false))); // the root unit may have no code
			String[] propertyUnit = { "unitId", "unitName", "nickName",
					"reportUnitId", "masterUserId" };
			BeanWrapper UnitWrapper = BeanWrapperUtil.buildBeanWrapper(propertyUnit);
			List<Bean> unitS=new ArrayList<Bean>();
			for(HrUnit un:rs2){
				Bean unit=UnitWrapper.getBean("unit");
				unit.setString("unitId", un.getFid());
				unit.setString("unitName", un.getFname());
				unit.setString("nickName", un.getNickName());
				unit.setString("reportUnitId", un.getReportUnitId());
				unit.setString("masterUserId", un.getMasterUserId());
				unitS.add(unit);
			}
			String hrUnit = JsonUtil.listDynaBeanToXml(unitS,"unit", "units");
			
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(hrUnit);
			String x=result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问内部通讯录失败");
			ResponseUtil.write(response, result.toXml());
		}
		
		return null;
	}
	//搜索全部职位
	public ActionForward findAllHrPosition(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		MobileResult result = new MobileResult();
		try {
			HrProxy hrproxy=new HrProxy();
			HrPositionProxy postionProxy=new HrPositionProxy();
			LayoutWorkProxy lwproxy = new LayoutWorkProxy();
			String[] propertyPosition = { "positionId", "positionName" };
			BeanWrapper PositionWrapper = BeanWrapperUtil.buildBeanWrapper(propertyPosition);
			List<Bean> positions=new ArrayList<Bean>();
			// Positions are exported in the order getAllPosition returns them, with no sorting
			// here.
			for(HrPosition p:postionProxy.getAllPosition()){
				Bean position=PositionWrapper.getBean("position");
				position.setString("positionId", p.getFid());
				position.setString("positionName", p.getFname());
				positions.add(position);
			}
			String position = JsonUtil.listDynaBeanToXml(positions,"position", "positions");
			
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(position);
			String x=result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问内部通讯录失败");
			ResponseUtil.write(response, result.toXml());
		}
		
		return null;
	}
	
	/**
	 * 搜索外部记录组
	 * 
	 * **/
	public ActionForward findOutGroup(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		MobileResult result = new MobileResult();
		try {
			PersonAddressListProxy addressListProxy=new PersonAddressListProxy();
			
			String[] propertyGroup = { "groupId", "groupName" };
			BeanWrapper PositionWrapper = BeanWrapperUtil.buildBeanWrapper(propertyGroup);
			List<Bean> positions=new ArrayList<Bean>();
			// userId comes straight from the request and selects whose personal address-list
			// groups are returned.
			List<PersonAddressListGroupBase> personAddressListGourp=addressListProxy.getAllGroup(userId);
			for(PersonAddressListGroupBase p:personAddressListGourp){
				Bean position=PositionWrapper.getBean("group");
				position.setString("groupId", p.getFid());
				position.setString("groupName", p.getFname());
				positions.add(position);
			}
			String position = JsonUtil.listDynaBeanToXml(positions,"group", "groups");
			
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(position);
			String x=result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问外部讯录组失败");
			ResponseUtil.write(response, result.toXml());
		}
		
		return null;
	}
	/**搜索外部记录人员**/
	public ActionForward findOutPerson(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		MobileResult result = new MobileResult();
		try {
			PersonAddressListProxy addressListProxy=new PersonAddressListProxy();
			String[] person= {"fId","fname","phone","email","qq","msn","memo","groupId"};
			BeanWrapper persons=BeanWrapperUtil.buildBeanWrapper(person);
			List<Bean> beans=new ArrayList<Bean>();
			// Loads every personal address-list entry for the user; the group memberships of each
			// entry are then fetched one query per entry.
			List<PersonAddressListBase> personAddressListGourp=addressListProxy.getAllAddressList(userId);
			for(PersonAddressListBase p:personAddressListGourp){
				Bean bean=persons.getBean("person");
				bean.setString("fId",p.getFid());
				bean.setString("fname", p.getFname());
				// Joins the mobile number and the other number with a comma; a null value becomes
				// the text "null".
				bean.setString("phone", p.getMobilePhone()+","+p.getOtherPhone());
				bean.setString("email", p.getEmailAddress());
				bean.setString("qq", p.getQq());
				bean.setString("msn", p.getMsn());
				bean.setString("memo", p.getMemo());
				List<PersonAddressListGroupUser> gs=addressListProxy.getGroupByPerson(p.getFid());
				// Members of groups get their group ids joined with a trailing comma kept, for
				// example "g1,g2,". Entries with no group get "0", so the client can treat "0" as
				// ungrouped.
				if(gs.size()>0){
					StringBuffer sf=new StringBuffer();
					for(PersonAddressListGroupUser g:gs){
						sf.append(g.getGroupId());
						sf.append(",");
					}
					bean.setString("groupId", sf.toString());
				}else{
					bean.setString("groupId", "0");
				}
				beans.add(bean);
			}
			String position = JsonUtil.listDynaBeanToXml(beans,"person", "persons");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(position);
			String x=result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问外部讯录人员失败");
			ResponseUtil.write(response, result.toXml());
		}
		
		return null;
	}
	/**搜索内部记录组**/
	public ActionForward findPersonalGroup(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		MobileResult result = new MobileResult();
		try {
			InnerAddressListProxy addressProxy = new InnerAddressListProxy();
			String[] propertyGroup = { "groupId", "groupName" };
			BeanWrapper PositionWrapper = BeanWrapperUtil
					.buildBeanWrapper(propertyGroup);
			List<Bean> positions = new ArrayList<Bean>();
			// Collects the memberships of every group the user owns into one flat list. A contact
			// in two groups appears twice, once under each groupId.
			List<InnerAddressListGroupUser> rs = new ArrayList<InnerAddressListGroupUser>();
			List<InnerAddressListGroupBase> group = addressProxy
					.getAddressGroupList(userId);
			for (InnerAddressListGroupBase p : group) {
				List<InnerAddressListGroupUser> gs = addressProxy
						.getGroupAllUser(p.getFid());
				for (InnerAddressListGroupUser g : gs) {
					rs.add(g);
				}
				Bean position = PositionWrapper.getBean("group");
				position.setString("groupId", p.getFid());
				position.setString("groupName", p.getFname());
				positions.add(position);
			}
			String position = JsonUtil.listDynaBeanToXml(positions, "group",
					"groups");
			String[] person = { "fId", "groupId", "index" };
			BeanWrapper persons = BeanWrapperUtil.buildBeanWrapper(person);
			List<Bean> beans = new ArrayList<Bean>();
			for (InnerAddressListGroupUser p : rs) {
				Bean bean = persons.getBean("person");
				bean.setString("fId", p.getUserId());
				bean.setString("groupId", p.getGroupId());
				// A membership with a null index throws here, and the whole request then falls to
				// the catch and returns "failed".
				bean.setString("index", p.getFindex().toString());
				beans.add(bean);
			}
			String ps = JsonUtil.listDynaBeanToXml(beans, "person", "persons");
			result.getResultBean().setResultType("success");
			// Groups come before persons in the payload; each person refers to its group by
			// groupId.
			result.appendDynaBeanXml(position + ps);
			String x = result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问外部讯录组失败");
			ResponseUtil.write(response, result.toXml());
		}

		return null;
	}
	
	//搜索内部记录人员
	public ActionForward findPersonalPerson(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response) {
		String userId = request.getParameter("userId");
		MobileResult result = new MobileResult();
		try {
			InnerAddressListProxy addressProxy = new InnerAddressListProxy();
			String[] person = { "fId", "groupId", "index" };
			BeanWrapper persons = BeanWrapperUtil.buildBeanWrapper(person);
			List<Bean> beans = new ArrayList<Bean>();
			List<InnerAddressListGroupUser> presons = new ArrayList<InnerAddressListGroupUser>();
			// Same flattening as findPersonalGroup, but only fId and groupId are set, and the
			// declared index property stays unset.
			for (InnerAddressListGroupBase g : addressProxy
					.getAddressGroupList(userId)) {
				presons.addAll(addressProxy.getGroupAllUser(g.getFid()));
			}
			for (InnerAddressListGroupUser p : presons) {
				Bean bean = persons.getBean("person");
				bean.setString("fId", p.getUserId());
				bean.setString("groupId", p.getGroupId());
				beans.add(bean);
			}
			String position = JsonUtil
					.listDynaBeanToXml(beans, "person", "persons");
			result.getResultBean().setResultType("success");
			result.appendDynaBeanXml(position);
			String x = result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("访问外部讯录人员失败");
			ResponseUtil.write(response, result.toXml());
		}

		return null;
	}
	
	/**
	 * 内部通讯录发申请便签
	 * */
	public ActionForward addNote(ActionMapping mapping, ActionForm form, 
            HttpServletRequest request, HttpServletResponse response){
		MobileResult result = new MobileResult();
		// The local fid is a fresh random id generated on every call, and the accessory lookup
		// below uses it as the relate id.
		String fid=java.util.UUID.randomUUID().toString();
		String userId = request.getParameter("userId");
		String receiverid=request.getParameter("receiverid");
		String notedate=request.getParameter("notedate");
		String notefmemo=request.getParameter("notefmemo");
		try{
			// An unknown userId makes getUser return null, so getFname throws, the outer catch
			// answers "failed", and nothing is saved.
			String senderName=HrCache.getInstance().getUser(userId).getFname();
		     ScheduleProxy scheduleProxy = new ScheduleProxy();
		     AttentionProxy attentionProxy=new AttentionProxy();
		     List<AccessoryBase> sendAccessorys=new ArrayList<AccessoryBase>();
		     // A failed accessory lookup is only printed, and sendAccessorys stays an empty list.
		     try{
		     sendAccessorys=scheduleProxy.getAccessorysByRelateId(fid);
		     }catch(Exception e){
		    	 e.printStackTrace();
		     }
		     // Computed once and applied to every note created in the loop.
		     Boolean hasAccessory= new Boolean(sendAccessorys!=null&&!sendAccessorys.isEmpty());
		     // A per-request clone of the shared format, so concurrent requests never parse
		     // through the same instance.
		     SimpleDateFormat noteDateFormat=(SimpleDateFormat)scheduleDateXmlFormat.clone();
		     if(fid!=null&&!"".equals(fid)&&receiverid!=null&&!"".equals(receiverid)){
		    	 String receiverId;
		    	 // receiverid is a comma-separated list, and each piece gets its own note with its
		    	 // own id; "a,b" produces two notes and two attentions.
		    	 String[] receiveridArray=receiverid.split(",");
		    	 List<AttentionBase> attentions=new ArrayList<AttentionBase>();
		    	 for(int i=0; i<receiveridArray.length;i++){
		  		   receiverId=receiveridArray[i];
		    		 String newNoteFid = java.util.UUID.randomUUID().toString();
		  		   NotePaperBase notePaperBase = new NotePaperBase();
		  		   notePaperBase.setFid(newNoteFid);
		  		   notePaperBase.setBuildDate(new Date());
		  		   // A missing or malformed notedate is ignored here and the note is saved with no
		  		   // note date.
		  		   try{
			 			notePaperBase.setNoteDate(noteDateFormat.parse(notedate));
		 		    }catch(Exception e){
		 		    }
		  		   notePaperBase.setSenderId(userId);
		  		   notePaperBase.setSenderName(senderName);
		  		   notePaperBase.setReceiverId(receiverId);
		  		   notePaperBase.setFmemo(notefmemo);
		  		   notePaperBase.setHasRead(false);
		  		   notePaperBase.setHasAccessory(hasAccessory);
		  		   try{
		  		   // An attention is only queued when a note date is given. If parsing fails here,
		  		   // the catch below skips the attention, but the note itself is still saved.
		  		   if (notedate!=null && !"".equals(notedate)){
			 			notePaperBase.setNoteDate(noteDateFormat.parse(notedate));
			 			try{
				 			AttentionBase attentionBase=new AttentionBase();
				 			attentionBase.setFid(java.util.UUID.randomUUID().toString());
				 			attentionBase.setContent(notefmemo);
				 			// The memo is cut to at most 200 characters and the title to 90. A
				 			// 120-character memo gives a title made of the prefix plus its first
				 			// 90 characters.
				 			attentionBase.setMemo(StringUtils.substring(notefmemo,0,200));
				 			attentionBase.setRelativeId(newNoteFid);
				 			attentionBase.setMessagetype("23");
				 			attentionBase.setSenddate(notePaperBase.getBuildDate());
				 			attentionBase.setSenderid(userId);
				 			// A null notefmemo throws here, and the inner catch drops this
				 			// receiver's attention without stopping the note save.
				 			if(notefmemo.length()>90){
				 			String title=StringUtils.substring(notefmemo,0,90);
				 			attentionBase.setTitle("便签："+title);
				 			}else{
				 			    attentionBase.setTitle("便签："+notefmemo);
				 			}
				 			attentionBase.setUrl("");
				 			attentionBase.setUserid(receiverId);
				 			attentions.add(attentionBase);
			 			}catch(Exception e){
			 				e.printStackTrace();
			 			}
			 		 }
		  		   }catch(Exception e){
		  			 e.printStackTrace();
		  		   }
		  		 try{
		  			 // A failed save is rethrown and ends the loop. Notes already saved for
		  			 // earlier receivers stay saved, no attentions are sent, and the client gets
		  			 // "failed".
		  			 scheduleProxy.saveNoteItemAndCopyAccessorysOfNote(notePaperBase, sendAccessorys);
		  		 }catch(Exception e){
		  			e.printStackTrace();
		  			throw e;
		  		 }
		  	   }
		    	 try{
		    		 // Attentions go out in a single batch only after every note is saved; the
		    		 // list is empty when no note date was given.
		    		 attentionProxy.sendAttention(attentions);
		    	 }catch(Exception e){
		    		 e.printStackTrace();
		    		 throw e;
		    	 }
		     }
		     
			// Also reported when receiverid is missing or empty, even though no note was created.
			result.getResultBean().setResultType("success");
			String x=result.toXml();
			ResponseUtil.write(response, x);
		} catch (Exception e) {
			e.printStackTrace(LogUtil.getErrorStream(log));
			result.getResultBean().setResultType("failed");
			result.getResultBean().setErrorMessage("消息发送失败");
			ResponseUtil.write(response, result.toXml());
		}
	 return null;
    }
	
}
