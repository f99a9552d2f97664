package com.e3.orm.e3;

import java.util.Date;

/**
 * @description: 个人日程
 */

public class ScheduleBase {
    /** 会议 */
    public static final int FTYPE_MEETING = 1;
    /** 计划 */
    public static final int FTYPE_PLAN = 2;
    /** 自研 */
    public static final int FTYPE_SELF = 3;
    /** 其他 */
    public static final int FTYPE__OTHER = 4;
    /** 维护  关怀*/
    public static final int FTYPE__CARE = 5;
    /** 协调*/
    public static final int FTYPE_COORD = 6;
    /** 工作日志*/
    public static final int FTYPE_WORKLOG = 7;


    /**
     * 日程id.
     */
    private String fid;
    /**
     * 日程名称.
     */
    private String fname;
    /**
     * 日程内容.
     */
    private String fmemo;
    /**
     *日程类型.
     */
    private Integer ftype;
    /**
     * 日程所有用户id.
     */
    private String userId;
    /**
     * 日程开始时间.
     */
    private Date startDate;
    /**
     * 日程结束时间.
     */
    private Date endDate;
    /**
     * 日程建立时间.
     */
    private Date buildDate;
    /**
     * 创建用户id.
     */
    private String noteuserId;
    /**创建用户名.*/
    private String noteuserName;
    /**
     * 便签id.
     */
    private String notepapaperId;
    /**
     * 是否共享日程.
     */
    private Boolean isShared;
    /**
     * 是否添加附件.
     */
    private Boolean hasAccessory;
    /**
     * 是否完成.
     */
    private Boolean isFinished;

    /**
     * 是否已经删除.
     */
    private Boolean isDel;


    /**
     * 重载构造函数.
     *
     * @param fid            日程主键内部id.
     * @param fname          日程名称.
     * @param fmemo          日程内容.
     * @param ftype          日程类型.
     * @param userId         日程所有用户.
     * @param startDate      日程开始时间.
     * @param endDate        日程结束时间.
     * @param buildDate      建立日程时间.
     * @param noteuserId     便签所属用户id.
     * @param notepapaperId  便签所属便签id.
     * @param isShared       是否共享日程.
     * @param hasAccessory   是否拥有附件信息.
     * @param isFinished     是否完成.
     * @param isDel          是否已经删除.
     */
    public ScheduleBase(String fid, String fname, String fmemo,
                        Integer ftype, String userId, Date startDate,
                        Date endDate, Date buildDate, String noteuserId,
                        String notepapaperId, Boolean isShared, Boolean hasAccessory,
                        Boolean isFinished, Boolean isDel) {
        // noteuserName is not a parameter, so it stays null after this constructor.
        super();
        this.fid = fid;
        this.fname = fname;
        this.fmemo = fmemo;
        this.ftype = ftype;
        this.userId = userId;
        this.startDate = startDate;
        // Nothing here checks that endDate falls after startDate.
        this.endDate = endDate;
        this.buildDate = buildDate;
        this.noteuserId = noteuserId;
        this.notepapaperId = notepapaperId;
        // The wrapper flags are stored as given. A null passed here stays null and throws if later
        // unboxed.
        this.isShared = isShared;
        this.hasAccessory = hasAccessory;
        this.isFinished = isFinished;
        this.isDel = isDel;
    }

    /**
     * 无参构造函数.
     */
    public ScheduleBase() {
    }

    /**
     * 获得主键内部id.
     *
     * @return 日程主键内部id
     */
    public String getFid() {
        return fid;
    }

    /**
     * 设置主键内部id.
     *
     * @param fid 主键内部id
     */
    public void setFid(String fid) {
        this.fid = fid;
    }

    /**
     * 获得日程名称.
     *
     * @return 日程名称
     */
    public String getFname() {
        return fname;
    }

    /**
     * 设置日程名称.
     *
     * @param fname 日程名称
     */
    public void setFname(String fname) {
        this.fname = fname;
    }

    /**
     * 获得日程内容名称.
     *
     * @return 日程内容名称
     */
    public String getFmemo() {
        return fmemo;
    }

    /**
     * 设置日程内容名称.
     *
     * @param fmemo 日程内容名称
     */
    public void setFmemo(String fmemo) {
        this.fmemo = fmemo;
    }

    /**
     * 获得日程类型.
     *
     * @return 日程类型
     */
    public Integer getFtype() {
        return ftype;
    }

    /**
     * 设置日程类型.
     *
     * @param ftype 日程类型
     */
    public void setFtype(Integer ftype) {
        // The FTYPE_* constants on this class run from 1 to 7. Any other Integer, or null, is
        // still stored.
        this.ftype = ftype;
    }

    /**
     * 获得日程所有用户id.
     *
     * @return 所有用户id
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 设置 日程所有用户id.
     *
     * @param userId 日程所有用户id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获得日程开始时间.
     *
     * @return 日程开始时间
     */
    public Date getStartDate() {
        // Returns the held Date, which is mutable. Calling setTime on the result changes this
        // schedule.
        return startDate;
    }

    /**
     * 设置日程开始时间.
     *
     * @param startDate 日程开始时间
     */
    public void setStartDate(Date startDate) {
        // Stores the caller's Date reference, so later changes to that object show up here too.
        this.startDate = startDate;
    }

    /**
     * 获得日程结束时间.
     *
     * @return 日程结束时间
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * 设置日程结束时间.
     *
     * @param endDate 日程结束时间
     */
    public void setEndDate(Date endDate) {
        // Stores the caller's Date reference, so later changes to that object show up here too.
        this.endDate = endDate;
    }

    /**
     * 获得日程建立时间.
     *
     * @return 日程建立时间
     */
    public Date getBuildDate() {
        return buildDate;
    }

    /**
     * 设置日程建立时间.
     *
     * @param buildDate 日程建立时间
     */
    public void setBuildDate(Date buildDate) {
        this.buildDate = buildDate;
    }

    /**
     * 获得便签所属用户id.
     *
     * @return 便签所属用户id.
     */
    public String getNoteuserId() {
        return noteuserId;
    }

    /**
     * 设置便签所属用户id.
     *
     * @param noteuserId 便签所属用户id.
     */
    public void setNoteuserId(String noteuserId) {
        this.noteuserId = noteuserId;
    }
    
    /**
     * 获得便签所属用户名.
     *
     * @return 便签所属用户名.
     */
    public String getNoteuserName() {
        return noteuserName;
    }
    
    /**
     * 设置便签所属用户名.
     *
     * @param noteuserName 便签所属用户名.
     */
    public void setNoteuserName(String noteuserName) {
        // This is the only way noteuserName gets a value, since neither constructor assigns it.
        this.noteuserName = noteuserName;
    }

    /**
     * 获得便签id.
     *
     * @return 便签id
     */
    public String getNotepapaperId() {
        return notepapaperId;
    }

    /**
     * 设置便签id.
     *
     * @param notepapaperId 便签id
     */
    public void setNotepapaperId(String notepapaperId) {
        this.notepapaperId = notepapaperId;
    }

    /**
     * 获得日程是否共享.
     *
     * @return 日程是否共享
     */
    public Boolean getIsShared() {
        // Null when never set, so "Boolean.TRUE.equals(...)" avoids a NullPointerException.
        return isShared;
    }

    /**
     * 设置日程是否共享.
     *
     * @param isShared 日程是否共享
     */
    public void setIsShared(Boolean isShared) {
        this.isShared = isShared;
    }

    /**
     * 获得是否拥有附件信息.
     *
     * @return 是否拥有附件信息
     */
    public Boolean getHasAccessory() {
        return hasAccessory;
    }

    /**
     * 设置是否拥有附件信息.
     *
     * @param hasAccessory 是否拥有附件信息
     */
    public void setHasAccessory(Boolean hasAccessory) {
        this.hasAccessory = hasAccessory;
    }

    /**
     * 获得是否删除.
     *
     * @return 是否删除
     */
    public Boolean getIsDel() {
        // Null when never set, so test it with equals rather than unboxing.
        return isDel;
    }

    /**
     * 设置是否删除.
     *
     * @param isDel 是否删除
     */
    public void setIsDel(Boolean isDel) {
        this.isDel = isDel;
    }

    /**
     * 获得日程是否完成.
     *
     * @return 日程是否完成
     */
    public Boolean getIsFinished() {
        // Null when never set, so test it with equals rather than unboxing.
        return isFinished;
    }

    /**
     * 设置日程是否完成.
     *
     * @param isFinished 日程是否完成
     */
    public void setIsFinished(Boolean isFinished) {
        this.isFinished = isFinished;
    }


}
