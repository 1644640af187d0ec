/*
 * Runtime checks on the app's own package. verifySignature kills the process when the digest from
 * AppUtils.getSignatureHash differs from a fixed value, and isDebuggable tests the debuggable
 * flag.
 */
package app.adid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;

/**
 * 安全检查工具类（签名校验、调试检测等）。
 */
public abstract class SecurityChecks {

    /**
     * 校验应用签名摘要与预期一致，不一致则结束进程。
     */
    public static void verifySignature(Context context) {
        String signatureHash = AppUtils.getSignatureHash(context);
        boolean passCheck = signatureHash.equals("Dklb295gogyFVPaABDwHTA==");
        // An empty hash from a failed lookup also mismatches, so the process ends then too.
        if (!passCheck) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * 是否为可调试构建（ApplicationInfo 带 FLAG_DEBUGGABLE）。
     */
    public static boolean isDebuggable(Context context) {
        ApplicationInfo app = context.getApplicationInfo();
        boolean debuggable = (app.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable;
    }
}
