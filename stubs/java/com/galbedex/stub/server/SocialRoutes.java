/*
 * Stand-in for the app's unavailable backend (part of the small working server in this package):
 * the social square and the courses, kept in memory.
 *
 * Social square (posts are the app's SocialJson, replies SmUserDynamicsReplyJson):
 * - dynamics/adddynamics (uid, content, usertype[, photos: base64 pictures joined by "#", tag]):
 *   a new post; the pictures are stored as dynamics/photo/<n>.jpg and served under media/ there,
 *   where the app's HttpStringUtil puts it. ReturnJson text.
 * - dynamics/mainlist (page, usertype[, uid]): SocialMainJson, top: the topics, date: the page of
 *   posts of that usertype, newest first.
 * - dynamics/pagelist (page[, uid][, usertype]): a page of posts; with uid only that user's.
 * - dynamics/detail (did): one post.
 * - dynamics/replylist (did, page, uid): SmSocialDetailJson: focus (1 when uid follows the author,
 *   from LiveRoutes' follows), like and reply counts, the page
 *   of floors (replies without parent), each with its sub-replies.
 * - dynamics/reply (fid, tid, did, content[, parentid]): a reply, a sub-reply under parentid's
 *   floor when parentid is given. ReturnJson text.
 * - dynamics/like (uid, did[, parentid]): praises the reply parentid, or the post when parentid is
 *   0 or missing; once per user. ReturnJson text.
 * - dynamics/wordlist, dynamics/worddetail (title, page): the topics (the tags the posts carry,
 *   most used first) and one topic's posts. A topic's imgurl is its icon, dynamics/topic/<n>.png,
 *   served under media/ as a plain placeholder of the square's topic icon size (20x30 dp at
 *   density 3), one colour per topic.
 * - master/insertbp (uid, did, phone, wx): an appointment with a post's author. ReturnJson text.
 * Courses (SmCourseJson with its SmCourseChapterJson chapters, replies SmCourseReplyJson):
 * - course/courselist, course/mycoll, course/mypaycourse (uid, page): all courses, the user's
 *   collected ones, the ones the user has paid for.
 * - course/coursedetail (sid, uid): a course with its chapters (locked ones without their file),
 *   the other courses and its latest replies. A chapter's file is a full address,
 *   <base>course/doc/<scid>.<pdf|html>: a one-page PDF naming the chapter (kind 3) or an HTML page
 *   with the chapter's title and the course's text (kind 4); audio and video chapters have no file.
 * - course/updatecoll (uid, sid, kind: 0 collect, 1 cancel); course/reply (uid, sid, content);
 *   course/replylist (sid, page); course/updatechapterlearn (uid, sid, scid): only open chapters.
 * - course/buy (kind: 1 WeChat, else Alipay; sid, scid: -1 the whole course; uid): records an
 *   unpaid order and answers its payment parameters. Nothing here ever marks an order paid, so a
 *   course or chapter with a price stays locked.
 * The course catalogue is the server's state: addCourse/addChapter fill it (the constructor adds a
 * small starting catalogue).
 */
package com.galbedex.stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class SocialRoutes {

    static final int PAGE_SIZE = 10;
    private static final String PHOTO_PREFIX = "dynamics/photo/";
    private static final String TOPIC_ICON_PREFIX = "dynamics/topic/";

    /** One post as the app's SocialJson reads it. */
    static final class Post {
        int id;
        long uid;
        String username;
        String userhead;
        int userKind;
        String content;
        String createtime;
        String tag;
        String url;
        String photourls;
        String videourl;
        int istest;
        int focus;
        int likecount;
        int replycount;
        transient int usertype;
        transient Set<Long> likedBy = new LinkedHashSet<>();
    }

    /** One reply as the app's SmUserDynamicsReplyJson reads it. */
    static final class Reply {
        int id;
        Integer did;
        Long fid;
        long tid;
        String fusername;
        String fuserhead;
        String tusername;
        String content;
        String createtime;
        Integer likecount = 0;
        int istest;
        int userKind;
        List<Reply> replylist;
        transient int parentId;
        transient Set<Long> likedBy = new LinkedHashSet<>();
    }

    /** One course chapter; status and file depend on who asks. */
    public static final class Chapter {
        int scid;
        int kind;
        String title;
        String iconurl;
        String docurl;
        long doclength;
        double price;
        String createtime;
        Set<Long> learnedBy = new LinkedHashSet<>();
    }

    public static final class Course {
        int sid;

        public int getSid() {
            return sid;
        }

        String title;
        String content;
        String imgurl;
        String iconurl;
        String createtime;
        double price;
        final List<Chapter> chapters = new ArrayList<>();
        final Set<Long> collectedBy = new LinkedHashSet<>();
        final Set<Long> paidBy = new LinkedHashSet<>();
        final List<Map<String, Object>> replies = new ArrayList<>();
    }

    public static final class Order {
        String orderId;
        long uid;
        int sid;
        int scid;
        double price;
        boolean paid;

        public boolean isPaid() {
            return paid;
        }
    }

    private final SmStubServer server;
    private final AccountRoutes accounts;
    private final List<Post> posts = new ArrayList<>();
    private final List<Reply> replies = new ArrayList<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Map<Integer, Course> courses = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Map<String, Object>> appointments = new ArrayList<>();
    private int nextPostId = 1;
    private int nextReplyId = 1;
    private int nextSid = 1;
    private int nextScid = 1;
    private int nextPhoto = 1;

    private static final Map<SmStubServer, SocialRoutes> BY_SERVER = new java.util.WeakHashMap<>();

    /** the social and course routes of a running server (for the launcher and the tests) */
    public static SocialRoutes of(SmStubServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    SocialRoutes(SmStubServer server) {
        this.server = server;
        this.accounts = server.accounts();
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, this);
        }
        server.route("dynamics/adddynamics", null, this::addPost);
        server.route("dynamics/mainlist", null, this::mainList);
        server.route("dynamics/pagelist", null, this::pageList);
        server.route("dynamics/detail", null, this::detail);
        server.route("dynamics/replylist", null, this::replyList);
        server.route("dynamics/reply", null, this::reply);
        server.route("dynamics/like", null, this::like);
        server.route("dynamics/wordlist", null, this::topicList);
        server.route("dynamics/worddetail", null, this::topicDetail);
        server.route("master/insertbp", null, this::appointment);
        server.routePrefix("media/" + PHOTO_PREFIX, this::photo);
        server.routePrefix("media/" + TOPIC_ICON_PREFIX, request -> StubReply.bytes("image/png", StubPictures.placeholder(request.path(), 60, 90)));
        server.routePrefix("course/doc/", this::chapterFile);
        server.route("course/courselist", null, this::courseList);
        server.route("course/mycoll", null, this::myCollections);
        server.route("course/mypaycourse", null, this::myPaidCourses);
        server.route("course/coursedetail", null, this::courseDetail);
        server.route("course/updatecoll", null, this::updateCollection);
        server.route("course/reply", null, this::courseReply);
        server.route("course/replylist", null, this::courseReplyList);
        server.route("course/updatechapterlearn", null, this::chapterLearned);
        server.route("course/buy", null, this::buy);

        Course first = addCourse("塔罗入门", "从大阿卡纳开始认识塔罗牌。", 30);
        addChapter(first.sid, 4, "第一课 认识大阿卡纳", 0);
        addChapter(first.sid, 4, "第二课 牌阵与提问", 6);
        Course second = addCourse("星盘基础", "行星、宫位与相位。", 45);
        addChapter(second.sid, 4, "第一课 十二宫位", 0);
        addChapter(second.sid, 4, "第二课 行星落宫", 9);
    }

    // ---------------------------------------------------------------- catalogue

    /** Adds a course; price is the whole course's price. */
    public synchronized Course addCourse(String title, String content, double price) {
        Course c = new Course();
        c.sid = nextSid++;
        c.title = title;
        c.content = content;
        c.price = price;
        c.createtime = now();
        courses.put(c.sid, c);
        return c;
    }

    /** Adds a chapter (kind 1 audio, 2 video, 3/4 document); price 0 makes it free. */
    public synchronized Chapter addChapter(int sid, int kind, String title, double price) {
        Chapter ch = new Chapter();
        ch.scid = nextScid++;
        ch.kind = kind;
        ch.title = title;
        ch.price = price;
        ch.createtime = now();
        ch.docurl = "course/doc/" + ch.scid + (kind == 3 ? ".pdf" : ".html");
        courses.get(sid).chapters.add(ch);
        return ch;
    }

    /** the orders made for a user (none is ever paid here) */
    public synchronized List<Order> orders(long uid) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.uid == uid) {
                list.add(o);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- posts

    private synchronized StubReply addPost(StubRequest request) {
        long uid = request.longParam("uid", 0);
        StubUser user = accounts.user(uid);
        if (user == null) {
            return StubReply.refuse("请先登录");
        }
        String content = request.present("content");
        String photoData = request.present("photos");
        if (content == null && photoData == null) {
            return StubReply.refuse("内容不能为空");
        }
        Post p = new Post();
        p.id = nextPostId++;
        p.uid = uid;
        p.username = user.userName;
        p.userhead = user.userHeadUrl;
        p.userKind = user.appraiseType;
        p.content = content == null ? "" : content;
        p.tag = request.present("tag");
        p.usertype = request.intParam("usertype", 0);
        p.createtime = now();
        if (photoData != null) {
            StringBuilder urls = new StringBuilder();
            for (String one : photoData.split("#")) {
                byte[] data;
                try {
                    data = Base64.getMimeDecoder().decode(one.trim());
                } catch (IllegalArgumentException e) {
                    return StubReply.refuse("图片错误");
                }
                String path = PHOTO_PREFIX + (nextPhoto++) + ".jpg";
                photos.put(path, data);
                urls.append(urls.length() == 0 ? "" : "#").append(path);
            }
            p.photourls = urls.toString();
        }
        posts.add(p);
        return StubReply.ok("发布成功");
    }

    private synchronized StubReply photo(StubRequest request) {
        byte[] data = photos.get(request.path().substring("media/".length()));
        return data == null ? StubReply.notFound("没有这张图片") : StubReply.bytes("image/jpeg", data);
    }

    private List<Post> newestFirst(Long uid, Integer usertype, String tag) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts) {
            if ((uid == null || p.uid == uid) && (usertype == null || p.usertype == usertype)
                    && (tag == null || tag.equals(p.tag))) {
                list.add(p);
            }
        }
        Collections.reverse(list);
        return list;
    }

    private synchronized StubReply mainList(StubRequest request) {
        Map<String, Object> json = new LinkedHashMap<>();
        List<Map<String, Object>> top = new ArrayList<>();
        for (Map<String, Object> t : topics()) {
            Map<String, Object> topic = new LinkedHashMap<>();
            topic.put("title", t.get("title"));
            topic.put("imgurl", t.get("imgurl"));
            top.add(topic);
        }
        json.put("top", top);
        json.put("date", page(newestFirst(null, request.intParam("usertype", 0), null), request.intParam("page", 0)));
        return StubReply.ok(json);
    }

    private synchronized StubReply pageList(StubRequest request) {
        long uid = request.longParam("uid", 0);
        String usertype = request.present("usertype");
        return StubReply.ok(page(newestFirst(uid > 0 ? uid : null,
                usertype == null ? null : request.intParam("usertype", 0), null), request.intParam("page", 0)));
    }

    private synchronized StubReply detail(StubRequest request) {
        Post p = post(request.intParam("did", 0));
        return p == null ? StubReply.refuse("动态不存在") : StubReply.ok(p);
    }

    private synchronized StubReply replyList(StubRequest request) {
        Post p = post(request.intParam("did", 0));
        if (p == null) {
            return StubReply.refuse("动态不存在");
        }
        List<Reply> floors = new ArrayList<>();
        for (Reply r : replies) {
            if (r.did == p.id && r.parentId == 0) {
                r.replylist = new ArrayList<>();
                for (Reply sub : replies) {
                    if (sub.parentId == r.id) {
                        r.replylist.add(sub);
                    }
                }
                floors.add(r);
            }
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("focus", server.live().relation(request.longParam("uid", 0), p.uid) & 1);
        json.put("lcount", p.likecount);
        json.put("rcount", p.replycount);
        json.put("list", page(floors, request.intParam("page", 0)));
        json.put("smThirdTests", new ArrayList<>());
        return StubReply.ok(json);
    }

    private synchronized StubReply reply(StubRequest request) {
        long fid = request.longParam("fid", 0);
        StubUser from = accounts.user(fid);
        if (from == null) {
            return StubReply.refuse("请先登录");
        }
        Post p = post(request.intParam("did", 0));
        if (p == null) {
            return StubReply.refuse("动态不存在");
        }
        String content = request.present("content");
        if (content == null || content.trim().isEmpty()) {
            return StubReply.refuse("回复内容不能为空");
        }
        int parentId = request.intParam("parentid", 0);
        if (parentId != 0) {
            Reply parent = replyById(parentId);
            if (parent == null || parent.did != p.id) {
                return StubReply.refuse("回复不存在");
            }
            // a reply to a sub-reply joins the same floor
            parentId = parent.parentId != 0 ? parent.parentId : parent.id;
        }
        Reply r = new Reply();
        r.id = nextReplyId++;
        r.did = p.id;
        r.fid = fid;
        r.fusername = from.userName;
        r.fuserhead = from.userHeadUrl;
        r.userKind = from.appraiseType;
        r.tid = request.longParam("tid", p.uid);
        StubUser to = accounts.user(r.tid);
        r.tusername = to == null ? null : to.userName;
        r.content = content;
        r.createtime = now();
        r.parentId = parentId;
        replies.add(r);
        p.replycount++;
        return StubReply.ok("回复成功");
    }

    private synchronized StubReply like(StubRequest request) {
        long uid = request.longParam("uid", 0);
        if (accounts.user(uid) == null) {
            return StubReply.refuse("请先登录");
        }
        int parentId = request.intParam("parentid", 0);
        if (parentId > 0) {
            Reply r = replyById(parentId);
            if (r == null) {
                return StubReply.refuse("回复不存在");
            }
            if (!r.likedBy.add(uid)) {
                return StubReply.refuse("您已经赞过了");
            }
            r.likecount = r.likedBy.size();
            return StubReply.ok("点赞成功");
        }
        Post p = post(request.intParam("did", 0));
        if (p == null) {
            return StubReply.refuse("动态不存在");
        }
        if (!p.likedBy.add(uid)) {
            return StubReply.refuse("您已经赞过了");
        }
        p.likecount = p.likedBy.size();
        return StubReply.ok("点赞成功");
    }

    /** the tags the posts carry, most used first, with the topic's icon */
    private List<Map<String, Object>> topics() {
        Map<String, Map<String, Object>> byTag = new LinkedHashMap<>();
        for (Post p : newestFirst(null, null, null)) {
            if (p.tag == null) {
                continue;
            }
            Map<String, Object> t = byTag.get(p.tag);
            if (t == null) {
                t = new LinkedHashMap<>();
                t.put("title", p.tag);
                t.put("imgurl", TOPIC_ICON_PREFIX + (p.tag.hashCode() & 0x7FFFFFFF) + ".png");
                t.put("count", 0);
                byTag.put(p.tag, t);
            }
            t.put("count", (Integer) t.get("count") + 1);
        }
        List<Map<String, Object>> list = new ArrayList<>(byTag.values());
        list.sort((a, b) -> (Integer) b.get("count") - (Integer) a.get("count"));
        return list;
    }

    private synchronized StubReply topicList(StubRequest request) {
        return StubReply.ok(topics());
    }

    private synchronized StubReply topicDetail(StubRequest request) {
        String title = request.present("title");
        if (title == null) {
            return StubReply.refuse("话题不存在");
        }
        List<Post> tagged = newestFirst(null, null, title);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("title", title);
        json.put("imgurl", null);
        for (Map<String, Object> t : topics()) {
            if (title.equals(t.get("title"))) {
                json.put("imgurl", t.get("imgurl"));
            }
        }
        json.put("count", tagged.size());
        json.put("list", page(tagged, request.intParam("page", 0)));
        return StubReply.ok(json);
    }

    private synchronized StubReply appointment(StubRequest request) {
        long uid = request.longParam("uid", 0);
        if (accounts.user(uid) == null) {
            return StubReply.refuse("请先登录");
        }
        Post p = post(request.intParam("did", 0));
        if (p == null) {
            return StubReply.refuse("动态不存在");
        }
        String phone = request.present("phone");
        String wx = request.present("wx");
        if ((phone == null || !phone.matches("1\\d{10}")) && (wx == null || "null".equals(wx))) {
            return StubReply.refuse("请填写正确的手机号或微信号");
        }
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("uid", uid);
        a.put("did", p.id);
        a.put("phone", phone);
        a.put("wx", wx);
        appointments.add(a);
        return StubReply.ok("预约成功，对方会尽快联系您");
    }

    private Post post(int id) {
        for (Post p : posts) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    private Reply replyById(int id) {
        for (Reply r : replies) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- courses

    private boolean chapterOpen(Course c, Chapter ch, long uid) {
        return ch.price <= 0 || c.paidBy.contains(uid);
    }

    private Map<String, Object> courseJson(Course c, long uid, boolean withDetail) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("sid", c.sid);
        json.put("title", c.title);
        json.put("content", c.content);
        json.put("imgurl", c.imgurl);
        json.put("iconurl", c.iconurl);
        json.put("createtime", c.createtime);
        json.put("count", c.collectedBy.size() + c.paidBy.size());
        json.put("buy", c.paidBy.contains(uid) ? "1" : "0");
        json.put("collection", c.collectedBy.contains(uid) ? "1" : "0");
        json.put("price", c.price);
        int learned = 0;
        for (Chapter ch : c.chapters) {
            if (ch.learnedBy.contains(uid)) {
                learned++;
            }
        }
        json.put("progresss", learned);
        json.put("progressstr", learned == 0 ? "开始学习" : "已学" + learned + "/" + c.chapters.size() + "节");
        json.put("replycount", c.replies.size());
        List<Map<String, Object>> chapters = new ArrayList<>();
        for (Chapter ch : c.chapters) {
            Map<String, Object> cj = new LinkedHashMap<>();
            boolean open = chapterOpen(c, ch, uid);
            cj.put("scid", ch.scid);
            cj.put("kind", ch.kind);
            cj.put("title", ch.title);
            cj.put("createtime", ch.createtime);
            cj.put("count", ch.learnedBy.size() + "人学习");
            cj.put("iconurl", ch.iconurl);
            cj.put("price", ch.price);
            if (!open) {
                cj.put("status", 1);
                cj.put("statusstr", "购买");
            } else if (ch.learnedBy.contains(uid)) {
                cj.put("status", 3);
                cj.put("statusstr", "已学习");
                cj.put("docurl", server.getBaseUrl() + ch.docurl);
                cj.put("doclength", ch.doclength);
            } else {
                cj.put("status", 0);
                cj.put("statusstr", "开始学习");
                cj.put("docurl", server.getBaseUrl() + ch.docurl);
                cj.put("doclength", ch.doclength);
            }
            chapters.add(cj);
        }
        json.put("chapterlist", chapters);
        if (withDetail) {
            List<Map<String, Object>> others = new ArrayList<>();
            for (Course other : courses.values()) {
                if (other.sid != c.sid) {
                    others.add(courseJson(other, uid, false));
                }
            }
            json.put("courselist", others);
            List<Map<String, Object>> latest = new ArrayList<>(c.replies);
            Collections.reverse(latest);
            json.put("replylist", latest.subList(0, Math.min(3, latest.size())));
        }
        return json;
    }

    private List<Map<String, Object>> courses(long uid, int which) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Course c : courses.values()) {
            if (which == 0 || (which == 1 && c.collectedBy.contains(uid)) || (which == 2 && c.paidBy.contains(uid))) {
                list.add(courseJson(c, uid, false));
            }
        }
        return list;
    }

    /**
     * The course parts of the 趣味测试 page (the app's SessionHomeJson): every course, and the
     * newest chapter as the tip (chaptersid: its course, which the tip opens).
     */
    synchronized Map<String, Object> courseHome(long uid) {
        Map<String, Object> home = new LinkedHashMap<>();
        home.put("course", courses(uid, 0));
        Course newest = null;
        Chapter latest = null;
        for (Course c : courses.values()) {
            for (Chapter ch : c.chapters) {
                if (latest == null || ch.scid > latest.scid) {
                    newest = c;
                    latest = ch;
                }
            }
        }
        if (latest != null) {
            home.put("tipstr", "最新课程");
            home.put("chapterstr", latest.title);
            home.put("chaptersid", newest.sid);
            home.put("tipimg", newest.imgurl);
        }
        return home;
    }

    private synchronized StubReply courseList(StubRequest request) {
        return StubReply.ok(page(courses(request.longParam("uid", 0), 0), request.intParam("page", 0)));
    }

    private synchronized StubReply myCollections(StubRequest request) {
        return StubReply.ok(page(courses(request.longParam("uid", 0), 1), request.intParam("page", 0)));
    }

    private synchronized StubReply myPaidCourses(StubRequest request) {
        return StubReply.ok(page(courses(request.longParam("uid", 0), 2), request.intParam("page", 0)));
    }

    private synchronized StubReply courseDetail(StubRequest request) {
        Course c = courses.get(request.intParam("sid", 0));
        return c == null ? StubReply.refuse("课程不存在") : StubReply.ok(courseJson(c, request.longParam("uid", 0), true));
    }

    private synchronized StubReply updateCollection(StubRequest request) {
        long uid = request.longParam("uid", 0);
        if (accounts.user(uid) == null) {
            return StubReply.refuse("请先登录");
        }
        Course c = courses.get(request.intParam("sid", 0));
        if (c == null) {
            return StubReply.refuse("课程不存在");
        }
        if (request.intParam("kind", 0) == 0) {
            c.collectedBy.add(uid);
            return StubReply.ok("收藏成功");
        }
        c.collectedBy.remove(uid);
        return StubReply.ok("已取消收藏");
    }

    private synchronized StubReply courseReply(StubRequest request) {
        StubUser user = accounts.user(request.longParam("uid", 0));
        if (user == null) {
            return StubReply.refuse("请先登录");
        }
        Course c = courses.get(request.intParam("sid", 0));
        if (c == null) {
            return StubReply.refuse("课程不存在");
        }
        String content = request.present("content");
        if (content == null || content.trim().isEmpty()) {
            return StubReply.refuse("评价内容不能为空");
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("username", user.userName);
        r.put("userhead", user.userHeadUrl);
        r.put("content", content);
        r.put("createtime", now());
        c.replies.add(r);
        return StubReply.ok("评价成功");
    }

    private synchronized StubReply courseReplyList(StubRequest request) {
        Course c = courses.get(request.intParam("sid", 0));
        if (c == null) {
            return StubReply.refuse("课程不存在");
        }
        List<Map<String, Object>> newest = new ArrayList<>(c.replies);
        Collections.reverse(newest);
        return StubReply.ok(page(newest, request.intParam("page", 0)));
    }

    private synchronized StubReply chapterFile(StubRequest request) {
        for (Course c : courses.values()) {
            for (Chapter ch : c.chapters) {
                if (request.path().equals(ch.docurl) && ch.kind == 3) {
                    return StubReply.file("application/pdf", pdf("SM course " + c.sid + ", chapter " + ch.scid));
                } else if (request.path().equals(ch.docurl) && ch.kind == 4) {
                    return StubReply.bytes("text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + ch.title
                            + "</title></head><body><h3>" + ch.title + "</h3><p>" + c.content + "</p></body></html>")
                            .getBytes(java.nio.charset.StandardCharsets.UTF_8));
                }
            }
        }
        return StubReply.notFound("没有这个文件");
    }

    /** a one-page PDF showing line (ASCII) in Helvetica */
    static byte[] pdf(String line) {
        String stream = "BT /F1 18 Tf 72 760 Td (" + line + ") Tj ET";
        String[] objects = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>",
                "<</Length " + stream.length() + ">>\nstream\n" + stream + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = out.length();
        out.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return out.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private synchronized StubReply chapterLearned(StubRequest request) {
        long uid = request.longParam("uid", 0);
        Course c = courses.get(request.intParam("sid", 0));
        if (c == null || accounts.user(uid) == null) {
            return StubReply.refuse("课程错误");
        }
        int scid = request.intParam("scid", 0);
        for (Chapter ch : c.chapters) {
            if (ch.scid == scid) {
                if (!chapterOpen(c, ch, uid)) {
                    return StubReply.refuse("请先购买本节课程");
                }
                ch.learnedBy.add(uid);
                return StubReply.ok("1");
            }
        }
        return StubReply.refuse("章节不存在");
    }

    private synchronized StubReply buy(StubRequest request) {
        long uid = request.longParam("uid", 0);
        if (accounts.user(uid) == null) {
            return StubReply.refuse("请先登录");
        }
        Course c = courses.get(request.intParam("sid", 0));
        if (c == null) {
            return StubReply.refuse("课程错误");
        }
        int scid = request.intParam("scid", -1);
        double price = c.price;
        if (scid != -1) {
            Chapter chapter = null;
            for (Chapter ch : c.chapters) {
                if (ch.scid == scid) {
                    chapter = ch;
                }
            }
            if (chapter == null) {
                return StubReply.refuse("章节不存在");
            }
            price = chapter.price;
        }
        Order o = new Order();
        o.orderId = "C" + System.currentTimeMillis() + "_" + (orders.size() + 1);
        o.uid = uid;
        o.sid = c.sid;
        o.scid = scid;
        o.price = price;
        orders.add(o);
        Map<String, Object> pay = new LinkedHashMap<>();
        // The WeChat Pay service issues the prepayid and checks a sign made with the merchant's
        // key. Here partnerid is a fixed word, prepayid is this server's own order id, noncestr
        // and sign are hex Java hashCodes, and timestamp is in seconds. A WeChat Pay client given
        // these fields therefore cannot complete a real payment.
        if (request.intParam("kind", 1) == 1) {
            pay.put("partnerid", "stub");
            pay.put("prepayid", o.orderId);
            pay.put("noncestr", Integer.toHexString(o.orderId.hashCode()));
            pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            pay.put("package", "Sign=WXPay");
            pay.put("sign", Integer.toHexString((o.orderId + price).hashCode()));
        } else {
            pay.put("out_trade_no", o.orderId);
            pay.put("orderid", o.orderId);
            pay.put("body", c.title);
            pay.put("price", price);
        }
        return StubReply.ok(StubReply.GSON.toJson(pay));
    }

    // ---------------------------------------------------------------- helpers

    /** page 0 is the first page of PAGE_SIZE items, as the app's lists count them */
    static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, page) * PAGE_SIZE;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
