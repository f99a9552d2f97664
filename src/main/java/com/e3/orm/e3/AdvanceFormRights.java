/*
 * Plain bean for one field-level right, keyed by the combination of formId, auditSettleId and
 * fieldId.
 */
package com.e3.orm.e3;

/**
 * 高级表单权限: the right (rightType) of one field of an advance form at one workflow step (auditSettleId).
 */
public class AdvanceFormRights {
	private String fid;
	private String formId;
	private String auditSettleId;
	private String fieldId;
	/**
	 * Stored as given; nothing here limits the allowed values.
	 */
	private Integer rightType;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFormId() {
		return formId;
	}
	public void setFormId(String formId) {
		this.formId = formId;
	}
	public String getAuditSettleId() {
		return auditSettleId;
	}
	public void setAuditSettleId(String auditSettleId) {
		this.auditSettleId = auditSettleId;
	}
	public String getFieldId() {
		return fieldId;
	}
	public void setFieldId(String fieldId) {
		this.fieldId = fieldId;
	}
	public Integer getRightType() {
		return rightType;
	}
	public void setRightType(Integer rightType) {
		this.rightType = rightType;
	}
}
