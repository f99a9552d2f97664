/*
 * Static helpers for servlet code. They map the HTTP session to a user id through the server's
 * session manager, look up that user's name and department names in HrCache, escape or unescape
 * quotes and angle brackets in text, and extract a zip archive into a directory. getCurrentUserId
 * produces the id that the other user helpers take. Beyond the BUFFER size used when copying zip
 * entries, the methods share no state.
 */
package com.e3.utils;

import com.e3.E3Server;
import com.e3.model.hr.HrCache;
import com.e3.orm.e3.HrUnit;
import com.e3.orm.e3.HrUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

public class SysUtil {

    final static int BUFFER = 8192; // buffer size

    /**
     * getSession() with no argument creates a session if the request has none. The session
     * manager's entry for that session then supplies the user id.
     */
    public static String getCurrentUserId(HttpServletRequest request) {
        HttpSession session = request.getSession();
        String currentUserId = E3Server.getInstance().getSessionManager().getSession(
                session).getUserId();
        return currentUserId;
    }

    /**
     * Returns true when HrCache has no user for the id, when the lookup throws, or when the id
     * equals "admin" in any letter case. For example, "Admin" gives true even if a user record
     * exists.
     */
    public static boolean isNoUserInfoAccount(HttpServletRequest request) {
        boolean noUserInfo = false;
        String userId = getCurrentUserId(request);

        HrUser user;
        try {
            user = HrCache.getInstance().getUser(userId);

            if (user == null)
                noUserInfo = true;
        } catch (Exception e1) {
            e1.printStackTrace();
            noUserInfo = true;
        }
        try {
            if (StringUtils.equalsIgnoreCase(userId, "admin"))
                noUserInfo = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return noUserInfo;
    }

    /**
     * A missing user makes getFname throw, and the catch keeps the initial "", so callers get ""
     * rather than null.
     */
    public static String getCurrentUserName(String userId) {
        String userName = "";
        HrUser user;
        try {
            user = HrCache.getInstance().getUser(userId);
            userName = user.getFname();
        } catch (Exception e) {
        }
        return userName;
    }

    /**
     * 功能：处理内容里出现的特殊符号
     *
     * @param content 要处理的内容
     */
    public static String processSpecialWordsInContent(String content) {
        String originalText = content;
        try {
            // Null, empty or whitespace-only input is returned unchanged, so "  " stays "  ".
            if (content == null || "".equals(content.trim())) {
                return content;
            }
            //处理特殊符号只为了返回做的
            String enterStr = "[\\n\\r]";
            String doubleQuote = "\"";
            String singleQuote = "'";
            String leftQuote = "<";
            String rightQuote = ">";
            // Line breaks are dropped first, then each quote and angle bracket becomes its HTML
            // entity. For example, "a<b>\n'c'" becomes "a&lt;b&gt;&#039;c&#039;". Ampersands are
            // left as they are.
            return originalText.replaceAll(enterStr, "")
                    .replaceAll(doubleQuote, "&quot;")
                    .replaceAll(singleQuote, "&#039;")
                    .replaceAll(leftQuote, "&lt;")
                    .replaceAll(rightQuote, "&gt;");
        } catch (Exception e) {
            return originalText;
        }
    }

    public static String getCurrentUserDepts(String userId) {
        HrUser user = null;
        StringBuffer depts = new StringBuffer();
        try {
            user = HrCache.getInstance().getUser(userId);
            try {
                HrUnit unit;
                // Each unit with a non-empty name is appended with a trailing ";", so units
                // "Sales" and "" give "Sales;". A missing user throws here and the result stays
                // "".
                HrUnit[] units = new HrUnit[user.getUnits().size()];
                user.getUnits().toArray(units);
                for (HrUnit u : units) {
                    unit = u;
                    if (StringUtils.isNotEmpty(unit.getFname())) {
                        depts.append(unit.getFname()).append(";");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return depts.toString();
    }

    /**
     * Fails early if the archive is missing, and creates outDir if needed. Each entry is then
     * either created as a directory or copied as a file. A rejected entry aborts the whole run,
     * and entries written before it stay on disk.
     */
    public static void UnZip(File zip, File outDir) throws Exception {
        if (!zip.exists()) {
            throw new Exception("not found file:" + zip.getPath());
        }
        String zipName = zip.getName();
        if (StringUtils.substringAfter(zipName, ".").equalsIgnoreCase(".zip")) {
            throw new Exception("this file not is zip");
        }
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        InputStream is = null;
        FileOutputStream out = null;
        ZipFile zipFile = new ZipFile(zip);
        try {
        // 条目只能解压到输出目录内
        String outDirPath = outDir.getCanonicalPath() + File.separator;
        Enumeration<?> zipEntitys = zipFile.getEntries();
        while (zipEntitys.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) zipEntitys.nextElement();
            File entryFile = new File(outDir + File.separator
                    + zipEntry.getName());
            // An entry named "../x.txt" canonicalises outside outDir and throws before anything is
            // written for it.
            if (!entryFile.getCanonicalPath().startsWith(outDirPath)) {
                throw new Exception("illegal entry path:" + zipEntry.getName());
            }
            if (zipEntry.isDirectory()) {
                entryFile.mkdirs();
                continue;
            }
            // Parent directories are created because an archive may list a file before, or
            // without, its directory entry.
            entryFile.getParentFile().mkdirs();

            try {
                is = zipFile.getInputStream(zipEntry);

                out = new FileOutputStream(entryFile);
                byte[] buf = new byte[BUFFER];
                int len;
                while ((len = is.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } catch (Exception e) {
                // The finally block closes this entry's streams before the exception leaves the
                // method. The is and out variables are reused for each entry.
                throw e;
            } finally {
                if (out != null) {
                    out.close();
                }
                if (is != null) {
                    is.close();
                }
            }

        }
        } finally {
            // Runs whether extraction finishes or an entry throws, so the archive handle is
            // released either way.
            zipFile.close();
        }
    }

    /**
     * 特殊符号转换
     *
     * @param text
     * @return text
     */
    public static String formatString(String text) {
        String originalText = text;
        try {
            if (text == null || "".equals(text.trim())) {
                return text;
            }
            //处理特殊符号只为了返回做的
            String enterStr = "[\\n\\r]";
            String doubleQuote = "\"";
            String singleQuote = "'";
            String leftQuote = "<";
            String rightQuote = ">";
            // Applies the same escaping as processSpecialWordsInContent. Any newline the later
            // calls target was already removed by the first pattern.
            originalText = originalText.replaceAll(enterStr, "")
                    .replaceAll(doubleQuote, "&quot;")
                    .replaceAll(singleQuote, "&#039;")
                    .replaceAll(leftQuote, "&lt;")
                    .replaceAll(rightQuote, "&gt;")
                    .replaceAll("\\n", "");
            originalText = originalText.replaceAll("\n", "");
            return originalText;
        } catch (Exception e) {
            return originalText;
        }
    }

    /**
     * 特殊符号转换
     *
     * @param text
     * @return text
     */
    public static String formatStringForApp(String text) {
        String originalText = text;
        try {
            if (text == null || "".equals(text.trim())) {
                return text;
            }
            //处理特殊符号只为了返回做的
            String enterStr = "[\\n\\r]";
            String doubleQuote = "\"";
            String singleQuote = "'";
            String leftQuote = "<";
            String rightQuote = ">";
            String quote = "&quot;";
            // Only "&quot;" and "&nbsp;" are reversed, so "&quot;a&nbsp;b&quot;" becomes "\"a b\""
            // while "&lt;" stays as it is.
            originalText = originalText.replaceAll(quote, "\"")
                    .replaceAll("&nbsp;", " ");
            return originalText;
        } catch (Exception e) {
            return originalText;
        }
    }

}
