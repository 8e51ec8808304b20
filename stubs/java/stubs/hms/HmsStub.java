/*
 * Settings, account state and pushed events shared by the Huawei services stand-ins
 * (stubs/java/com/huawei: sign-in, games and players, buoy, app update, AGConnect). Not the maker's
 * code. Each setting is the system property "hms.<key>", else the line "<key>=" of the file that
 * hms.settings names (default stubs/channel/hms.properties). "fail.<call>=<code>" makes that call fail
 * with an ApiException of that status code ("<code>*<n>": the first n calls only; "plain": a task
 * answered by answer() fails with an exception that is no ApiException). The local test account is the "account.*" settings;
 * the device starts signed in to it when account.signedIn is true.
 */
package stubs.hms;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.games.player.GameTrialProcess;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Supplier;

public final class HmsStub {
    /** Status of a call made while no account is signed in. */
    public static final int NOT_SIGNED_IN = 7018;
    /** Status of a link whose player sign is not the stand-in's. */
    public static final int BAD_CREDENTIAL = 6003;

    private static final Map<String, Integer> calls = new HashMap<>();
    private static Boolean signedIn;
    private static String accessToken;
    public static AntiAddictionCallback antiAddiction;
    public static GameTrialProcess trialProcess;

    private HmsStub() {
    }

    public static String setting(String key, String def) {
        String v = System.getProperty("hms." + key);
        if (v != null) {
            return v;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("hms.settings", "stubs/channel/hms.properties"))) {
            p.load(in);
        } catch (Exception e) {
            return def;
        }
        return p.getProperty(key, def);
    }

    /**
     * The failure that the setting fail.<call> asks for, or null: "<code>" fails every call,
     * "<code>*<n>" only the first n calls since reset().
     */
    public static synchronized ApiException failure(String call) {
        String[] v = setting("fail." + call, "").trim().split("\\*");
        if (v[0].isEmpty()) {
            return null;
        }
        int n = calls.merge(call, 1, Integer::sum);
        if (v.length > 1 && n > Integer.parseInt(v[1])) {
            return null;
        }
        return new ApiException(Integer.parseInt(v[0]), call + " failed");
    }

    /** A task that fails as fail.<call> says, else succeeds with what answer computes. */
    public static <T> Task<T> answer(String call, Supplier<T> answer) {
        if ("plain".equals(setting("fail." + call, ""))) {
            return Task.fromException(new IllegalStateException(call + " failed"));
        }
        ApiException e = failure(call);
        return e != null ? Task.<T>fromException(e) : Task.fromResult(answer.get());
    }

    /** A call that needs the signed-in account: fails with NOT_SIGNED_IN without one. */
    public static <T> Task<T> asAccount(String call, Supplier<T> answer) {
        if (!isSignedIn()) {
            return Task.fromException(new ApiException(NOT_SIGNED_IN, call + ": not signed in"));
        }
        return answer(call, answer);
    }

    public static synchronized boolean isSignedIn() {
        if (signedIn == null) {
            signedIn = Boolean.parseBoolean(setting("account.signedIn", "false"))
                    && !setting("account.id", "").isEmpty();
        }
        return signedIn;
    }

    /** Signs the account in (a new access token) or out. */
    public static synchronized void setSignedIn(boolean in) {
        signedIn = in;
        accessToken = in ? UUID.randomUUID().toString() : null;
    }

    public static synchronized String accessToken() {
        if (accessToken == null && isSignedIn()) {
            accessToken = UUID.randomUUID().toString();
        }
        return accessToken;
    }

    public static String account(String key) {
        return setting("account." + key, "");
    }

    /** Hex SHA-256 of the parts, joined by "|": the stand-in's signatures and ids. */
    public static String sign(String... parts) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(String.join("|", parts).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The answer of the sign-in page that a getSignInIntent() Intent opened, as the page hands it
     * to onActivityResult: the account (and a new sign-in), or the status of fail.signInPage
     * (e.g. 2012 when the user cancels).
     */
    public static Intent signInPage(Intent request) {
        Intent data = new Intent();
        ApiException e = failure("signInPage");
        if (e != null || account("id").isEmpty()) {
            return data.putExtra("status", e != null ? e.getStatusCode() : NOT_SIGNED_IN);
        }
        setSignedIn(true);
        data.putExtra("status", 0).putExtra("openId", sign("open", account("id")));
        if (request.getBooleanExtra("accessToken", false)) {
            data.putExtra("accessToken", accessToken());
        }
        return data;
    }

    /** The play-time limit is reached: the game is told to end (the callback given to init). */
    public static void playTimeUp() {
        antiAddiction.onExit();
    }

    /** The trial ends: the player is told whether the real-name check passed. */
    public static void trialEnded(boolean hasRealName) {
        trialProcess.onTrialTimeout();
        trialProcess.onCheckRealNameResult(hasRealName);
    }

    /** Back to the settings: signed-in state re-read, callbacks dropped (for tests). */
    public static synchronized void reset() {
        signedIn = null;
        accessToken = null;
        antiAddiction = null;
        trialProcess = null;
        calls.clear();
        com.huawei.agconnect.auth.AGConnectAuth.getInstance().signOut();
    }
}
