-- Seed data, run by com.e3.E3Seed (bin/start) after Hibernate has created the schema from the
-- mappings (table = class name, column = property name). Every statement can be run again.

-- The administrator: account and user id "admin", password "admin" (stored as its Base64, as
-- EncodeUtil stores passwords), state 1 (in use).
INSERT IGNORE INTO AccountBase (fid, userId, account, passwd, state, useMobile, useSpark)
	VALUES ('admin', 'admin', 'admin', 'YWRtaW4=', 1, 0, 0);

-- The root unit "0" (the company) that HrCache builds the unit trees from.
INSERT IGNORE INTO HrUnit (fid, fname, isDel) VALUES ('0', '公司', 0);

-- The one HR version row "1" that HrCache reads.
INSERT IGNORE INTO HrVersion (fid) VALUES ('1');

-- Organisation and settings (part "org"). No screen creates positions, roles or template types.
-- Positions (岗位): the unit head's position, whose id HrAction.updateUnit sets as a unit's master
-- position, and a staff position; a role (职务).
INSERT IGNORE INTO HrPosition (fid, fname, fcode, isDel) VALUES
	('9f13782c-11fa-4183-a835-21665f537b08', '部门负责人', '01', '0'),
	('staff', '职员', '02', '0');
INSERT IGNORE INTO HrRoler (fid, fname, fcode, isDel) VALUES ('staff', '员工', '01', '0');
-- The company unit's code: units are sorted by code (the phone's address book), which fails on a
-- unit without one as soon as other units exist.
UPDATE HrUnit SET fcode = '0' WHERE fid = '0' AND fcode IS NULL;
-- The template types (SysTemplate rows without a name: the template tree lists their type and type
-- name, the lists skip them) and the type each module takes its templates from (ConfigParam).
INSERT IGNORE INTO SysTemplate (fid, templateType, templateTypeName, orderNb, state, isDel) VALUES
	('tasktemplate', 'task', '任务模板', 0, 0, 0),
	('plantemplate', 'plan', '计划模板', 0, 0, 0),
	('diarytemplate', 'diary', '日志模板', 0, 0, 0);
INSERT IGNORE INTO ConfigParam (fid, fType, fValue) VALUES
	('tasktemplate', 'tasktemplate', 'task'),
	('plantemplate', 'plantemplate', 'plan'),
	('diarytemplate', 'diarytemplate', 'diary');

-- Workflow and forms (part "workflow"): there is no flow designer, so one plain flow
-- type, one plain form and one plain approval flow on it: the initiator, then two approvers the
-- initiator picks when sending (initorDefine; workflowNodeUserCheck names these nodes), each
-- handled by one person (oneSign) who may deliver it on (workPassed); the flow ends when the
-- second approver agrees and stops when either disagrees. Plain flows (fstatus 1, E3Engineer)
-- are made of WorkNodes; their last node has no next node.
INSERT IGNORE INTO WfType (fid, fname, typeIndex, fstatus, isDel) VALUES ('wftype-plain', '通用流程', 1, 1, 0);
INSERT IGNORE INTO FormBase (fid, fname, fstatus, builder, buiddate, html, isdel, printwidth, printheight)
	VALUES ('form-plain', '通用审批单', 1, '系统管理员', NOW(),
	'<table><tr><td>事由</td><td><input type="text" class="input" extra="singleLine" fieldname="事由" title="事由" value=""/></td></tr><tr><td>金额</td><td><input type="text" class="input" extra="numLine" fieldname="金额" title="金额" value=""/></td></tr><tr><td>说明</td><td><textarea class="textarea" extra="multiLine" fieldname="说明" title="说明"></textarea></td></tr></table>',
	0, 210, 297);
INSERT IGNORE INTO WfModule (fid, caption, typeId, page, wfXml, fstatus, isAll, isUsed, isDel)
	VALUES ('wfmodule-plain', '通用审批', 'wftype-plain', 'form-plain',
	'<workflow><initor class="com.e3.workflow.node.InitorNode" nodeId="n1"><des>发起</des><preNodeIds/><nextNodeIds><nextNodeId>n2</nextNodeId></nextNodeIds><users isAll="true"/></initor><node class="com.e3.workflow.node.WorkNode" nodeId="n2" workPassed="true" answerDate="3"><des>第一审批</des><preNodeIds><preNodeId>n1</preNodeId></preNodeIds><nextNodeIds><nextNodeId>n3</nextNodeId></nextNodeIds><auditType allSign="false" halfSign="false" oneSign="true" signPer="100"/><auditUser initorUpper="false" preNodeUpper="false" initorDefine="true" initor="false"><users/><post/></auditUser></node><node class="com.e3.workflow.node.WorkNode" nodeId="n3" workPassed="true" answerDate="3"><des>第二审批</des><preNodeIds><preNodeId>n2</preNodeId></preNodeIds><nextNodeIds/><auditType allSign="false" halfSign="false" oneSign="true" signPer="100"/><auditUser initorUpper="false" preNodeUpper="false" initorDefine="true" initor="false"><users/><post/></auditUser></node></workflow>',
	1, 1, 1, 0);

-- Office (meetings, plans, tasks, work logs): the built-in main plan types (isDefault 1) that
-- new plans start from (their title and dates go by these names), the plan type tree and the
-- plan totals. (The plan, task and work log template types are in the block of part "org".)
INSERT IGNORE INTO PlanType (fid, tname, orderNub, isDefault, isDel) VALUES
	('plantype-day', '日计划', 1, 1, 0), ('plantype-week', '周计划', 2, 1, 0), ('plantype-month', '月计划', 3, 1, 0),
	('plantype-quarter', '季计划', 4, 1, 0), ('plantype-year', '年计划', 5, 1, 0), ('plantype-project', '项目计划', 6, 1, 0);

-- Archives: the two fixed catalogs (isFixed 1) that documents sent and received are archived into
-- (ArchivesConstant / ArchivesUtil name them by id), top level, managed by the administrator.
INSERT IGNORE INTO ArchivesCatalog (fid, fname, fmemo, parentId, userIds, isFixed, isDel, createDate) VALUES
	('4364dba3-89ac-402b-9eff-a1e82b62163c', '发文', '', '-1', 'admin', 1, 0, NOW()),
	('166cb954-5aae-4496-91ab-3b882d444646', '收文', '', '-1', 'admin', 1, 0, NOW());

-- Documents and WebOffice (part "document"): the WebOffice switch (WofConfig "weboffice") that the
-- WebOffice screen turns on and off (saveBaseSetting only updates it); off, as the plug-in runs only
-- in Windows browsers.
INSERT IGNORE INTO WofConfig (fid, ckey, ctext, cvalue, isDel, cdesc, orderBy)
	VALUES ('weboffice', 'weboffice', 'WebOffice', 'false', 0, '公文正文使用 WebOffice 插件', 1);

-- ERP vouchers (part "spark"): with t6comm on, T6Monitor turns the ERP's vouchers into
-- workflows of the four fixed T6 modules (Constants.T6_*_MODULE; flow type 4, which no one starts
-- by hand) for the ERP account and year it links to (T6Param; the ERP stand-in's account 001,
-- year 2015). Each flow: the voucher's maker (the person linked to its ERP user), then the head
-- of the maker's unit (initorUpper); its end or stop is written back to the ERP by T6Engineer.
INSERT IGNORE INTO T6Param (acct_id, acct_year) VALUES ('001', '2015');
INSERT IGNORE INTO WfType (fid, fname, typeIndex, fstatus, isDel) VALUES ('wftype-t6', 'T6单据', 9, 1, 0);
INSERT IGNORE INTO WfModule (fid, caption, typeId, page, wfXml, fstatus, isAll, isUsed, isDel) VALUES
	('1111-4d76-45e7-9d20-7f8406b4c11f', 'T6采购订单', 'wftype-t6', '',
	'<workflow><initor class="com.e3.workflow.node.InitorNode" nodeId="n1"><des>制单</des><preNodeIds/><nextNodeIds><nextNodeId>n2</nextNodeId></nextNodeIds><users isAll="true"/></initor><node class="com.e3.workflow.node.WorkNode" nodeId="n2" workPassed="true" answerDate="3"><des>部门审批</des><preNodeIds><preNodeId>n1</preNodeId></preNodeIds><nextNodeIds/><auditType allSign="false" halfSign="false" oneSign="true" signPer="100"/><auditUser initorUpper="true" preNodeUpper="false" initorDefine="false" initor="false"><users/><post/></auditUser></node></workflow>',
	4, 0, 1, 0),
	('2222-4d76-45e7-9d20-7f8406b4c1af', 'T6销售订单', 'wftype-t6', '',
	'<workflow><initor class="com.e3.workflow.node.InitorNode" nodeId="n1"><des>制单</des><preNodeIds/><nextNodeIds><nextNodeId>n2</nextNodeId></nextNodeIds><users isAll="true"/></initor><node class="com.e3.workflow.node.WorkNode" nodeId="n2" workPassed="true" answerDate="3"><des>部门审批</des><preNodeIds><preNodeId>n1</preNodeId></preNodeIds><nextNodeIds/><auditType allSign="false" halfSign="false" oneSign="true" signPer="100"/><auditUser initorUpper="true" preNodeUpper="false" initorDefine="false" initor="false"><users/><post/></auditUser></node></workflow>',
	4, 0, 1, 0),
	('3333-4d76-45e7-9d20-7f8406b4c11f', 'T6销售报价单', 'wftype-t6', '',
	'<workflow><initor class="com.e3.workflow.node.InitorNode" nodeId="n1"><des>制单</des><preNodeIds/><nextNodeIds><nextNodeId>n2</nextNodeId></nextNodeIds><users isAll="true"/></initor><node class="com.e3.workflow.node.WorkNode" nodeId="n2" workPassed="true" answerDate="3"><des>部门审批</des><preNodeIds><preNodeId>n1</preNodeId></preNodeIds><nextNodeIds/><auditType allSign="false" halfSign="false" oneSign="true" signPer="100"/><auditUser initorUpper="true" preNodeUpper="false" initorDefine="false" initor="false"><users/><post/></auditUser></node></workflow>',
	4, 0, 1, 0),
	('4444-4d76-45e7-9d20-7f8406b4c1af', 'T6采购请购单', 'wftype-t6', '',
	'<workflow><initor class="com.e3.workflow.node.InitorNode" nodeId="n1"><des>制单</des><preNodeIds/><nextNodeIds><nextNodeId>n2</nextNodeId></nextNodeIds><users isAll="true"/></initor><node class="com.e3.workflow.node.WorkNode" nodeId="n2" workPassed="true" answerDate="3"><des>部门审批</des><preNodeIds><preNodeId>n1</preNodeId></preNodeIds><nextNodeIds/><auditType allSign="false" halfSign="false" oneSign="true" signPer="100"/><auditUser initorUpper="true" preNodeUpper="false" initorDefine="false" initor="false"><users/><post/></auditUser></node></workflow>',
	4, 0, 1, 0);
