/*
 * Describes one meeting room: name, a code kept in findex, location, seat count, notes and a
 * deletion flag.
 */
package com.e3.orm.e3;

/**
 * 会议室
 */
public class MeetRoomBase {
	private String fid;
	private String fname;//会议室名称
	/**
	 * A String here, unlike the Integer findex of other beans, so values sort as text: "10" comes
	 * before "9".
	 */
	private String findex;//编号
	private String address;//地点
	/**
	 * Primitive int that reads 0 when unset, with no lower bound enforced.
	 */
	private int seats;//座位数
	private String memo;//说明
	private boolean isDel;

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public String getFindex() {
		return findex;
	}
	public void setFindex(String findex) {
		this.findex = findex;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getSeats() {
		return seats;
	}
	public void setSeats(int seats) {
		this.seats = seats;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public boolean getIsDel() {
		return isDel;
	}
	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}
}
