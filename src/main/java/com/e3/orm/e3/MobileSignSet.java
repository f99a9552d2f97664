/*
 * Carries the settings for mobile sign-in as a plain data object: who must sign, the leader
 * restrictions and the map view. Each field is read and written through a direct getter and setter
 * with no checks.
 */
package com.e3.orm.e3;

public class MobileSignSet {

    private String fid;

    /*是否指定人员签到*/
    private Boolean assign;

    /*指定人员ID加编码*/
    private String assignUserId;

    /*指定人员姓名*/
    private String assignUserName;

    /*签到是否按照上下级限制*/
    private Boolean upperLeader;

    /*是否限制上下级以外的人员*/
    private Boolean leader;

    /*地图中心范围*/
    private String mapArea;

    /*地图缩放级别*/
    private Integer mapLevel;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    /**
     * Returns a Boolean wrapper that is null until set, so a caller that tests it in an if must
     * handle null first; unboxing null throws NullPointerException.
     */
    public Boolean getAssign() {
        return assign;
    }

    public void setAssign(Boolean assign) {
        this.assign = assign;
    }

    public String getAssignUserId() {
        return assignUserId;
    }

    public void setAssignUserId(String assignUserId) {
        this.assignUserId = assignUserId;
    }

    public String getAssignUserName() {
        return assignUserName;
    }

    public void setAssignUserName(String assignUserName) {
        this.assignUserName = assignUserName;
    }

    public Boolean getUpperLeader() {
        return upperLeader;
    }

    public void setUpperLeader(Boolean upperLeader) {
        this.upperLeader = upperLeader;
    }

    public Boolean getLeader() {
        return leader;
    }

    public void setLeader(Boolean leader) {
        this.leader = leader;
    }

    public String getMapArea() {
        return mapArea;
    }

    public void setMapArea(String mapArea) {
        this.mapArea = mapArea;
    }

    /**
     * mapLevel is an Integer and may be null as well; mapArea is kept as raw text and is not
     * parsed here.
     */
    public Integer getMapLevel() {
        return mapLevel;
    }

    public void setMapLevel(Integer mapLevel) {
        this.mapLevel = mapLevel;
    }
}
