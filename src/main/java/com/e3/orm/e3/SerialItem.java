package com.e3.orm.e3;

/**
 * One item of a serial-number pattern. Items are placed by iIndex, and snType holds one of the
 * ITEMTYPE_* codes. These run from 0 to 9, with -1 for other.
 */
public class SerialItem {

    /**日期分隔符.*/
    public static final int ITEMTYPE_SPLIT = 0;
    /**年.*/
    public static final int ITEMTYPE_YYYY = 1;
    /**月.*/
    public static final int ITEMTYPE_MM = 2;
    /**日.*/
    public static final int ITEMTYPE_DD = 3;
    /**时.*/
    public static final int ITEMTYPE_HH = 4;
    /**分.*/
    public static final int ITEMTYPE_MI = 5;
    /**大写字母.*/
    public static final int ITEMTYPE_UPPERCASE = 6;
    /**小写字母.*/
    public static final int ITEMTYPE_LOWERCASE = 7;
    /**数字.*/
    public static final int ITEMTYPE_NUMBER= 8;
    /**UUID.*/
    public static final int ITEMTYPE_UUID = 9;

    /** 其他.*/
    public static final int ITEMTYPE_OTHER = -1;

    /**
     * 序列项目表内部索引号.
     */
    private String fid;

    /**
     * 序列id.
     */
    private String serialId;

    /**
     * 流水号中的顺序.
     */
    private Integer iIndex;

    /**
     * 流水号项目类型.
     */
    private Integer snType;

    /**
     * 流水号项目长度.
     */
    private Integer snLength;

    /**
     * 流水号项目最小值.
     */
    private String minValue;

    /**
     * 流水号项目最大值.
     */
    private String maxValue;

    /**
     * 流水号项目当前值(目前仅数字才有意义).
     */
    private String currentValue;

    /**
     * 流水号项目描述.
     */
    private String fmemo;

    /**
     * 获得项目描述.
     *
     * @return 项目描述
     */
    public String getFmemo() {
        return fmemo;
    }

    /**
     * 设置项目描述.
     * @param fmemo 项目描述
     */
    public void setFmemo(String fmemo) {
        this.fmemo = fmemo;
    }

    /**
     * 获得内部ID.
     *
     * @return 内部ID
     */
    public String getFid() {
        return fid;
    }

    /**
     * 设置内部ID.
     *
     * @param fid 内部ID
     */
    public void setFid(String fid) {
        this.fid = fid;
    }

    /**
     * 获得序列id.
     *
     * @return 序列id
     */
    public String getSerialId() {
        return serialId;
    }

    /**
     * 设置序列id.
     *
     * @param serialId id
     */
    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    /**
     * 获得流水号中的顺序.
     *
     * @return 流水号中的顺序
     */
    public Integer getiIndex() {
        // The lower-case "i" after "get" makes the bean property "iIndex". Renaming the accessor
        // to getIIndex would change the property name to "IIndex".
        return iIndex;
    }

    /**
     * 设置流水号中的顺序.
     *
     * @param iIndex 流水号中的顺序
     */
    public void setiIndex(Integer iIndex) {
        this.iIndex = iIndex;
    }

    /**
     * 获得流水号项目类型.
     *
     * @return 流水号项目类型
     */
    public Integer getSnType() {
        return snType;
    }

    /**
     * 设置流水号项目类型.
     * @param snType 流水号项目类型
     */
    public void setSnType(Integer snType) {
        // No check against the ITEMTYPE_* codes, so any Integer is stored.
        this.snType = snType;
    }

    /**
     * 获得流水号项目长度.
     *
     * @return 流水号项目长度
     */
    public Integer getSnLength() {
        return snLength;
    }

    /**
     * 设置流水号项目长度.
     *
     * @param snLength 流水号项目长度
     */
    public void setSnLength(Integer snLength) {
        // Null until set. No lower or upper bound is applied here.
        this.snLength = snLength;
    }

    /**
     * 获得流水号项目最小值.
     *
     * @return 流水号项目最小值
     */
    public String getMinValue() {
        return minValue;
    }

    /**
     * 设置流水号项目最小值.
     *
     * @param minValue 流水号项目最小值
     */
    public void setMinValue(String minValue) {
        // Held as text. A numeric range check must parse it first, since "10" sorts before "9" as
        // a string.
        this.minValue = minValue;
    }

    /**
     * 获得流水号项目最大值.
     *
     * @return 流水号项目最大值
     */
    public String getMaxValue() {
        return maxValue;
    }

    /**
     * 设置流水号项目最大值.
     *
     * @param maxValue 流水号项目最大值
     */
    public void setMaxValue(String maxValue) {
        // Held as text. A numeric range check must parse it first, since "10" sorts before "9" as
        // a string.
        this.maxValue = maxValue;
    }

    /**
     * 获得流水号项目当前值(目前仅数字才有意义).
     *
     * @return 流水号项目当前值
     */
    public String getCurrentValue() {
        return currentValue;
    }

    /**
     * 设置流水号项目当前值.
     * @param currentValue 流水号项目当前值
     */
    public void setCurrentValue(String currentValue) {
        // Stored as given. Nothing here keeps it between minValue and maxValue.
        this.currentValue = currentValue;
    }
}
