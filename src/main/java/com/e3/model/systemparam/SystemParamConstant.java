package com.e3.model.systemparam;

/**
 * E3 系统参数常量类
 */
public class SystemParamConstant {
	
	/**
	 * 系统参数树（包含所有需要显示的系统参数树结构）
	 */
	public static final String ParamTree = "[" +
											"{\"id\":1, \"pId\":0, \"name\":\"系统参数\", \"open\":true},"+
											"{\"id\":10, \"pId\":1,\"name\":\"流程模块\"}," +
											"{\"id\":101,\"pId\":10, \"name\":\"表单类型\",tablename:\"FormCatalog\"}," +
											"{\"id\":102,\"pId\":10, \"name\":\"流程类型\",tablename:\"WfType\"}," +
											"{\"id\":11, \"pId\":1,\"name\":\"工作模块\"},"+
											"{\"id\":111,\"pId\":11, \"name\":\"任务类型\",tablename:\"TaskType\"}," +
											"{\"id\":112, \"pId\":11, \"name\":\"计划类型\",tablename:\"PlanType\"}," +
											"{\"id\":15, \"pId\":1, \"name\":\"档案模块\"},"+
											"{\"id\":151, \"pId\":15, \"name\":\"证照类型\",tablename:\"CertType\"}," +
											"{\"id\":16, \"pId\":1, \"name\":\"客户模块\"},"+
											"{\"id\":161, \"pId\":16, \"name\":\"客户类型\",tablename:\"CustomerType\"}," +
											"{\"id\":162, \"pId\":16, \"name\":\"所属行业\",tablename:\"CustomerIndustry\"}," +
											"{\"id\":164, \"pId\":16, \"name\":\"企业性质\",tablename:\"CustomerProperty\"}," +
											"{\"id\":165, \"pId\":16, \"name\":\"客户阶段\",tablename:\"CustomerPhase\"}," +
											"{\"id\":166, \"pId\":16, \"name\":\"客户来源\",tablename:\"CustomerSource\"}," +
											
											"{\"id\":167, \"pId\":16, \"name\":\"重要程度\",tablename:\"LinkManImportance\"}," +
											"{\"id\":168, \"pId\":16, \"name\":\"学历\",tablename:\"LinkManEducation\"}," +
											"{\"id\":169, \"pId\":16, \"name\":\"联系人状态\",tablename:\"LinkManState\"}," +
											
											
											
											"{\"id\":1610, \"pId\":16, \"name\":\"商机状态\",tablename:\"OpportunityState\"}," +
											
											"{\"id\":1611, \"pId\":16, \"name\":\"商机阶段\",tablename:\"OpportunityStage\"}," +
											
											"{\"id\":1613, \"pId\":16, \"name\":\"商机来源\",tablename:\"OpportunitySource\"}," +
											
											"{\"id\":1614, \"pId\":16, \"name\":\"拜访方式\",tablename:\"VisitType\"}" +
											"]";
	
}
