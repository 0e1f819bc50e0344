/*
 * Stand-in for the app's unavailable backend (part of the small working server in this package):
 * questions to masters, their replies, and the news / video items that share the same detail and
 * reply paths. Everything is kept in memory.
 *
 * - common/rewardlist (appuserId, typeid): the reward steps a question can offer (gold); the steps
 *   of REWARD_STEPS, 50 gold and more being a "VIP" post that may be hidden, DEFAULT_REWARD the one
 *   with status 1: the list as raw text (the app reads the body as it is).
 * - askquestion/mainview (uid, page, sort): the ask types (ASK_TYPES) and a page of questions.
 * - and_clt_smAsk.html doAction=addeditAsk (appuserId, queDes, typeName, askType, payPoint,
 *   photoUrl, photoUrls, askUserName/askUserRq/askUserSex/city or testuserid, ishide, isFree):
 *   a new question; the reward is taken from the asker's gold balance and refused when the
 *   balance is short (nothing is ever bought here). A testuserid names one of the asker's saved
 *   people (AccountRoutes), whose name, sex, birth time and place the question takes. ReturnJson,
 *   content a text. A question's answercount is the number of users other than the asker who
 *   replied to it.
 * - and_clt_smAsk.html doAction=getMyAsks (uid, status 1 open / 2 accepted, page): the user's
 *   questions, newest first, PAGE_SIZE a page: the list as raw text (the app reads the body as it is).
 * - askquestion/detailandreplys (appuserId, smAskQuestionId): the question (or news item) with its
 *   first page of replies, each top-level reply with its sub-replies; counts a look. isCz and
 *   isMyFavorites are the asking user's. askquestion/replys (GET) and askquestion/tarotreplys.html
 *   (POST) (appuserId, smAskQuestionId, page): a page of top-level replies (page 0 is the first;
 *   of a test, kinds 10-12, page 1, as the test screen counts).
 * - and_clt_smAsk.html doAction=getMyReplys30 (appuserId, kind 1 replies to questions / 2 to news
 *   and videos, pageId from 0): the user's replies, newest first, PAGE_SIZE a page, each with its
 *   question's kind, title, text and asker: the list as raw text (read as it is).
 * - askquestion/replyask (appuserId, parentsId, smAskQuestionId, toappuser, replyDes, imgUrl): a
 *   text reply (parentsId 0: a new floor; else a sub-reply of that floor). Refused when both the
 *   text and the pictures are empty. ReturnJson, content a text. A reply on a question (text or
 *   voice) goes to the question messages of the user it answers.
 * - smreply/replyvoice (uid, type, touid, length, data: Base64 audio, qid, parentid): a voice reply;
 *   its voiceUrl is quesvoice/<replyId>.amr, and the audio is served under media/ there, where the
 *   app's HttpStringUtil puts it.
 * - and_clt_smAsk.html doAction=acceptReplyBy30 (uid, smAskQuestionId, smAskReplyId): the asker
 *   accepts another user's reply of an open question (status 1; then 2); the replier gets the
 *   question's reward.
 *   Content "1"; otherwise refused with the reason.
 * - and_clt_smAsk.html doAction=czReply (uid, smAskReplyId): praise of a reply. Content "1", "0"
 *   when already praised, "n0" for one's own reply.
 * - askquestion/addaskcz.html (appuserId, smAskQuestionId): praise of a question: "1" or "0"
 *   (already). askquestion/addmyfavorites.html (appuserId, smAskQuestionId): "1" or "0" (already);
 *   askquestion/delmyfavorites.html (appuserId, qIds, comma separated): "1" when one was removed,
 *   else "0". askquestion/myfavorites.html (appuserId, askKind 1 questions / 2 news and videos /
 *   3 tests (TEST_KINDS), page): all the user's favourites of that kind on any page (the app's
 *   favourites page puts each answer in place of the last), newest first, each with the
 *   time it was kept (myFavoritesDate, epoch ms). appuser/footlist (uid, page): the questions and news the user
 *   opened (detailandreplys), last opened first, PAGE_SIZE a page.
 * - and_clt_au.html doAction=dsYhBy30 (fiudu, tiudu, point[, qid, rid]): a thank-you of gold from
 *   one user's balance to another's; refused when the balance is short. Content "1".
 * - and_clt_userDo.html doAction=addMasterAppraise (ma_level 1-5, ma_content, smAskQuestionId,
 *   master_UserId, reply_id, reply_userId, isDefault): the asker's rating of an accepted reply,
 *   once a reply. Content "1". and_clt_userDo.html doAction=getMasterAppraise (masterId, leveltype
 *   0 all / 1 good, 4-5 / 2 neutral, 3 / 3 bad, 1-2, pageId from 0): the master's ratings, newest
 *   first, PAGE_SIZE a page. Content: the list (fields as the app's MasterEvaluation). The counts
 *   of each are in the user JSON (goodopinion, normalopinion, badopinion, see addOpinions).
 * - askquestion/mainringlist (uid, page): the rings (KIND_RING: an exam of topics with options,
 *   published by publishRing), newest first. askquestion/commitanswer (uid, mid, answer: JSON list
 *   of {examtopicid, topicnumber, optionnumber, examtopicoptionid}): one answer a user to every
 *   topic of the ring; content: the SmRingReturnJson list (topic, the chosen option, status 1 when
 *   right). The right answers are published when the ring ends, which none does here, so
 *   rightresult stays empty; share stays 0 (sharing is not recorded). The detail carries the exam,
 *   and the user's answers as arenalist once given.
 * - askquestion/tarotindex.html (POST; appuserId, smAskQuestionId, isShowImg): the detail of a test
 *   (kinds 10-12, published by publishTarotTest / publishExam): a tarot test's detail carries the
 *   tarots drawn from its deck at random (kind 10: three, each upright or reversed; kind 12: the
 *   whole deck shuffled), a psychology test's the exam. askquestion/examresult.html (appuserId,
 *   examId, answer): the reading of the score of the chosen options (ExamResult). Rings and tests
 *   carry their share (sharetitle, sharecontent, shareurl: their detail's address, shareimg).
 */
package com.galbedex.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class QuesRoutes {

    public static final int PAGE_SIZE = 10;
    /** the reward steps (gold) a question can offer */
    static final int[] REWARD_STEPS = {0, 10, 20, 50, 100, 200};
    /** from this reward on, a post is a VIP post, which may be hidden */
    static final int VIP_REWARD = 50;
    /** the default step (status 1): the one the ask page picks by itself, just past the middle */
    static final int DEFAULT_REWARD = REWARD_STEPS[REWARD_STEPS.length / 2 + 1];
    /** the ask types a question is filed under: id, name, description */
    static final Object[][] ASK_TYPES = {
            {1, "事业财运", "工作、创业与财运起伏"},
            {2, "婚恋情感", "恋爱、婚姻与桃花"},
            {3, "学业考试", "升学、考试与进修"},
            {4, "健康运势", "身体与一年运程"},
            {5, "八字命理", "生辰八字看一生"},
            {6, "风水起名", "住宅风水与取名"},
    };
    /** how a question's kind is stored: 1 is a user's question; news 2-4, video 13 */
    public static final int KIND_QUESTION = 1;
    public static final int KIND_VIDEO = 13;
    public static final int KIND_RING = 14;
    public static final int KIND_TAROT_THREE = 10;
    public static final int KIND_EXAM = 11;
    public static final int KIND_TAROT_PICK = 12;
    /** the kinds the favourites list under tests (askKind 3): the tests, the ring and the linked test (15) */
    static final Set<Integer> TEST_KINDS = new HashSet<>(Arrays.asList(KIND_TAROT_THREE, KIND_EXAM, KIND_TAROT_PICK, KIND_RING, 15));
    private static final Random RANDOM = new SecureRandom();
    /** what an accepted reply's gold is kept as (a master's income counts these) */
    static final String ACCEPTED = "回答被采纳";

    /** a question or news item; field names as the app's SmAskQuestionJson */
    static final class Question {
        int smAskQuestionId;
        long appuserId;
        String userName;
        String userHeadUrl;
        String sex;
        int kind;
        String askTitle;
        String queDes;
        String typeName;
        int askTypeId;
        /** the name of its ask type, the detail's type label */
        String smAskType;
        int payPoint;
        String photoUrl;
        String photoUrls;
        String videoUrl;
        String videoLength;
        String askTime;
        String askUserName;
        String askUserRq;
        String askUserSex;
        String city;
        long testuserid;
        /** 1 open, 2 a reply accepted (the app's codes) */
        short status = 1;
        int ishide;
        int isFree;
        int isvip;
        Integer replyCount = 0;
        Integer answercount = 0;
        Integer lookCount = 0;
        Integer czCount = 0;
        JsonObject exam;
        /** a test's or ring's share (see shareable) */
        String sharetitle;
        String sharecontent;
        String shareurl;
        String shareimg;
        transient Set<Long> praisedBy = new HashSet<>();
        /** a ring's answers per user (SmRingReturnJson list) and its right option id per topic id */
        transient Map<Long, JsonArray> arena = new HashMap<>();
        transient Map<Integer, Integer> rightOption = new HashMap<>();
        /** a psychology test's readings by score band; a tarot test's deck */
        transient String[] readings;
        transient String[][] deck;
    }

    /** a reply; field names as the app's SmAskReplyJson */
    static final class Reply {
        int smAskReplyId;
        int smAskQuestionId;
        Long appuserId;
        String userName;
        String userHeadUrl;
        String sex;
        int userKind;
        String replyDes;
        String imgUrl;
        String voiceUrl;
        Integer voiceLength;
        String replyTime;
        Integer parentsId;
        long toappuser;
        String touserName;
        String touserHeadUrl;
        short isAccept;
        Integer czCount = 0;
        Integer status = 1;
        int lc;
        transient Set<Long> praisedBy = new HashSet<>();
        transient byte[] voice;
    }

    static final class Appraisal {
        int level;
        String content;
        long masterUserId;
        long askerUserId;
        int isDefault;
        long created = System.currentTimeMillis();
        String createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(created));
    }

    private final SmStubServer server;
    private final AccountRoutes accounts;
    private final Map<Integer, Question> questions = new LinkedHashMap<>();
    private final Map<Integer, Reply> replies = new LinkedHashMap<>();
    private final Map<Long, Set<Integer>> favorites = new HashMap<>();
    /** when each favourite was kept, by "uid:question id" */
    private final Map<String, Long> favoredAt = new HashMap<>();
    private final Map<Integer, Appraisal> appraisals = new HashMap<>();
    private final Map<Long, Set<Integer>> footprints = new HashMap<>();
    private int nextQuestionId = 1;
    private int nextReplyId = 1;

    private static final Map<SmStubServer, QuesRoutes> BY_SERVER = new java.util.WeakHashMap<>();

    QuesRoutes(SmStubServer server) {
        this.server = server;
        this.accounts = server.accounts();
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, this);
        }
        server.route("common/rewardlist", null, this::rewardList);
        server.route("askquestion/mainview", null, this::mainView);
        server.route("and_clt_smAsk.html", "addeditAsk", this::addQuestion);
        server.route("and_clt_smAsk.html", "getMyAsks", this::myAsks);
        server.route("and_clt_smAsk.html", "getMyReplys30", this::myReplies);
        server.route("and_clt_smAsk.html", "acceptReplyBy30", this::accept);
        server.route("and_clt_smAsk.html", "czReply", this::praiseReply);
        server.route("askquestion/detailandreplys", null, this::detail);
        server.route("askquestion/tarotindex.html", null, this::detail);
        server.route("askquestion/examresult.html", null, this::examResult);
        server.route("askquestion/replys", null, this::replyPage);
        server.route("askquestion/tarotreplys.html", null, this::replyPage);
        server.route("askquestion/replyask", null, this::addReply);
        server.route("smreply/replyvoice", null, this::addVoiceReply);
        server.routePrefix("media/quesvoice/", this::voice);
        server.route("askquestion/addaskcz.html", null, this::praiseQuestion);
        server.route("askquestion/addmyfavorites.html", null, this::addFavorite);
        server.route("askquestion/delmyfavorites.html", null, this::removeFavorite);
        server.route("askquestion/myfavorites.html", null, this::favoriteList);
        server.route("appuser/footlist", null, this::footList);
        server.route("and_clt_au.html", "dsYhBy30", this::thank);
        server.route("and_clt_userDo.html", "addMasterAppraise", this::appraise);
        server.route("and_clt_userDo.html", "getMasterAppraise", this::appraisals);
        server.route("askquestion/mainringlist", null, this::ringList);
        server.route("askquestion/commitanswer", null, this::commitAnswer);
    }

    /** the question routes of a running server (for the launcher and the tests) */
    public static QuesRoutes of(SmStubServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    /**
     * Publishes a news item (kind 2-4) or a video item (KIND_VIDEO) by an existing user, as the
     * editors do on the real backend; returns its id (0 when the user does not exist).
     */
    public synchronized int publishNews(long authorId, int kind, String title, String text,
                                        String photoUrl, String videoUrl) {
        StubUser author = accounts.user(authorId);
        if (author == null) {
            return 0;
        }
        Question q = newQuestion(author);
        q.kind = kind;
        q.askTitle = title;
        q.queDes = text;
        q.photoUrl = photoUrl;
        q.photoUrls = photoUrl;
        q.videoUrl = videoUrl;
        return q.smAskQuestionId;
    }

    /**
     * Publishes a ring by an existing user, as the editors do: topics[i] is a topic's question
     * followed by its options, right[i] the number (1-based) of its right option. Returns its id
     * (0 when the user does not exist).
     */
    public synchronized int publishRing(long authorId, String title, String text, String[][] topics, int[] right) {
        int id = publishNews(authorId, KIND_RING, title, text, null, null);
        if (id == 0) {
            return 0;
        }
        Question q = questions.get(id);
        q.exam = exam(id, topics);
        shareable(q);
        for (int t = 0; t < topics.length; t++) {
            int topicId = id * 100 + t + 1;
            q.rightOption.put(topicId, topicId * 10 + right[t]);
        }
        return id;
    }

    /**
     * Publishes a psychology test (KIND_EXAM) by an existing user, as the editors do: topics[i] is a
     * topic's question followed by its options; readings are the results from the lowest score band
     * to the highest, an answer scoring its option's number. Returns its id (0: no such user).
     */
    public synchronized int publishExam(long authorId, String title, String text, String[][] topics, String[] readings) {
        int id = publishNews(authorId, KIND_EXAM, title, text, null, null);
        if (id != 0) {
            questions.get(id).exam = exam(id, topics);
            questions.get(id).readings = readings;
            shareable(questions.get(id));
        }
        return id;
    }

    /**
     * Publishes a tarot test (KIND_TAROT_THREE: three cards drawn from the deck, each upright or
     * reversed; KIND_TAROT_PICK: the whole deck shuffled, one to pick) by an existing user, with
     * its deck: cards[i] is {tarotname, tarotimage, moral, horoscope, relatedwords}. Returns its id.
     */
    public synchronized int publishTarotTest(long authorId, int kind, String title, String text, String[][] cards) {
        int id = publishNews(authorId, kind, title, text, null, null);
        if (id != 0) {
            questions.get(id).deck = cards;
            shareable(questions.get(id));
        }
        return id;
    }

    /** a test's or ring's share: its title and text, the address of its detail and its picture */
    private void shareable(Question q) {
        q.sharetitle = q.askTitle;
        q.sharecontent = q.queDes == null || q.queDes.isEmpty() ? q.askTitle : q.queDes;
        q.shareurl = server.getBaseUrl() + "askquestion/tarotindex.html?smAskQuestionId=" + q.smAskQuestionId;
        q.shareimg = q.photoUrl != null ? q.photoUrl : "img/share_" + q.kind + ".png";
    }

    /** an exam of the topics (question, then options), examid the question's id */
    private static JsonObject exam(int id, String[][] topics) {
        JsonArray topicList = new JsonArray();
        for (int t = 0; t < topics.length; t++) {
            int topicId = id * 100 + t + 1;
            JsonObject topic = new JsonObject();
            topic.addProperty("examtopicid", topicId);
            topic.addProperty("number", t + 1);
            topic.addProperty("content", topics[t][0]);
            JsonArray options = new JsonArray();
            for (int o = 1; o < topics[t].length; o++) {
                JsonObject option = new JsonObject();
                option.addProperty("examtopicid", topicId);
                option.addProperty("examtopicoptionid", topicId * 10 + o);
                option.addProperty("number", o);
                option.addProperty("byname", (char) ('A' + o - 1) + ". ");
                option.addProperty("content", topics[t][o]);
                options.add(option);
            }
            topic.add("examTopicOptions", options);
            topicList.add(topic);
        }
        JsonObject exam = new JsonObject();
        exam.addProperty("examid", id);
        exam.add("examTopics", topicList);
        return exam;
    }

    /**
     * The items of the given kinds whose title, text or type contains needle (any case; every one
     * when needle is empty), newest first: what the home's search finds among the questions, news
     * and tests.
     */
    synchronized List<Question> find(Set<Integer> kinds, String needle) {
        List<Question> found = new ArrayList<>();
        for (Question q : questions.values()) {
            if (kinds.contains(q.kind) && (contains(q.askTitle, needle) || contains(q.queDes, needle)
                    || contains(q.typeName, needle))) {
                found.add(0, q);
            }
        }
        return found;
    }

    private static boolean contains(String text, String needle) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT));
    }

    /** the search's rows of found: each with its hot reply (smAskReplyHot), its most praised floor, the earliest of equals */
    synchronized List<JsonObject> withHotReplies(List<Question> found) {
        List<JsonObject> rows = new ArrayList<>();
        for (Question q : found) {
            JsonObject json = StubReply.GSON.toJsonTree(q).getAsJsonObject();
            Reply hot = null;
            for (Reply r : replies.values()) {
                if (r.smAskQuestionId == q.smAskQuestionId && (r.parentsId == null || r.parentsId == 0)
                        && (hot == null || r.czCount > hot.czCount)) {
                    hot = r;
                }
            }
            if (hot != null) {
                json.add("smAskReplyHot", StubReply.GSON.toJsonTree(hot));
            }
            rows.add(json);
        }
        return rows;
    }

    /** the reply's accept mark and the question's status, for the tests: null when no such reply */
    public synchronized String acceptState(int replyId) {
        Reply r = replies.get(replyId);
        if (r == null) {
            return null;
        }
        return "isAccept=" + r.isAccept + " status=" + questions.get(r.smAskQuestionId).status;
    }

    // ------------------------------------------------------------------ asking

    private StubReply rewardList(StubRequest request) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < REWARD_STEPS.length; i++) {
            int gold = REWARD_STEPS[i];
            JsonObject o = new JsonObject();
            o.addProperty("id", i + 1);
            o.addProperty("amount", gold);
            o.addProperty("money", gold);
            o.addProperty("content", "悬赏" + gold + "金币");
            o.addProperty("description", gold == 0 ? "免费提问" : "悬赏" + gold + "金币");
            o.addProperty("isvip", gold >= VIP_REWARD ? 1 : 0);
            o.addProperty("hidden", gold >= VIP_REWARD ? 1 : 0);
            o.addProperty("status", gold == DEFAULT_REWARD ? 1 : 0);
            list.add(o);
        }
        return StubReply.text(list.toString());
    }

    private synchronized StubReply addQuestion(StubRequest request) {
        StubUser user = accounts.user(request.longParam("appuserId", 0));
        if (user == null) {
            return StubReply.refuse("请登录");
        }
        String text = request.present("queDes");
        if (text == null) {
            return StubReply.refuse("请输入问题内容");
        }
        int reward = request.intParam("payPoint", 0);
        boolean knownStep = false;
        for (int step : REWARD_STEPS) {
            knownStep |= step == reward;
        }
        if (!knownStep) {
            return StubReply.refuse("悬赏金额有误");
        }
        if (user.userPoints < reward) {
            return StubReply.refuse("余额不足，请充值后再提问");
        }
        String testUser = request.present("testuserid");
        AccountRoutes.TestUserRecord person = testUser == null ? null : accounts.testUser(user.userId, request.longParam("testuserid", 0));
        if (testUser == null ? request.present("askUserRq") == null : person == null) {
            return StubReply.refuse("档案读取有误，请重新选择档案");
        }
        user.userPoints -= reward;
        user.hadUsePoints += reward;
        user.goldChanged("悬赏提问", -reward, 0);
        Question q = newQuestion(user);
        q.kind = KIND_QUESTION;
        q.queDes = text;
        q.askTitle = text.length() > 20 ? text.substring(0, 20) : text;
        q.typeName = request.present("typeName");
        q.askTypeId = request.intParam("askType", 0);
        for (Object[] type : ASK_TYPES) {
            if ((int) type[0] == q.askTypeId) {
                q.smAskType = (String) type[1];
            }
        }
        q.payPoint = reward;
        q.isvip = reward >= VIP_REWARD ? 1 : 0;
        // only a VIP post may be hidden
        q.ishide = q.isvip == 1 && request.intParam("ishide", 0) == 1 ? 1 : 0;
        q.isFree = request.intParam("isFree", 0);
        q.photoUrl = request.present("photoUrl");
        q.photoUrls = request.present("photoUrls");
        q.askUserName = person == null ? request.present("askUserName") : person.realname;
        q.askUserRq = person == null ? request.present("askUserRq") : person.birthtime;
        q.askUserSex = person == null ? request.present("askUserSex") : person.sex;
        q.city = person == null ? request.present("city") : person.birthaddress;
        q.testuserid = person == null ? 0 : person.testuserid;
        return StubReply.ok(reward > 0 ? "提问成功，已扣除" + reward + "金币" : "提问成功");
    }

    /**
     * askquestion/mainview (uid, page, sort): the ask types (questype, as the app's MainAskTypeJson)
     * and a page of the users' questions, newest first (questions).
     */
    private synchronized StubReply mainView(StubRequest request) {
        JsonArray types = new JsonArray();
        for (Object[] type : ASK_TYPES) {
            JsonObject o = new JsonObject();
            o.addProperty("smaskquestiontypeid", (int) type[0]);
            o.addProperty("smaskquestiontypename", (String) type[1]);
            o.addProperty("description", (String) type[2]);
            types.add(o);
        }
        List<Question> asked = new ArrayList<>();
        for (Question q : questions.values()) {
            if (q.kind == KIND_QUESTION) {
                asked.add(0, q);
            }
        }
        JsonObject json = new JsonObject();
        json.add("questype", types);
        json.add("questions", StubReply.GSON.toJsonTree(page(asked, request.intParam("page", 0))));
        return StubReply.ok(json.toString());
    }

    private synchronized StubReply myAsks(StubRequest request) {
        long uid = request.longParam("uid", 0);
        if (accounts.user(uid) == null) {
            return StubReply.refuse("请登录");
        }
        int wanted = request.intParam("status", 1);
        List<Question> mine = new ArrayList<>();
        for (Question q : questions.values()) {
            if (q.appuserId == uid && q.kind == KIND_QUESTION && q.status == wanted) {
                mine.add(0, q);
            }
        }
        JsonArray page = new JsonArray();
        for (Question q : page(mine, request.intParam("page", 0))) {
            page.add(StubReply.GSON.toJsonTree(q));
        }
        return StubReply.text(page.toString());
    }

    private synchronized StubReply myReplies(StubRequest request) {
        long uid = request.longParam("appuserId", 0);
        boolean toQuestions = request.intParam("kind", 1) == 1;
        List<JsonObject> mine = new ArrayList<>();
        for (Reply r : replies.values()) {
            Question q = questions.get(r.smAskQuestionId);
            if (r.appuserId == uid && q != null && (q.kind == KIND_QUESTION) == toQuestions) {
                JsonObject json = StubReply.GSON.toJsonTree(r).getAsJsonObject();
                json.addProperty("kind", q.kind);
                json.addProperty("askTitle", q.askTitle);
                json.addProperty("askques", q.queDes);
                json.addProperty("askusername", q.userName);
                json.addProperty("askuserhead", q.userHeadUrl);
                mine.add(0, json);
            }
        }
        return StubReply.text(StubReply.GSON.toJson(page(mine, request.intParam("pageId", 0))));
    }

    // ------------------------------------------------------------------ reading

    private synchronized StubReply detail(StubRequest request) {
        Question q = questions.get(request.intParam("smAskQuestionId", 0));
        if (q == null) {
            return StubReply.refuse("该问题不存在或已删除");
        }
        long viewer = request.longParam("appuserId", 0);
        q.lookCount++;
        if (accounts.user(viewer) != null) {
            Set<Integer> seen = footprints.computeIfAbsent(viewer, k -> new LinkedHashSet<>());
            seen.remove(q.smAskQuestionId);
            seen.add(q.smAskQuestionId);
        }
        JsonObject json = StubReply.GSON.toJsonTree(q).getAsJsonObject();
        json.addProperty("isCz", q.praisedBy.contains(viewer) ? 1 : 0);
        Set<Integer> favs = favorites.get(viewer);
        json.addProperty("isMyFavorites", favs != null && favs.contains(q.smAskQuestionId) ? 1 : 0);
        json.addProperty("isShowImg", request.intParam("isShowImg", 0));
        if (q.arena.containsKey(viewer)) {
            json.add("arenalist", q.arena.get(viewer));
        }
        if (q.deck != null) {
            json.add("tarots", draw(q));
        }
        JsonArray first = replyJson(q, 0, viewer);
        if (first.size() > 0) {
            json.add("smAskReplyJsons", first);
        }
        return StubReply.ok(json.toString());
    }

    /** the cards of a tarot test's deck: three drawn, or all shuffled, in a random order */
    private static JsonArray draw(Question q) {
        List<String[]> cards = new ArrayList<>(Arrays.asList(q.deck));
        Collections.shuffle(cards, RANDOM);
        JsonArray tarots = new JsonArray();
        for (String[] c : cards.subList(0, q.kind == KIND_TAROT_THREE ? Math.min(3, cards.size()) : cards.size())) {
            JsonObject t = new JsonObject();
            // 1 upright, 2 reversed
            t.addProperty("kind", q.kind == KIND_TAROT_THREE ? 1 + RANDOM.nextInt(2) : 1);
            t.addProperty("tarotname", c[0]);
            t.addProperty("tarotimage", c[1]);
            t.addProperty("moral", c[2]);
            t.addProperty("horoscope", c[3]);
            t.addProperty("relatedwords", c[4]);
            tarots.add(t);
        }
        return tarots;
    }

    /**
     * A psychology test's result (appuserId, examId, answer: JSON list of {examtopicid,
     * examtopicoptionid, ...}): each answer scores its option's number; the total's place between
     * the lowest and highest possible totals picks the reading. Content: ExamResult {content}.
     */
    private synchronized StubReply examResult(StubRequest request) {
        Question q = questions.get(request.intParam("examId", 0));
        if (q == null || q.kind != KIND_EXAM) {
            return StubReply.refuse("该测试不存在");
        }
        Map<Integer, Integer> chosen = new HashMap<>();
        String answer = request.present("answer");
        try {
            for (JsonElement a : answer == null ? new JsonArray() : StubReply.GSON.fromJson(answer, JsonArray.class)) {
                chosen.put(a.getAsJsonObject().get("examtopicid").getAsInt(), a.getAsJsonObject().get("examtopicoptionid").getAsInt());
            }
        } catch (RuntimeException e) {
            return StubReply.refuse("答案有误");
        }
        int score = 0;
        int min = 0;
        int max = 0;
        for (JsonElement t : q.exam.getAsJsonArray("examTopics")) {
            JsonArray options = t.getAsJsonObject().getAsJsonArray("examTopicOptions");
            Integer option = chosen.remove(t.getAsJsonObject().get("examtopicid").getAsInt());
            if (option == null) {
                continue;
            }
            int number = option - t.getAsJsonObject().get("examtopicid").getAsInt() * 10;
            if (number < 1 || number > options.size()) {
                return StubReply.refuse("答案有误");
            }
            score += number;
            min += 1;
            max += options.size();
        }
        if (max == 0 || !chosen.isEmpty()) {
            return StubReply.refuse("答案有误");
        }
        JsonObject result = new JsonObject();
        result.addProperty("content", q.readings[(score - min) * q.readings.length / (max - min + 1)]);
        return StubReply.ok(result.toString());
    }

    private synchronized StubReply ringList(StubRequest request) {
        List<Question> rings = new ArrayList<>();
        for (Question q : questions.values()) {
            if (q.kind == KIND_RING) {
                rings.add(0, q);
            }
        }
        return StubReply.ok(StubReply.GSON.toJson(page(rings, request.intParam("page", 0))));
    }

    private synchronized StubReply commitAnswer(StubRequest request) {
        long uid = request.longParam("uid", 0);
        if (accounts.user(uid) == null) {
            return StubReply.refuse("请登录");
        }
        Question q = questions.get(request.intParam("mid", 0));
        if (q == null || q.kind != KIND_RING) {
            return StubReply.refuse("该擂台不存在");
        }
        if (q.arena.containsKey(uid)) {
            return StubReply.refuse("您已经参加过该擂台");
        }
        Map<Integer, Integer> chosen = new HashMap<>();
        String answer = request.present("answer");
        for (JsonElement a : answer == null ? new JsonArray() : StubReply.GSON.fromJson(answer, JsonArray.class)) {
            chosen.put(a.getAsJsonObject().get("examtopicid").getAsInt(), a.getAsJsonObject().get("examtopicoptionid").getAsInt());
        }
        if (!chosen.keySet().equals(q.rightOption.keySet())) {
            return StubReply.refuse("请回答全部擂题");
        }
        JsonArray results = new JsonArray();
        for (JsonElement t : q.exam.getAsJsonArray("examTopics")) {
            JsonObject topic = t.getAsJsonObject();
            int topicId = topic.get("examtopicid").getAsInt();
            JsonObject r = new JsonObject();
            r.addProperty("title", topic.get("content").getAsString());
            for (JsonElement o : topic.getAsJsonArray("examTopicOptions")) {
                if (o.getAsJsonObject().get("examtopicoptionid").getAsInt() == chosen.get(topicId)) {
                    r.addProperty("result", o.getAsJsonObject().get("content").getAsString());
                }
            }
            r.addProperty("rightresult", "");
            r.addProperty("share", 0);
            r.addProperty("status", q.rightOption.get(topicId).equals(chosen.get(topicId)) ? 1 : 0);
            results.add(r);
        }
        q.arena.put(uid, results);
        return StubReply.ok(results.toString());
    }

    private synchronized StubReply replyPage(StubRequest request) {
        Question q = questions.get(request.intParam("smAskQuestionId", 0));
        if (q == null) {
            return StubReply.refuse("该问题不存在或已删除");
        }
        // the test screen (kinds 10-12) counts from 1, its detail being page 1 and the next replies page 2
        int first = q.kind >= KIND_TAROT_THREE && q.kind <= KIND_TAROT_PICK ? 1 : 0;
        return StubReply.ok(replyJson(q, request.intParam("page", 0) - first, request.longParam("appuserId", 0)).toString());
    }

    private JsonArray replyJson(Question q, int pageIndex, long viewer) {
        List<Reply> floors = new ArrayList<>();
        for (Reply r : replies.values()) {
            if (r.smAskQuestionId == q.smAskQuestionId && (r.parentsId == null || r.parentsId == 0)) {
                floors.add(r);
            }
        }
        JsonArray out = new JsonArray();
        for (Reply floor : page(floors, pageIndex)) {
            JsonObject json = oneReply(floor, viewer);
            JsonArray subs = new JsonArray();
            for (Reply r : replies.values()) {
                if (r.parentsId != null && r.parentsId == floor.smAskReplyId) {
                    subs.add(oneReply(r, viewer));
                }
            }
            json.addProperty("childcount", subs.size());
            json.add("subAskReplyJsons", subs);
            out.add(json);
        }
        return out;
    }

    private JsonObject oneReply(Reply r, long viewer) {
        JsonObject json = StubReply.GSON.toJsonTree(r).getAsJsonObject();
        json.addProperty("isCz", r.praisedBy.contains(viewer) ? 1 : 0);
        return json;
    }

    private static <T> List<T> page(List<T> all, int pageIndex) {
        int from = Math.max(0, pageIndex) * PAGE_SIZE;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    // ------------------------------------------------------------------ replying

    private synchronized StubReply addReply(StubRequest request) {
        String text = request.present("replyDes");
        String images = request.present("imgUrl");
        if (text == null && images == null) {
            return StubReply.refuse("回复内容不能为空");
        }
        Object made = newReply(request.longParam("appuserId", 0), request.intParam("smAskQuestionId", 0),
                request.intParam("parentsId", 0), request.longParam("toappuser", 0));
        if (made instanceof String) {
            return StubReply.refuse((String) made);
        }
        Reply r = (Reply) made;
        r.replyDes = text == null ? "" : text;
        r.imgUrl = images;
        tell(r);
        return StubReply.ok("回复成功");
    }

    private synchronized StubReply addVoiceReply(StubRequest request) {
        String data = request.present("data");
        int length = request.intParam("length", 0);
        if (data == null || length <= 0) {
            return StubReply.refuse("语音内容为空");
        }
        byte[] voice;
        try {
            voice = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return StubReply.refuse("语音数据有误");
        }
        if (voice.length == 0) {
            return StubReply.refuse("语音内容为空");
        }
        Object made = newReply(request.longParam("uid", 0), request.intParam("qid", 0),
                Math.max(0, request.intParam("parentid", 0)), request.longParam("touid", 0));
        if (made instanceof String) {
            return StubReply.refuse((String) made);
        }
        Reply r = (Reply) made;
        r.replyDes = "";
        r.voice = voice;
        r.voiceLength = length;
        r.voiceUrl = "quesvoice/" + r.smAskReplyId + ".amr";
        tell(r);
        return StubReply.ok("回复成功");
    }

    private synchronized StubReply voice(StubRequest request) {
        String name = request.path().substring("media/quesvoice/".length());
        int dot = name.indexOf('.');
        Reply r = null;
        try {
            r = replies.get(Integer.parseInt(dot < 0 ? name : name.substring(0, dot)));
        } catch (NumberFormatException ignored) {
            // no such reply
        }
        if (r == null || r.voice == null) {
            return StubReply.notFound("没有这个语音: " + request.path());
        }
        return StubReply.bytes("audio/amr", r.voice);
    }

    /**
     * A reply on a question reaches the one it answers (the asker, or the replier it answers) in
     * the question messages (MeRoutes.addQuesMessage), as the app's SmMessageReplyJson.
     */
    private void tell(Reply r) {
        Question q = questions.get(r.smAskQuestionId);
        if (q.kind != KIND_QUESTION || r.toappuser == r.appuserId) {
            return;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 0);
        m.put("uid", String.valueOf(r.appuserId));
        m.put("name", r.userName);
        m.put("userhead", r.userHeadUrl);
        m.put("time", r.replyTime);
        m.put("content", r.replyDes);
        m.put("voiceurl", r.voiceUrl);
        m.put("photourl", r.imgUrl);
        m.put("parentsId", String.valueOf(r.parentsId));
        m.put("smAskReplyId", String.valueOf(r.smAskReplyId));
        m.put("qid", String.valueOf(q.smAskQuestionId));
        m.put("questitle", q.smAskType != null ? q.smAskType : q.askTitle);
        m.put("questime", q.askTime);
        m.put("quescontent", q.queDes);
        m.put("quesphoto", q.photoUrl);
        m.put("queshide", String.valueOf(q.ishide));
        MeRoutes.of(server).addQuesMessage(r.toappuser, m);
    }

    /** the new reply, or the reason it is refused */
    private Object newReply(long userId, int questionId, int parentId, long toUserId) {
        StubUser user = accounts.user(userId);
        if (user == null) {
            return "请登录";
        }
        Question q = questions.get(questionId);
        if (q == null) {
            return "该问题不存在或已删除";
        }
        if (parentId != 0) {
            Reply parent = replies.get(parentId);
            if (parent == null || parent.smAskQuestionId != questionId) {
                return "回复的楼层不存在";
            }
            // a reply to a sub-reply joins the floor of that sub-reply
            if (parent.parentsId != null && parent.parentsId != 0) {
                parentId = parent.parentsId;
            }
        }
        StubUser to = accounts.user(toUserId);
        Reply r = new Reply();
        r.smAskReplyId = nextReplyId++;
        r.smAskQuestionId = questionId;
        r.appuserId = user.userId;
        r.userName = user.userName;
        r.userHeadUrl = user.userHeadUrl;
        r.sex = String.valueOf(user.sex);
        r.userKind = user.appraiseType;
        r.parentsId = parentId;
        r.replyTime = now();
        r.toappuser = to == null ? q.appuserId : to.userId;
        StubUser toUser = accounts.user(r.toappuser);
        r.touserName = toUser == null ? null : toUser.userName;
        r.touserHeadUrl = toUser == null ? null : toUser.userHeadUrl;
        if (parentId == 0) {
            int floors = 0;
            for (Reply other : replies.values()) {
                if (other.smAskQuestionId == questionId && (other.parentsId == null || other.parentsId == 0)) {
                    floors++;
                }
            }
            r.lc = floors + 1;
        }
        replies.put(r.smAskReplyId, r);
        q.replyCount++;
        Set<Long> answerers = new HashSet<>();
        for (Reply other : replies.values()) {
            if (other.smAskQuestionId == questionId && other.appuserId != q.appuserId) {
                answerers.add(other.appuserId);
            }
        }
        q.answercount = answerers.size();
        return r;
    }

    // ------------------------------------------------------------------ accept, praise, favourite

    private synchronized StubReply accept(StubRequest request) {
        long uid = request.longParam("uid", 0);
        Question q = questions.get(request.intParam("smAskQuestionId", 0));
        Reply r = replies.get(request.intParam("smAskReplyId", 0));
        if (accounts.user(uid) == null) {
            return StubReply.refuse("请登录");
        }
        if (q == null || r == null || r.smAskQuestionId != q.smAskQuestionId) {
            return StubReply.refuse("该回答不存在");
        }
        if (q.appuserId != uid) {
            return StubReply.refuse("只有提问者可以采纳");
        }
        if (r.appuserId == uid) {
            return StubReply.refuse("无法采纳自己的评论");
        }
        if (q.status == 2) {
            return StubReply.refuse("该问题已采纳过回答");
        }
        r.isAccept = 1;
        q.status = 2;
        StubUser replier = accounts.user(r.appuserId);
        if (replier != null) {
            replier.userPoints += q.payPoint;
            replier.totalPoints += q.payPoint;
            replier.goldChanged(ACCEPTED, q.payPoint, 0);
        }
        return StubReply.ok("1");
    }

    private synchronized StubReply praiseReply(StubRequest request) {
        long uid = request.longParam("uid", 0);
        Reply r = replies.get(request.intParam("smAskReplyId", 0));
        if (accounts.user(uid) == null) {
            return StubReply.refuse("请登录");
        }
        if (r == null) {
            return StubReply.refuse("该回答不存在");
        }
        if (r.appuserId == uid) {
            return StubReply.ok("n0");
        }
        if (!r.praisedBy.add(uid)) {
            return StubReply.ok("0");
        }
        r.czCount++;
        return StubReply.ok("1");
    }

    private synchronized StubReply praiseQuestion(StubRequest request) {
        long uid = request.longParam("appuserId", 0);
        Question q = questions.get(request.intParam("smAskQuestionId", 0));
        if (accounts.user(uid) == null) {
            return StubReply.refuse("请登录");
        }
        if (q == null) {
            return StubReply.refuse("该问题不存在或已删除");
        }
        if (!q.praisedBy.add(uid)) {
            return StubReply.ok("0");
        }
        q.czCount++;
        return StubReply.ok("1");
    }

    private synchronized StubReply addFavorite(StubRequest request) {
        long uid = request.longParam("appuserId", 0);
        int id = request.intParam("smAskQuestionId", 0);
        if (accounts.user(uid) == null) {
            return StubReply.refuse("请登录");
        }
        if (!questions.containsKey(id)) {
            return StubReply.refuse("该问题不存在或已删除");
        }
        Set<Integer> favs = favorites.get(uid);
        if (favs == null) {
            favs = new LinkedHashSet<>();
            favorites.put(uid, favs);
        }
        favoredAt.putIfAbsent(uid + ":" + id, System.currentTimeMillis());
        return StubReply.ok(favs.add(id) ? "1" : "0");
    }

    private synchronized StubReply removeFavorite(StubRequest request) {
        long uid = request.longParam("appuserId", 0);
        if (accounts.user(uid) == null) {
            return StubReply.refuse("请登录");
        }
        Set<Integer> favs = favorites.get(uid);
        boolean removed = false;
        String ids = request.present("qIds");
        if (favs != null && ids != null) {
            for (String id : ids.split(",")) {
                try {
                    removed |= favs.remove(Integer.parseInt(id.trim()));
                    favoredAt.remove(uid + ":" + id.trim());
                } catch (NumberFormatException ignored) {
                    // not an id
                }
            }
        }
        return StubReply.ok(removed ? "1" : "0");
    }

    private synchronized StubReply favoriteList(StubRequest request) {
        int kind = request.intParam("askKind", 1);
        long uid = request.longParam("appuserId", 0);
        List<Question> list = newestFirst(favorites.get(uid));
        list.removeIf(q -> kind != (q.kind == KIND_QUESTION ? 1 : TEST_KINDS.contains(q.kind) ? 3 : 2));
        List<JsonObject> out = new ArrayList<>();
        for (Question q : list) {
            JsonObject json = StubReply.GSON.toJsonTree(q).getAsJsonObject();
            json.addProperty("myFavoritesDate", favoredAt.get(uid + ":" + q.smAskQuestionId));
            out.add(json);
        }
        return StubReply.ok(out);
    }

    private synchronized StubReply footList(StubRequest request) {
        return StubReply.ok(page(newestFirst(footprints.get(request.longParam("uid", 0))), request.intParam("page", 0)));
    }

    private List<Question> newestFirst(Set<Integer> ids) {
        List<Question> list = new ArrayList<>();
        for (int id : ids == null ? new HashSet<Integer>() : ids) {
            if (questions.containsKey(id)) {
                list.add(0, questions.get(id));
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ thanks and rating

    private synchronized StubReply thank(StubRequest request) {
        StubUser from = accounts.user(request.longParam("fiudu", 0));
        StubUser to = accounts.user(request.longParam("tiudu", 0));
        int point = request.intParam("point", 0);
        if (from == null) {
            return StubReply.refuse("请登录");
        }
        if (to == null || to == from) {
            return StubReply.refuse("不能答谢该用户");
        }
        if (point <= 0) {
            return StubReply.refuse("答谢金额有误");
        }
        // pro-gold (progold) cannot be given away
        if (from.userPoints - from.progold < point) {
            return StubReply.refuse("余额不足，请充值后再打赏");
        }
        from.userPoints -= point;
        from.hadUsePoints += point;
        to.userPoints += point;
        to.totalPoints += point;
        from.goldChanged("打赏", -point, 0);
        to.goldChanged(StubUser.REWARD_RECEIVED, point, 0);
        return StubReply.ok("1");
    }

    private synchronized StubReply appraise(StubRequest request) {
        int replyId = request.intParam("reply_id", 0);
        Reply r = replies.get(replyId);
        int level = request.intParam("ma_level", 0);
        if (r == null || r.isAccept != 1) {
            return StubReply.refuse("只能评价已采纳的回答");
        }
        Question q = questions.get(r.smAskQuestionId);
        if (q.appuserId != request.longParam("reply_userId", 0)) {
            return StubReply.refuse("只有提问者可以评价");
        }
        if (level < 1 || level > 5) {
            return StubReply.refuse("评分有误");
        }
        if (appraisals.containsKey(replyId)) {
            return StubReply.refuse("已经评价过了");
        }
        Appraisal a = new Appraisal();
        a.level = level;
        String content = request.present("ma_content");
        a.content = content == null ? "" : content;
        a.masterUserId = r.appuserId;
        a.askerUserId = q.appuserId;
        a.isDefault = request.intParam("isDefault", 1);
        appraisals.put(replyId, a);
        return StubReply.ok("1");
    }

    private synchronized StubReply appraisals(StubRequest request) {
        long master = request.longParam("masterId", 0);
        int wanted = request.intParam("leveltype", 0);
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Integer, Appraisal> e : appraisals.entrySet()) {
            Appraisal a = e.getValue();
            if (a.masterUserId == master && (wanted == 0 || wanted == opinion(a.level))) {
                StubUser asker = accounts.user(a.askerUserId);
                JsonObject o = new JsonObject();
                o.addProperty("reply_username", asker == null ? "" : asker.userName);
                o.addProperty("reply_userhead", asker == null ? "" : asker.userHeadUrl);
                o.addProperty("ma_level", a.level);
                o.addProperty("ma_content", a.content);
                o.addProperty("smAskQuestionId", replies.get(e.getKey()).smAskQuestionId);
                o.addProperty("master_UserId", a.masterUserId);
                o.addProperty("reply_id", e.getKey());
                o.addProperty("reply_userId", a.askerUserId);
                o.addProperty("createtime", a.createtime);
                o.addProperty("isDefault", a.isDefault);
                list.add(0, o);
            }
        }
        return StubReply.ok(page(list, request.intParam("pageId", 0)));
    }

    /** 1 good (4-5 stars), 2 neutral (3), 3 bad (1-2) */
    private static int opinion(int level) {
        return level >= 4 ? 1 : level == 3 ? 2 : 3;
    }

    /** the counts of good, neutral and bad ratings a user got as a master, into the user JSON */
    synchronized void addOpinions(JsonObject json, long uid) {
        int[] counts = new int[4];
        for (Appraisal a : appraisals.values()) {
            if (a.masterUserId == uid) {
                counts[opinion(a.level)]++;
            }
        }
        json.addProperty("goodopinion", counts[1]);
        json.addProperty("normalopinion", counts[2]);
        json.addProperty("badopinion", counts[3]);
        int rated = counts[1] + counts[2] + counts[3];
        if (rated > 0) {
            json.addProperty("goodOdds", String.format(Locale.US, "%.1f%%", counts[1] * 100.0 / rated));
        }
    }

    /** the questions a user asked, the replies the user wrote and how many of them were accepted, into the user JSON */
    synchronized void addCounts(JsonObject json, long uid) {
        int asked = 0;
        int replied = 0;
        int accepted = 0;
        for (Question q : questions.values()) {
            asked += q.appuserId == uid && q.kind == KIND_QUESTION ? 1 : 0;
        }
        for (Reply r : replies.values()) {
            if (r.appuserId == uid) {
                replied++;
                accepted += r.isAccept == 1 ? 1 : 0;
            }
        }
        json.addProperty("askCount", asked);
        json.addProperty("replyCount", replied);
        json.addProperty("acceptCount", accepted);
    }

    /**
     * a master's ratings, newest first, as the app's MasterAppraisedJson (in the user JSON; createtime in epoch
     * milliseconds, as the app reads it; stname the rated question's type)
     */
    synchronized List<JsonObject> latestAppraisals(long uid) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Integer, Appraisal> e : appraisals.entrySet()) {
            Appraisal a = e.getValue();
            StubUser asker = accounts.user(a.askerUserId);
            if (a.masterUserId == uid && asker != null) {
                JsonObject o = new JsonObject();
                o.addProperty("masterappraiseid", e.getKey());
                o.addProperty("maLevel", a.level);
                o.addProperty("maContent", a.content);
                Question q = questions.get(replies.get(e.getKey()).smAskQuestionId);
                o.addProperty("smaskquestionid", q.smAskQuestionId);
                o.addProperty("stname", q.smAskType != null ? q.smAskType : q.typeName);
                o.addProperty("masterUserid", uid);
                o.addProperty("replyId", e.getKey());
                o.addProperty("createtime", String.valueOf(a.created));
                o.addProperty("replyUserid", a.askerUserId);
                o.addProperty("username", asker.userName);
                o.addProperty("userhead", asker.userHeadUrl);
                list.add(0, o);
            }
        }
        return list;
    }

    /** the rating level given to a reply, 0 when none */
    public synchronized int appraisalLevel(int replyId) {
        Appraisal a = appraisals.get(replyId);
        return a == null ? 0 : a.level;
    }

    // ------------------------------------------------------------------ helpers

    private Question newQuestion(StubUser author) {
        Question q = new Question();
        q.smAskQuestionId = nextQuestionId++;
        q.appuserId = author.userId;
        q.userName = author.userName;
        q.userHeadUrl = author.userHeadUrl;
        q.sex = String.valueOf(author.sex);
        q.askTime = now();
        questions.put(q.smAskQuestionId, q);
        return q;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
