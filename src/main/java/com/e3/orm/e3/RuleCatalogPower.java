/*
 * Holds one access setting for a rule catalog as a plain data object, with direct getters and
 * setters and no checks.
 */
package com.e3.orm.e3;

/** 
 * 制度目录的权限表
 */
public class RuleCatalogPower {
    private String fid;

    private String catalogId;

    /** 权限类型 0 创建人和查看人，1仅编辑人，2仅查看人 */
    private Integer powerType;

    /** 人员id 逗号隔开*/
    private String userIds;

    /** 是否全单位，是为1 否为0 */
    private Boolean isAll;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    public Integer getPowerType() {
        return powerType;
    }

    public void setPowerType(Integer powerType) {
        this.powerType = powerType;
    }

    /**
     * Nothing here splits the comma-separated ids; an empty or null value comes back unchanged.
     */
    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

    /**
     * Boolean wrapper, so it may be null as well as true or false.
     */
    public Boolean getIsAll() {
        return isAll;
    }

    public void setIsAll(Boolean isAll) {
        this.isAll = isAll;
    }
}
