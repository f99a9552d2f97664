/*
 * Reads templates, template form rows and control settings from the "t6" Hibernate database
 * through TemplateDao, and writes result status back to those rows. Each method gets a session
 * from the shared DbHibernateUtils "t6" helper, builds a TemplateDao on it, makes one DAO call,
 * and closes the session in a finally block. The no-argument template getters first call
 * getT6ParamList and take the account id and year from its first row. The form getters take an
 * OrderTemplate, so a caller first obtains one from the matching template getter. saveOrderBase is
 * the exception: it writes through E3CommonDao instead of the "t6" session.
 */
package com.e3.model.t;

import com.e3.db.CommonDao;
import com.e3.db.DbHibernateUtils;
import com.e3.db.E3CommonDao;
import com.e3.orm.e3.T6Param;
import com.e3.orm.t6.OrderBase;
import com.e3.orm.t6.OrderControl;
import com.e3.orm.t6.OrderTemplate;
import com.e3.orm.t6.SaleForm;
import com.e3.orm.t6.VoucherForm;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

/**
 * 模版任务实现类
 */
public class TemplateProxy {
	private static final Log log = LogFactory.getLog(TemplateProxy.class);
	/**
	 * 凭证模版
	 * @throws Exception 
	 */
	
	public OrderTemplate getVoucherTemplate(String accId,String accYear) throws Exception{
		OrderTemplate orderTemplate = null;
		try{
		// A new TemplateDao is built on every call around the session just obtained; no DAO or
		// session is kept in a field between calls.
		Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
		TemplateDao dao = new TemplateDao(session);
		orderTemplate = dao.getVoucherTemplate(accId,accYear);
		}finally{
        // Any exception from closing the session is swallowed here. A DAO exception therefore
        // still reaches the caller, and a close failure never replaces a returned template.
        try {
            DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
        } catch (Exception ex) {
        }
    }
		return orderTemplate;
	}
	/**
	 * 凭证模版
	 * @throws Exception 
	 */
	public OrderTemplate getVoucherTemplate() throws Exception{
		OrderTemplate orderTemplate = null;
		try{
		// getT6ParamList opens and closes its own "t6" session. Because it runs before this method
		// gets its session, that close happens before the session used below is acquired.
		List<T6Param> t6list = getT6ParamList();
		// Only the first T6Param row is read. An empty list makes get(0) throw
		// IndexOutOfBoundsException, which propagates after the finally block runs.
		String accId = t6list.get(0).getAcct_id();  //帐套信息
		String accYear = t6list.get(0).getAcct_year();  //年度信息
		Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
		TemplateDao dao = new TemplateDao(session);
		orderTemplate = dao.getVoucherTemplate(accId,accYear);
		}finally{
        try {
            DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
        } catch (Exception ex) {
        }
    }
		return orderTemplate;
	}
	/**
	  * 销售模板
	  * @throws Exception 
	 */
	public OrderTemplate getSaleTemplate(String accId,String accYear) throws Exception{
		OrderTemplate orderTemplate = null;
		try{
		// Same session pattern as the voucher getter, but it delegates to the sales template
		// query.
		Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
		TemplateDao dao = new TemplateDao(session);
		orderTemplate = dao.getSaleTemplate(accId,accYear);
		}finally{
        try {
            DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
        } catch (Exception ex) {
        }
    }
	return orderTemplate;
	}
	/**
	  * 销售模板
	 * @throws Exception 
	*/
	public OrderTemplate getSaleTemplate() throws Exception{
		OrderTemplate orderTemplate = null;
		try{
		// The no-argument overloads differ from the two-argument ones only in taking account id
		// and year from the first T6Param row.
		List<T6Param> t6list = getT6ParamList();
		String accId = t6list.get(0).getAcct_id();  //帐套信息
		String accYear = t6list.get(0).getAcct_year();  //年度信息
		Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
		TemplateDao dao = new TemplateDao(session);
		orderTemplate =  dao.getSaleTemplate(accId,accYear);
		}finally{
        try {
            DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
        } catch (Exception ex) {
        }
    }
    return orderTemplate;
	}
	 /**
	   * 凭证表单,模版中的字段值列表
	   * @param  voucherTemplate 模板
	   * @throws Exception 
	  */
	public List<VoucherForm> getVoucherForm(String accId,String accYear,OrderTemplate voucherTemplate) throws Exception{
		// Starts as an empty list but is replaced by whatever the DAO returns. If the DAO throws,
		// nothing is returned.
		List<VoucherForm> forms = new ArrayList<VoucherForm>();
		try{
			Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
			TemplateDao dao = new TemplateDao(session);
			forms = dao.getVoucherForm(accId,accYear,voucherTemplate);
		}finally{
       // Unlike the first four getters, closeSession is not guarded here, so an exception while
       // closing reaches the caller. If the DAO had also thrown, the close exception replaces the
       // DAO's.
       DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
		}
    return forms;
	}
	/**
	   * 采购发票模版
	   * @throws Exception 
	*/
	public OrderTemplate getPuVoucherTemplate(String accId,String accYear) throws Exception{
		OrderTemplate orderTemplate = null;
		try{
		Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
		TemplateDao dao = new TemplateDao(session);
		// Looks up the purchase invoice template by account id and year, with the same session
		// handling as getVoucherForm.
		orderTemplate = dao.getPuVoucherTemplate(accId,accYear);
		}finally{
       DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
		}
    return orderTemplate;
	}
	/**
	   * 采购发票模版
	   * @throws Exception 
	*/
	public OrderTemplate getPuVoucherTemplate() throws Exception{
		OrderTemplate orderTemplate = null;
		try{
		List<T6Param> t6list = getT6ParamList();
		String accId = t6list.get(0).getAcct_id();  //帐套信息
		String accYear = t6list.get(0).getAcct_year();  //年度信息
		Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
		TemplateDao dao = new TemplateDao(session);
		orderTemplate = dao.getPuVoucherTemplate(accId,accYear);
		}finally{
       DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
		}
    return orderTemplate;
	}
	  /**
	   * 采购发票表单,模版中的字段值列表
	   * @param  voucherTemplate 模板
	   * @throws Exception 
	*/
	public List<VoucherForm> getPuVoucherForm(String accId,String accYear,OrderTemplate voucherTemplate) throws Exception {
		List<VoucherForm> forms = new ArrayList<VoucherForm>();
		try{
			Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
			TemplateDao dao = new TemplateDao(session);
			// voucherTemplate is handed straight to the DAO; this class makes no null check on it.
			forms = dao.getPuVoucherForm(accId,accYear,voucherTemplate);
		}finally{
       DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
		}
    return forms;
	}
	/**
	  * 销售字段值列表
	  * @throws Exception 
	*/
	public List<SaleForm> getSaleForm(String accId,String accYear,OrderTemplate voucherTemplate) throws Exception{
		List<SaleForm> forms = new ArrayList<SaleForm>();
		try{
			Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
			TemplateDao dao = new TemplateDao(session);
			// Returns SaleForm rows, whereas the voucher and purchase invoice paths return
			// VoucherForm rows.
			forms = dao.getSaleForm(accId,accYear,voucherTemplate);
		}finally{
       DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
		}
    return forms;
	}
	 /**
	   * 销售模版查询
	   * @throws Exception 
	  */
		public OrderTemplate getQuSaleTemplate(String accId,String accYear) throws Exception{
			OrderTemplate orderTemplate = null;
			try{
			Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
			TemplateDao dao = new TemplateDao(session);
			// A separate query path from getSaleTemplate; it pairs with getQuSaleForm and
			// updateQuSaleForm.
			orderTemplate = dao.getQuSaleTemplate(accId,accYear);
			}finally{
           DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
			}
		return orderTemplate;
		}
		 /**
		   * 销售模版查询
		   * @throws Exception 
		  */
		public OrderTemplate getQuSaleTemplate() throws Exception{
			OrderTemplate orderTemplate = null;
			try{
			List<T6Param> t6list = getT6ParamList();
			String accId = t6list.get(0).getAcct_id();  //帐套信息
			String accYear = t6list.get(0).getAcct_year();  //年度信息
			Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
			TemplateDao dao = new TemplateDao(session);
			orderTemplate = dao.getQuSaleTemplate(accId,accYear);
			}finally{
           DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
			}
		return orderTemplate;
		}
		 /**
		   * 销售模版字段值列表查询
		   * @throws Exception 
		*/
		public List<SaleForm> getQuSaleForm(String accId,String accYear,OrderTemplate voucherTemplate) throws Exception{
			List<SaleForm> forms = new ArrayList<SaleForm>();
			try{
				Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
				TemplateDao dao = new TemplateDao(session);
				// Uses the same session pattern as getSaleForm, but delegates to the query-action
				// form lookup.
				forms = dao.getQuSaleForm(accId,accYear,voucherTemplate);
			}finally{
	           DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
			}
	    return forms;
	 }
	  
	   /**
	   * 提供E3t6列表信息
	   */
		public  List<T6Param> getT6ParamList() throws Exception{
			List<T6Param>	params = new ArrayList<T6Param>();
			try{
				Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
				TemplateDao dao = new TemplateDao(session);
				// The parameter rows come from the same "t6" database. Every no-argument template
				// getter depends on this list holding at least one row.
				params = dao.getT6ParamList();
			}finally{
				 DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
				}
			return params;
		}
		/**
		 * 修改结果状态
		 */
		public boolean updateSaleForm(String accId,String accYear,String id,boolean state,String desc) throws SQLException{
			try{
			Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
			TemplateDao dao = new TemplateDao(session);
			// The result is true whenever this call and closeSession finish without throwing, so
			// failure is reported only by an SQLException or an unchecked exception.
			dao.updateSaleForm(accId,accYear,id,state,desc);
			}finally{
				 DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
				}
			return true;
		}
		/**
		 * 修改结果状态(订单查询动作)
		 */
		public boolean updateQuSaleForm(String accId,String accYear,String id,boolean state,String desc) throws SQLException{
			try{
			Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
			TemplateDao dao = new TemplateDao(session);
			// Passes id, state and desc unchanged to the query-action update. The true result
			// below carries the same meaning as in updateSaleForm.
			dao.updateQuSaleForm(accId,accYear,id,state,desc);
			}finally{
				 DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
				}
			return true;
		}
	  
		/**
		 * 修改结果状态
		 */
		public boolean updateVoucherForm(String accId,String accYear,String id,boolean state,String desc) throws SQLException{
			try{
			Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
			TemplateDao dao = new TemplateDao(session);
			// Voucher counterpart of updateSaleForm, with identical session handling and return
			// rule.
			dao.updateVoucherForm(accId,accYear,id,state,desc);
			}finally{
				 DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
				}
			return true;
		}
		/**
		 * 修改结果状态
		 */
		public boolean updatePuVoucherForm(String accId,String accYear,String id,boolean state,String desc) throws SQLException{
			try{
			Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
			TemplateDao dao = new TemplateDao(session);
			// Purchase invoice counterpart. Exceptions from the DAO or from closeSession
			// propagate, since only SQLException is declared and nothing is caught.
			dao.updatePuVoucherForm(accId,accYear,id,state,desc);
			}finally{
				 DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
				}
			return true;
		}
		
		public void saveOrderBase(OrderBase order) throws Exception {
			
			// Saving goes through E3CommonDao rather than the "t6" session, so this method neither
			// opens nor closes that session.
			CommonDao dao = new E3CommonDao<OrderBase>();
			dao.saveObject(order);
			
		}
		
		/**
		 * 修改业务回写执行结果状态
		 */
		public void updateAuditOrderForm(OrderBase orderBase,boolean hasFinish,String strMemo){
			try{
				Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
				TemplateDao dao = new TemplateDao(session);
				// Declares no checked exception and returns nothing. The finally block still
				// closes the session if the DAO throws an unchecked exception.
				dao.updateAuditOrderForm(orderBase,hasFinish,strMemo);
				}finally{
					 DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
					}
		}	
		
		public OrderControl getEAcontrol(String accId,String accYear)
		{
			try {
				Session session = DbHibernateUtils.getInstance().getDbHibernateUtil("t6").getSession();
				TemplateDao dao = new TemplateDao(session);
				
	     		// The return value is computed before the finally block closes the session, so the
	     		// caller receives the control object only after the session is closed.
	     		return dao.getEAcontrol(accId,accYear);
				
			} catch (SQLException e) {
				// The stack trace goes to standard error before the rethrow, so the failure is
				// visible even if the caller swallows the wrapping exception.
				e.printStackTrace();
				// SQLException is rethrown wrapped in an unchecked exception; it propagates after the
				// session is closed.
				throw new RuntimeException(e);
			}
			finally{
				// This close is unguarded, so an exception here replaces either the returned
				// control object or the wrapped SQLException.
				DbHibernateUtils.getInstance().getDbHibernateUtil("t6").closeSession();
			}
		}
}
