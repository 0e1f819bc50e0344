/*
 * Stand-in for the app's unavailable backend (part of the small working server in this package):
 * app updates and the after-login campaign check.
 *
 * - and_clt_update.html doAction=updateapp (version: the app's version name): compares it with the
 *   release the server holds (publishRelease). An older app gets ReturnJson code 1 with the
 *   SmUpdateJson (isupdate "1" when the release is forced, versionname, content lines joined by
 *   "#", url of the package, filelength in bytes); an app that is as new or newer, or no release at
 *   all, gets code 0 "已是最新版本".
 * - release/<file>: the package bytes of the held release, paced, from the byte range asked for.
 * - appuser/checksm (uid): the campaign image address the server holds (setCampaignImage) for a
 *   known user, ReturnJson code 1; content empty when there is none.
 * - common/sharecontent (kind: 2 news, 3 tests): the share title and text the server keeps for
 *   that kind of page, fields as the app's SmShare (no link: the app then shares the text);
 *   code 0 for a kind it keeps none for.
 * - common/maindialog (uid, width, height): the popups the server holds (publishMainDialog) for a
 *   known user, as the app's SmMainDialogJson list (url, width, height); an empty list for none.
 * - common/launchad: the launch advert the server holds (publishLaunchAdvert) as the app's
 *   SmScreenAdvert (versioncode: a new one for each advert, download 1: fetch on any network, time:
 *   seconds shown, title, weburl, imgurl: the full address of its picture); code 0 for none.
 * - launch/<versioncode>.jpg: the held advert's picture.
 * - pray/god.html (user: the user id): the float window's page, for that user (FLOAT_PAGE);
 *   pray/god.png: its icon, a plain gold badge (FLOAT_ICON).
 * - error/uploadlog (mob, scode, uid, content): keeps the app's crash log (crashLogs); code 1.
 */
package com.galbedex.stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CommonRoutes {

    private static final String RELEASE_PREFIX = "release/";
    private static final String LAUNCH_PREFIX = "launch/";
    /** the float window's page and icon (addresses relative to the base address) */
    static final String FLOAT_PAGE = "pray/god.html";
    static final String FLOAT_ICON = "pray/god.png";

    private final SmStubServer server;
    private String releaseVersion;
    private boolean releaseForced;
    private String releaseNotes;
    private byte[] releasePackage;
    private String campaignImage;
    private final Map<Integer, String[]> shareTexts = new LinkedHashMap<>();
    private final List<Map<String, Object>> mainDialogs = new ArrayList<>();
    private Map<String, Object> launchAdvert;
    private byte[] launchImage;
    private int launchVersion;
    private final List<Map<String, String>> crashLogs = new ArrayList<>();

    CommonRoutes(SmStubServer server) {
        this.server = server;
        server.route("and_clt_update.html", "updateapp", this::checkUpdate);
        server.routePrefix(RELEASE_PREFIX, this::releaseFile);
        server.route("appuser/checksm", null, this::checkCampaign);
        server.route("common/sharecontent", null, this::shareContent);
        server.route("common/maindialog", null, this::mainDialogs);
        server.route("common/launchad", null, this::launchAdvert);
        server.routePrefix(LAUNCH_PREFIX, this::launchImage);
        server.route(FLOAT_PAGE, null, this::floatPage);
        server.route(FLOAT_ICON, null, request -> StubReply.bytes("image/png", StubPictures.badge(96, 0xF2B134)));
        server.route("error/uploadlog", null, this::uploadCrashLog);
        shareTexts.put(2, new String[] {"星座资讯", "每日星座运势与命理资讯"});
        shareTexts.put(3, new String[] {"趣味测试", "测一测你的性格与运势"});
    }

    /** Holds a new release: the version name, whether it is forced, its notes and the package. */
    public synchronized void publishRelease(String version, boolean forced, List<String> notes, byte[] apk) {
        releaseVersion = version;
        releaseForced = forced;
        releaseNotes = String.join("#", notes);
        releasePackage = apk == null ? new byte[0] : apk;
    }

    /** The campaign image address appuser/checksm answers; null for none. */
    public synchronized void setCampaignImage(String address) {
        campaignImage = address;
    }

    /** Holds a popup page that common/maindialog hands to every user. */
    public synchronized void publishMainDialog(String url, double width, double height) {
        Map<String, Object> dialog = new LinkedHashMap<>();
        dialog.put("url", url);
        dialog.put("width", width);
        dialog.put("height", height);
        mainDialogs.add(dialog);
    }

    /** Holds the launch advert: its title, picture, the page it opens (may be null) and its seconds; a null picture holds none. */
    public synchronized void publishLaunchAdvert(String title, byte[] image, String weburl, int seconds) {
        launchImage = image;
        if (image == null) {
            launchAdvert = null;
            return;
        }
        launchVersion++;
        launchAdvert = new LinkedHashMap<>();
        launchAdvert.put("versioncode", launchVersion);
        launchAdvert.put("download", 1);
        launchAdvert.put("time", seconds);
        launchAdvert.put("title", title);
        launchAdvert.put("weburl", weburl);
        launchAdvert.put("imgurl", server.getBaseUrl() + LAUNCH_PREFIX + launchVersion + ".jpg");
    }

    private synchronized StubReply launchAdvert(StubRequest request) {
        return launchAdvert == null ? StubReply.refuse("暂无广告") : StubReply.ok(launchAdvert);
    }

    private synchronized StubReply launchImage(StubRequest request) {
        if (launchAdvert == null || !request.path().equals(LAUNCH_PREFIX + launchVersion + ".jpg")) {
            return StubReply.notFound("没有这个文件: " + request.path());
        }
        return StubReply.bytes("image/jpeg", launchImage);
    }

    /** The crash logs the app posted, oldest first (mob, scode, uid, content). */
    public synchronized List<Map<String, String>> crashLogs() {
        return new ArrayList<>(crashLogs);
    }

    private synchronized StubReply uploadCrashLog(StubRequest request) {
        String content = request.present("content");
        if (content == null) {
            return StubReply.refuse("日志为空");
        }
        Map<String, String> log = new LinkedHashMap<>();
        for (String key : new String[] {"mob", "scode", "uid"}) {
            log.put(key, request.param(key));
        }
        log.put("content", content);
        crashLogs.add(log);
        return StubReply.ok("1");
    }

    private StubReply floatPage(StubRequest request) {
        StubUser user = server.accounts().user(request.longParam("user", 0));
        String name = user == null ? "" : user.userName.replace("&", "&amp;").replace("<", "&lt;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>祈福</title></head><body><h3>每日祈福</h3><p>"
                + name + "，愿你今天顺心如意</p></body></html>";
        return StubReply.bytes("text/html; charset=UTF-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    private synchronized StubReply mainDialogs(StubRequest request) {
        long uid = request.longParam("uid", 0);
        if (uid <= 0 || server.accounts().user(uid) == null) {
            return StubReply.refuse("用户不存在");
        }
        return StubReply.ok(new ArrayList<>(mainDialogs));
    }

    private synchronized StubReply checkUpdate(StubRequest request) {
        String version = request.present("version");
        if (version == null) {
            return StubReply.refuse("缺少版本号");
        }
        if (releaseVersion == null || compareVersions(releaseVersion, version) <= 0) {
            return StubReply.refuse("已是最新版本");
        }
        Map<String, String> update = new LinkedHashMap<>();
        update.put("isupdate", releaseForced ? "1" : "0");
        update.put("versionname", releaseVersion);
        update.put("content", releaseNotes);
        update.put("url", server.getBaseUrl() + RELEASE_PREFIX + packageName());
        update.put("filelength", String.valueOf(releasePackage.length));
        return StubReply.ok(update);
    }

    private synchronized StubReply releaseFile(StubRequest request) {
        if (releaseVersion == null || !request.path().equals(RELEASE_PREFIX + packageName())) {
            return StubReply.notFound("没有这个文件: " + request.path());
        }
        return StubReply.file("application/vnd.android.package-archive", releasePackage);
    }

    private synchronized StubReply checkCampaign(StubRequest request) {
        long uid = request.longParam("uid", 0);
        if (uid <= 0 || server.accounts().user(uid) == null) {
            return StubReply.refuse("用户不存在");
        }
        return StubReply.ok(campaignImage == null ? "" : campaignImage);
    }

    private StubReply shareContent(StubRequest request) {
        String[] text = shareTexts.get(request.intParam("kind", 0));
        if (text == null) {
            return StubReply.refuse("暂无分享内容");
        }
        Map<String, Object> share = new LinkedHashMap<>();
        share.put("shareMode", 1);
        share.put("title", text[0]);
        share.put("content", text[1]);
        return StubReply.ok(share);
    }

    private String packageName() {
        return "sm-" + releaseVersion.replaceAll("[^A-Za-z0-9.]", "_") + ".apk";
    }

    /**
     * Compares dotted version names number by number ("6.10.0" is newer than "6.9.2"; a missing
     * part counts as 0, text after the digits of a part is ignored).
     */
    static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? leadingNumber(pa[i]) : 0;
            int y = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }
}
