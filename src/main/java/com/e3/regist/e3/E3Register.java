/*
 * Manages license and trial state for the E3 registration mode. init must run first: it reads
 * base64-encoded dates, serial, machine code and registration code from ServerConfig, verifies
 * registration, rejects an expired trial, and derives the account and mobile quotas. The limit
 * checks then compare these cached quotas against live counts from AccountProxy or the server's
 * connection manager, with each limit satisfied only while usage is strictly below the quota.
 */
package com.e3.regist.e3;

import com.e3.Constants;
import com.e3.E3Server;
import com.e3.config.ServerConfig;
import com.e3.console.manager.E3ServerRegister;
import com.e3.console.pubsub.ServerUtil;
import com.e3.model.manager.AccountProxy;
import com.e3.regist.RegistException;
import com.e3.regist.Register;
import com.e3.regist.t6.T6Register;
import com.e3.utils.CommonUtils;
import com.e3.utils.EncodeUtil;
import com.e3.utils.LogUtil;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class E3Register implements Register {
    private static final Log log = LogFactory.getLog(E3Register.class);

    /**
     * Start of the trial window, which runs from this date.
     */
    private Date initDate;

    /**
     * Recorded last-use date, which init requires to be earlier than the current time.
     */
    private Date lastDate;

    /**
     *  注册码
     */
    private String registCode;

    /**
     *  序列码
     */
    private String serial;

    /**
     *  机器码
     */
    private String machineCode;

    /** 最多可用帐号数 */
    private int canUsedAccountsCount;

    /**最多允许手持接入数*/
    private int canUseMobilesCount;

    /** 是否注册过 */
    private boolean hasRegister;

    private boolean hasMobile;

    private boolean hasClient;

    @Override
    public boolean canUsed() throws RegistException {

        return true;
    }

    @Override
    public boolean checkAccountsLimit() throws RegistException {
        try {
            AccountProxy proxy = new AccountProxy();
            int userAccountCount = proxy.getUsedAccountCount();
            // Strict comparison: with a quota of 5 and 5 accounts in use, no further account is
            // allowed.
            if (canUsedAccountsCount > userAccountCount) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any failure while counting is reported with this message only, and the original
            // exception is not attached.
            throw new RegistException("验证账号时发生错误");
        }

    }

    @Override
    public boolean checkMobileLimit() throws RegistException {
        int count = 0;
        try {
            AccountProxy proxy = new AccountProxy();
            count = proxy.getMobileAuthorizeCount();
        } catch (Exception e) {
            // Unlike the account check, the cause is wrapped and kept here.
            throw new RegistException(e);
        }

        if (canUseMobilesCount > count) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean checkSessionsLimit() throws RegistException {

        return true;
    }

    @Override
    public boolean checkSparkLimit() throws RegistException {
        // Counts every open connection and checks it against the account quota, not the mobile
        // quota.
        int count = E3Server.getInstance().getZipper().getConnectionManager()
                .getAllConnection().size();
        if (this.canUsedAccountsCount > count) {
            return true;
        }
        return false;
    }

    @Override
    public boolean checkTimeLimit() throws RegistException {

        // True while today falls inside the trial window started by initDate.
        if (this.checkDayInterval(initDate)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean checkUsersLimit() throws RegistException {
        return false;
    }

    @Override
    public boolean checked() throws RegistException {
        // True only when init parsed a positive quota from a registration code.
        if (canUsedAccountsCount > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasRegist() throws RegistException {

        return hasRegister;
    }

    @Override
    public void init() throws Exception {
        String _initDate = ServerConfig.getProperty("initdate");
        String _lastDate = ServerConfig.getProperty("lastdate");
        serial = EncodeUtil
                .decodeBase64(ServerConfig.getProperty("serial"));
        machineCode = EncodeUtil
                .decodeBase64(ServerConfig.getProperty("machineNo"));
        this.registCode = EncodeUtil.decodeBase64(ServerConfig
                .getProperty("regNo"));

        // First run with no recorded dates: both dates become today, the stored dates are reset,
        // and registration, trial and quota checks are skipped, so both quotas stay 0.
        if (StringUtils.isEmpty(_initDate)) {
            initDate = new Date();
            lastDate = new Date();

            _initDate = CommonUtils.format(initDate, "yyyy-MM-dd");
            _lastDate = CommonUtils.format(lastDate, "yyyy-MM-dd");
            try {
                T6Register.resetDate();
            } catch (Exception e) {
                throw new RegistException("重置最后更新日期发生错误", e);
            }
        } else {

            // Stored dates are base64-encoded timestamps and are decoded before parsing.
            initDate = CommonUtils.string2Date(EncodeUtil
                    .decodeBase64(_initDate), "yyyy-MM-dd hh:mm:ss");
            lastDate = CommonUtils.string2Date(EncodeUtil
                    .decodeBase64(_lastDate), "yyyy-MM-dd hh:mm:ss");

            // 是否注册
            hasRegister = new E3ServerRegister().checkReg(machineCode, serial,
                    registCode);

            // A recorded last date at or after the current time aborts startup.
            if (!checkDateValid(lastDate)) {
                throw new RegistException("产品已超过试用期");
            }

            // Registered installations skip the trial window and are not limited by it.
            if (!hasRegister && !checkTimeLimit()) {

                throw new RegistException("产品已超过试用期");
            }

            if (StringUtils.isEmpty(registCode)) {
                canUsedAccountsCount = 0;
                canUseMobilesCount = 0;
            } else {
            	canUsedAccountsCount = ServerUtil.getRegNum(registCode);
            	// The mobile quota always equals the account quota taken from the registration
            	// code.
            	canUseMobilesCount  = canUsedAccountsCount; 
            }
        }

    }

    /**
     * 检查最后记录日期是否早于当前时间
     * 
     * @param lastDate
     * @return
     */
    private boolean checkDateValid(Date lastDate) {
        if (lastDate.getTime() < new Date().getTime()) {

            return true;
        } else {

            return false;
        }

    }

    /**
     * 检查日期间隔
     * 
     * @param initDate
     *            开始日期
     * @return
     */
    private boolean checkDayInterval(Date initDate) {
        // Trial length is 30 days, or 90 when the registration mode is "e3" in any letter case.
        int days = 30;
        if (ServerConfig.REG_MODE.toLowerCase().equals("e3")) {
            days = 90;
        }
        // Both sides are cut to whole days, so a trial started on day D with 30 days passes
        // through day D+29 and fails from day D+30.
        String lastDate = CommonUtils.format(DateUtils.addDays(initDate, days),
                "yyyy-MM-dd");
        String now = CommonUtils.format(new Date(), "yyyy-MM-dd");
        Date _lastDate = null;
        Date _now = null;
        try {
            _lastDate = DateUtils.parseDate(lastDate, Constants.simpleDateFormate);
            _now = DateUtils.parseDate(now, Constants.simpleDateFormate);
        } catch (Exception e) {
            e.printStackTrace(LogUtil.getErrorStream(E3Register.log));

            // A parse failure counts as an expired trial, which makes init reject unregistered
            // installs.
            return false;
        }

        log.debug("最后时间：" + lastDate);
        log.debug("当前时间:" + now);
        log.debug("最后时间1：" + _lastDate.getTime());
        log.debug("当前时间:" + _now.getTime());
        if (_lastDate.getTime() > _now.getTime()) {
            return true;
        }

        return false;
    }

    @Override
    public int getRegCount() throws RegistException {
        return canUsedAccountsCount;
    }

    @Override
    public void reload() throws RegistException {
    }

}
