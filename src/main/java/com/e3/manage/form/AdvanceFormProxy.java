/*
 * Reads a form's fields and its field rights for one approval setting, copies settings from stored
 * fields onto newly parsed ones, and saves a form along with a full replacement of its fields. The
 * readers open a plain session and close it in finally. The two save methods put the form write
 * and replaceFields in one transaction, so a failure in either rolls back both.
 * setFormFieldsProperty only changes objects in memory; saving them takes a separate call.
 */
package com.e3.manage.form;

import com.e3.db.E3CommonDao;
import com.e3.db.E3HibernateUtil;
import com.e3.orm.e3.AdvanceFormBase;
import com.e3.orm.e3.AdvanceFormField;
import com.e3.orm.e3.AdvanceFormRights;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * 高级表单：表单（AdvanceFormBase）、其字段（AdvanceFormField）与字段权限（AdvanceFormRights）。
 * getObjectById/updateObject come from E3CommonDao; the other methods take their own session from
 * E3HibernateUtil and close it in finally; writes commit, or roll back and rethrow.
 */
public class AdvanceFormProxy extends E3CommonDao {

	/**
	 * 表单的字段，按orderBy排序
	 */
	public List<AdvanceFormField> getAdvanceFormFieldListByFormId(String formId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			Query query = session.createQuery("from AdvanceFormField where formId = :formId order by orderBy");
			query.setString("formId", formId);
			// The list is fetched while the session is still open; the finally block then closes
			// it, so callers get objects that are no longer attached to a session.
			return query.list();
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 表单在某一审批设置（流程节点）上的字段权限
	 */
	public List<AdvanceFormRights> getAdvanceFormRightsList(String formId, String auditSettleId) throws Exception {
		Session session = E3HibernateUtil.getSession();
		try {
			Query query = session
					.createQuery("from AdvanceFormRights where formId = :formId and auditSettleId = :auditSettleId");
			query.setString("formId", formId);
			query.setString("auditSettleId", auditSettleId);
			return query.list();
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 重新解析出的字段保留上一版本的设置：与库中同id的字段，凡新值为空的属性取库中的值
	 */
	public void setFormFieldsProperty(List<AdvanceFormField> formFields, List<AdvanceFormField> dbFormFields) {
		if (formFields == null || dbFormFields == null) {
			return;
		}
		// The map is keyed by fid, so when two stored fields share an fid, the later one wins.
		Map<String, AdvanceFormField> dbFieldMap = new HashMap<String, AdvanceFormField>();
		for (AdvanceFormField dbField : dbFormFields) {
			dbFieldMap.put(dbField.getFid(), dbField);
		}
		for (AdvanceFormField field : formFields) {
			// A parsed field with no stored match, such as a newly added field, is left exactly as
			// parsed.
			AdvanceFormField dbField = dbFieldMap.get(field.getFid());
			if (dbField == null) {
				continue;
			}
			// isBlank treats null, empty and whitespace-only values as missing. For example, a
			// parsed fname of "  " with a stored fname of "amount" becomes "amount", while a
			// non-blank parsed value is kept even when the stored one differs.
			if (StringUtils.isBlank(field.getFtype())) {
				field.setFtype(dbField.getFtype());
			}
			if (StringUtils.isBlank(field.getFname())) {
				field.setFname(dbField.getFname());
			}
			if (StringUtils.isBlank(field.getFielddes())) {
				field.setFielddes(dbField.getFielddes());
			}
			if (StringUtils.isBlank(field.getGroupId())) {
				field.setGroupId(dbField.getGroupId());
			}
			if (StringUtils.isBlank(field.getCalculatedes())) {
				field.setCalculatedes(dbField.getCalculatedes());
			}
			if (StringUtils.isBlank(field.getBinddes())) {
				field.setBinddes(dbField.getBinddes());
			}
			if (StringUtils.isBlank(field.getInitValue())) {
				field.setInitValue(dbField.getInitValue());
			}
		}
	}

	/**
	 * 保存表单及其字段：新建时保存表单，否则保存或更新；表单原有的字段全部换成formFields。同一事务
	 */
	public void batchSave(AdvanceFormBase advanceFormBase, List<AdvanceFormField> formFields, boolean isCreate)
			throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		try {
			if (isCreate) {
				session.save(advanceFormBase);
			} else {
				session.saveOrUpdate(advanceFormBase);
			}
			// This runs in the same transactional session as the form write, so the delete and the
			// inserts commit or roll back together with it.
			replaceFields(session, advanceFormBase.getFid(), formFields);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			// Rolls back the form write and the field replacement alike, then rethrows the
			// original exception unchanged.
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	/**
	 * 更新已有表单，并把它的字段全部换成formFields。同一事务
	 */
	public void batchEditSave(AdvanceFormBase advanceFormBase, List<AdvanceFormField> formFields) throws Exception {
		Session session = E3HibernateUtil.getTransactSession();
		try {
			// update, unlike saveOrUpdate in batchSave, expects this form to already be stored.
			session.update(advanceFormBase);
			replaceFields(session, advanceFormBase.getFid(), formFields);
			E3HibernateUtil.commitTransaction();
		} catch (Exception e) {
			E3HibernateUtil.rollbackTransaction();
			throw e;
		} finally {
			E3HibernateUtil.closeSession();
		}
	}

	private void replaceFields(Session session, String formId, List<AdvanceFormField> formFields) {
		// The bulk delete comes first, so the saved list becomes the form's only set of fields; a
		// null formFields leaves the form with no fields at all.
		Query query = session.createQuery("delete from AdvanceFormField where formId = :formId");
		query.setString("formId", formId);
		query.executeUpdate();
		if (formFields != null) {
			for (AdvanceFormField field : formFields) {
				// Every field is stamped with this formId, overriding any formId the caller had
				// set.
				field.setFormId(formId);
				session.save(field);
			}
		}
	}
}
