/*
 * Imitates the app's backend API with no real media, storage or messaging service behind it.
 * handle takes the call name from the first path segment after /v1/, reads a multipart image
 * (uploadpic) or a JSON body (POSTs only), and runs the call while holding the store's lock, so
 * calls never interleave their changes. Refusal becomes a reply with its own status; any other
 * RuntimeException becomes a 500. Every call except login, get_policy and get_agreement first
 * checks the bearer token, then the caller's co-host or attendee rights. Each change is written to
 * the store before tell or say relays it, so a member who fetches state right after a relay
 * message already sees the change.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The app's JSON API under /v1/: one method per call, answered from the
 * store. Every call but login, get_policy and get_agreement needs "Authorization: Bearer
 * &lt;token&gt;" from login. Changes that others in a channel must see are also sent over the relay
 * as MessageTypeBean text {"cmd":N,"data":{..}} to the channel's members, except the user whose
 * call made the change (that one already has the answer): 1 chat line, 3 mute-all, 4 co-host or
 * audience chat rights, 8 current file or page, 11 course state, 12 shared video, 13 file
 * uploaded, 14 file deleted. The RTM channel id is the channel's numeric id as a string.
 */
class Api implements HttpHandler {

    /** The sender id of the server's own relay messages. */
    private static final String SERVER_ID = "0";

    /** The calls that are POSTs; the others are GETs (uploadpic, a multipart POST, aside). */
    private static final List<String> POSTS = List.of("del_channel_file", "update_course", "upload_callback",
            "channel_user", "ppt_changed_page", "chat", "share_video", "update_rtm_user", "update_channel_user",
            "search_meeting", "watch_meeting", "get_meeting_files", "get_history_message", "send_channel_message",
            "feedbacks_create");

    private final Store store;
    private final Relay relay;
    private final String base;

    Api(Store store, Relay relay, String base) {
        this.store = store;
        this.relay = relay;
        this.base = base;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().substring("/v1/".length()).split("/");
        String name = parts[0];
        boolean post = ex.getRequestMethod().equals("POST");
        try {
            Object reply;
            if (name.equals("uploadpic")) {
                byte[] body = ex.getRequestBody().readAllBytes();
                synchronized (store) {
                    reply = uploadpic(auth(ex), Media.imagePart(body, ex.getRequestHeaders().getFirst("Content-Type")));
                }
            } else {
                JsonObject body = post ? Json.object(ex) : new JsonObject();
                synchronized (store) {
                    reply = call(ex, name, parts, post, body);
                }
            }
            Json.send(ex, 200, reply);
        } catch (Refusal r) {
            Json.send(ex, r.status, Json.error(r.status, r.getMessage()));
        } catch (RuntimeException e) {
            Json.send(ex, 500, Json.error(500, "服务器内部错误：" + e));
        }
    }

    private Object call(HttpExchange ex, String name, String[] parts, boolean post, JsonObject body) {
        switch (name) {
            case "login":
                return login(body);
            case "get_policy":
                return Json.ok(Json.map("content", store.policy));
            case "get_agreement":
                return Json.ok(Json.map("content", store.agreement));
            default:
                break;
        }
        Store.User me = auth(ex);
        String arg = parts.length > 1 ? parts[1] : "";
        if (post != POSTS.contains(name)) {
            throw new Refusal(405, "请求方式错误");
        }
        switch (name) {
            case "meeting_list":
                return meetingList(me);
            case "exit_channel":
                coHost(channel(arg), me);
                return Json.map("status", 200, "code", 0, "message", "ok");
            case "del_channel_file":
                return deleteFile(me, channel(arg), Json.num(body, "file_id"));
            case "channel_file":
                coHost(channel(arg), me);
                return Json.ok(files(channel(arg)));
            case "update_course":
                return updateCourse(me, channel(arg), body);
            case "get_live_meeting":
                return liveMeeting(me, meeting(arg));
            case "upload_callback":
                return uploadCallback(me, channel(arg), body);
            case "channel_user":
                return channelUser(me, channel(arg), body);
            case "get_channel_detail":
                return channelDetail(me, channel(arg));
            case "meeting_detail":
                return meetingDetail(me, meeting(arg));
            case "ppt_changed_page":
                return pptChangedPage(me, channel(arg), body);
            case "history_message":
                coHost(channel(arg), me);
                return Json.ok(history(channel(arg)));
            case "chat":
                return chat(me, channel(arg), Json.str(body, "message"));
            case "get_oss_config":
                return ossConfig(me);
            case "share_video":
                return shareVideo(me, channel(arg), body);
            case "update_rtm_user":
                return updateRtmUser(me, channel(arg), parts.length > 2 ? parts[2] : "", body);
            case "update_channel_user":
                return updateChannelUser(me, channel(arg), parts.length > 2 ? parts[2] : "", body);
            case "search_meeting":
                return searchMeeting(me, Json.str(body, "channel_id"));
            case "watch_meeting":
                return watchMeeting(me, attendable(me, Json.num(body, "meeting_id")));
            case "get_meeting_files":
                return Json.ok(files(attendable(me, Json.num(body, "meeting_id")).channel));
            case "get_history_message":
                return Json.ok(history(attendable(me, Json.num(body, "meeting_id")).channel));
            case "send_channel_message":
                return sendChannelMessage(me, attendable(me, Json.num(body, "meeting_id")), Json.str(body, "message"));
            case "apply_cancel":
                return applyCancel(me);
            case "get_apply_cancel":
                return Json.ok(Json.map("status", store.cancellations.getOrDefault(me.uid, "未申请")));
            case "category":
                return Json.ok(store.categories);
            case "feedbacks_create":
                return feedback(me, body);
            default:
                throw new Refusal(404, "接口不存在");
        }
    }

    // ---- access

    private Store.User auth(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Integer uid = header != null && header.startsWith("Bearer ")
                ? store.tokens.get(header.substring(7).trim()) : null;
        if (uid == null) {
            throw new Refusal(401, "登录已过期，请重新登录");
        }
        return store.user(uid);
    }

    private Store.Channel channel(String id) {
        try {
            Store.Meeting m = store.meetingOfChannel(Integer.parseInt(id));
            if (m != null) {
                return m.channel;
            }
        } catch (NumberFormatException e) {
            // not found below
        }
        throw new Refusal(404, "频道不存在");
    }

    private Store.Meeting meeting(String id) {
        try {
            Store.Meeting m = store.meeting(Integer.parseInt(id));
            if (m != null) {
                return m;
            }
        } catch (NumberFormatException e) {
            // not found below
        }
        throw new Refusal(404, "会议不存在");
    }

    private static Store.CoHost findCoHost(Store.Channel c, int uid) {
        for (Store.CoHost h : c.coHosts) {
            if (h.uid == uid) {
                return h;
            }
        }
        return null;
    }

    /** The caller's co-host entry; a 403 for anyone else. */
    private static Store.CoHost coHost(Store.Channel c, Store.User me) {
        Store.CoHost h = findCoHost(c, me.uid);
        if (h == null) {
            throw new Refusal(403, "您不是该频道的主持人或嘉宾");
        }
        return h;
    }

    private static boolean mayAttend(Store.Meeting m, Store.User me) {
        return m.attendees.contains(me.uid) || findCoHost(m.channel, me.uid) != null;
    }

    private Store.Meeting attendable(Store.User me, int meetingId) {
        Store.Meeting m = meeting(String.valueOf(meetingId));
        if (!mayAttend(m, me)) {
            throw new Refusal(403, "您没有参加该会议的权限");
        }
        return m;
    }

    // ---- account

    private Object login(JsonObject body) {
        Store.User u = store.account(String.valueOf(Json.str(body, "username")).trim());
        if (u == null || !u.password.equals(Json.str(body, "password"))) {
            throw new Refusal(400, "账号或密码错误");
        }
        String unionid = Json.str(body, "unionid");
        if (unionid != null && !unionid.isEmpty()) {
            u.unionid = unionid;
        }
        String token = Store.randomHex(16);
        store.tokens.put(token, u.uid);
        return Json.ok(Json.map("account_token", token, "name", u.name, "hospital", Json.map("name", u.hospital)));
    }

    private Object applyCancel(Store.User me) {
        store.cancellations.putIfAbsent(me.uid, "审核中");
        return Json.map("status", 200, "code", 0, "message", "ok");
    }

    private Object feedback(Store.User me, JsonObject body) {
        int category = Json.num(body, "feedback_category_id");
        if (store.categories.stream().noneMatch(c -> c.id == category)) {
            throw new Refusal(400, "反馈类别不存在");
        }
        String content = Json.str(body, "content");
        if (content == null || content.trim().isEmpty()) {
            throw new Refusal(400, "请输入反馈内容！");
        }
        List<String> attach = new ArrayList<>();
        if (body.get("feedback_attach") instanceof JsonArray) {
            for (JsonElement e : body.getAsJsonArray("feedback_attach")) {
                attach.add(e.getAsString());
            }
        }
        int id = store.feedbacks.size() + 1;
        store.feedbacks.add(Json.map("id", id, "uid", me.uid, "feedback_category_id", category,
                "summary", Json.str(body, "summary"), "content", content,
                "contact_way", Json.str(body, "contact_way"), "feedback_attach", attach, "time", now()));
        return Json.ok(Json.map("id", id));
    }

    private Object uploadpic(Store.User me, byte[] image) {
        if (image == null || image.length == 0) {
            throw new Refusal(400, "请选择图片");
        }
        String name = me.uid + "-" + Store.randomHex(8) + ".jpg";
        store.pictures.put(name, image);
        return Json.ok(Json.map("filepath", "uploads/" + name));
    }

    // ---- meetings

    private Object meetingList(Store.User me) {
        List<Object> list = new ArrayList<>();
        for (Store.Meeting m : store.meetings) {
            if (findCoHost(m.channel, me.uid) != null) {
                list.add(Json.map("id", m.id, "channel_id", String.valueOf(m.channel.id), "name", m.name,
                        "start_time", m.start_time, "courseState", m.channel.courseState));
            }
        }
        return Json.ok(list);
    }

    private Object searchMeeting(Store.User me, String channelId) {
        Store.Meeting m = store.meetingOfChannel(channel(channelId == null ? "" : channelId.trim()).id);
        if (!mayAttend(m, me)) {
            return Json.ok(Json.map("success", false));
        }
        Store.Project p = store.project(m.project);
        return Json.ok(Json.map("success", true, "meeting_id", m.id, "courseState", m.channel.courseState,
                "meeting", Json.map("name", m.name, "start_time", m.start_time, "project", Json.map("name", p.name))));
    }

    private Object liveMeeting(Store.User me, Store.Meeting m) {
        if (!mayAttend(m, me)) {
            throw new Refusal(403, "您没有参加该会议的权限");
        }
        List<Object> docents = new ArrayList<>();
        for (Store.CoHost h : m.channel.coHosts) {
            Store.User u = store.user(h.uid);
            docents.add(Json.map("name", u.name, "gender", u.gender, "hospital", u.hospital, "position", u.position));
        }
        return Json.ok(Json.map("sn", m.sn, "name", m.name, "province", m.province, "city", m.city, "area", m.area,
                "meetingType", Json.map("type", m.type, "name", m.theme),
                "start_time", m.start_time, "end_time", m.end_time, "docents", docents));
    }

    private Object meetingDetail(Store.User me, Store.Meeting m) {
        if (!mayAttend(m, me)) {
            throw new Refusal(403, "您没有参加该会议的权限");
        }
        Store.Project p = store.project(m.project);
        List<Object> docents = new ArrayList<>();
        for (Store.CoHost h : m.channel.coHosts) {
            Store.User u = store.user(h.uid);
            docents.add(Json.map("name", u.name, "hospital", Json.map("name", u.hospital)));
        }
        return Json.ok(Json.map("name", m.name, "start_time", m.start_time, "end_time", m.end_time,
                "project", Json.map("kv_image", Media.image(base, p.theme_color, 750, 420),
                        "theme_color", p.theme_color),
                "miniapp_qr_code", "", "qr_code_url", Media.image(base, "#000000", 240, 240),
                "meetingDocent", docents));
    }

    private Object watchMeeting(Store.User me, Store.Meeting m) {
        Store.Channel c = m.channel;
        List<Object> docents = new ArrayList<>();
        for (Store.CoHost h : c.coHosts) {
            Store.User u = store.user(h.uid);
            docents.add(Json.map("realname", u.name, "hospital_name", u.hospital, "introduction", u.introduction));
        }
        return Json.ok(Json.map("appId", store.appId, "rtmToken", store.rtmToken(me), "channelId", c.id,
                "uid", me.uid, "is_live", c.courseState == 1,
                "livePlayUrlM", base + "/live/" + c.id + ".m3u8",
                "livePlayUrlR", base.replaceFirst("^http", "rtmp") + "/live/" + c.id,
                "meeting", Json.map("name", m.name, "meeting_time", m.start_time + " - " + m.end_time,
                        "config", Json.map("start_cover", Media.image(base, m.start_cover, 750, 420),
                                "end_cover", Media.image(base, m.end_cover, 750, 420),
                                "start_warm_video", m.start_warm_video == null ? null
                                        : JsonParser.parseString(m.start_warm_video.toString().replace("{base}", base)))),
                "docents", docents, "user", Json.map("userName", me.name)));
    }

    // ---- channel state

    private Object channelDetail(Store.User me, Store.Channel c) {
        Store.CoHost mine = coHost(c, me);
        List<Object> coVideo = new ArrayList<>();
        for (Store.CoHost h : c.coHosts) {
            coVideo.add(coVideoUser(c, h));
        }
        Map<String, Object> user = coVideoUser(c, mine);
        user.put("rtmToken", store.rtmToken(me));
        // The RTC and screen tokens are plain "rtc.CHANNEL.UID" and "screen.CHANNEL.UID" strings
        // (channel 5, uid 7 gives "rtc.5.7"), not tokens signed with an Agora app certificate,
        // which Agora's RTC service checks when a certificate is enabled.
        user.put("rtcToken", "rtc." + c.id + "." + me.uid);
        user.put("screenToken", "screen." + c.id + "." + me.uid);
        Store.SlideFile current = file(c, c.currentFileId);
        List<String> online = relay.members(String.valueOf(c.id));
        // lockBoard, currentScreenId, currentPptPageUid and type are fixed here (0, 0, 0 and 1)
        // and remark is always empty, whatever happens in the channel.
        Map<String, Object> room = Json.map("channelId", String.valueOf(c.id), "channelName", c.name, "type", 1,
                "courseState", c.courseState, "muteAllChat", c.muteAllChat, "lockBoard", 0,
                "hostDisjoint", c.hostDisjoint, "remark", "", "onlineUsers", online.size(), "appId", store.appId,
                "currentScreenId", 0, "currentShareVideoId", c.currentShareVideoId,
                "currentFileId", c.currentFileId, "currentPptPage", c.currentPage, "currentPptPageUid", 0,
                "currentPptCount", current == null ? 0 : current.pages,
                "currentPptName", current == null ? "" : current.filename,
                "liveDuration", c.courseState == 1 ? (int) ((System.currentTimeMillis() - c.liveSince) / 1000) : 0,
                "coVideoUsers", coVideo, "rtmUsers", online);
        return Json.ok(Json.map("room", room, "user", user));
    }

    /**
     * A co-host as the channel detail and cmd 4 show it. userUuid is the uid; userName is the plain
     * name for the main lecturer (liveRole 1) and "name(hospital)" for the others.
     */
    private Map<String, Object> coVideoUser(Store.Channel c, Store.CoHost h) {
        return Json.map("uid", h.uid, "userUuid", h.uid, "userId", String.valueOf(h.uid),
                "userName", displayName(c, h.uid), "role", h.role, "liveRole", h.liveRole, "title", h.title,
                "enableChat", h.enableChat, "enableVideo", h.enableVideo, "enableAudio", h.enableAudio,
                "enableScreen", h.enableScreen, "enableMedia", h.enableMedia, "enablePpt", h.enablePpt,
                "coVideo", 1, "source", 4);
    }

    private String displayName(Store.Channel c, int uid) {
        Store.User u = store.user(uid);
        Store.CoHost h = findCoHost(c, uid);
        return h == null || h.liveRole == 1 ? u.name : u.name + "(" + u.hospital + ")";
    }

    private Object updateCourse(Store.User me, Store.Channel c, JsonObject body) {
        coHost(c, me);
        String who = String.valueOf(me.uid);
        if (body.has("courseState")) {
            int state = flag(body, "courseState");
            if (state == 1 && c.courseState != 1) {
                c.liveSince = System.currentTimeMillis();
            }
            c.courseState = state;
            tell(c, 11, Json.map("streamState", state), who);
        }
        if (body.has("muteAllChat")) {
            c.muteAllChat = flag(body, "muteAllChat");
            tell(c, 3, Json.map("muteAllChat", c.muteAllChat), who);
        }
        if (body.has("hostDisjoint")) {
            c.hostDisjoint = flag(body, "hostDisjoint");
        }
        return Json.map("status", 200, "code", 0, "message", "ok", "data",
                Json.map("courseState", c.courseState, "muteAllChat", c.muteAllChat, "hostDisjoint", c.hostDisjoint));
    }

    /** Co-host rights: the host (role 2) may change anyone's, a co-host only its own. */
    private Object updateChannelUser(Store.User me, Store.Channel c, String uid, JsonObject body) {
        Store.CoHost mine = coHost(c, me);
        Store.CoHost h = findCoHost(c, parseUid(uid));
        if (h == null) {
            throw new Refusal(404, "该用户不是频道嘉宾");
        }
        if (h != mine && mine.role != 2) {
            throw new Refusal(403, "只有主持人可以修改嘉宾权限");
        }
        h.enableVideo = body.has("enableVideo") ? flag(body, "enableVideo") : h.enableVideo;
        h.enableAudio = body.has("enableAudio") ? flag(body, "enableAudio") : h.enableAudio;
        h.enableMedia = body.has("enableMedia") ? flag(body, "enableMedia") : h.enableMedia;
        h.enablePpt = body.has("enablePpt") ? flag(body, "enablePpt") : h.enablePpt;
        h.enableScreen = body.has("enableScreen") ? flag(body, "enableScreen") : h.enableScreen;
        List<Object> all = new ArrayList<>();
        for (Store.CoHost x : c.coHosts) {
            all.add(coVideoUser(c, x));
        }
        tell(c, 4, Json.map("coVideoUsers", all), String.valueOf(me.uid));
        return Json.ok(coVideoUser(c, h));
    }

    /** Audience chat rights: {"chat":1} turns a member's chat off, {"chat":0} on again. */
    private Object updateRtmUser(Store.User me, Store.Channel c, String uid, JsonObject body) {
        coHost(c, me);
        int target = parseUid(uid);
        if (store.user(target) == null) {
            throw new Refusal(404, "用户不存在");
        }
        c.mutedUsers.remove(Integer.valueOf(target));
        if (flag(body, "chat") == 1) {
            c.mutedUsers.add(target);
        }
        int isChat = c.mutedUsers.contains(target) ? 1 : 0;
        tell(c, 4, Json.map("coVideoUsers", List.of(Json.map("userUuid", target, "enableChat", 1 - isChat))),
                String.valueOf(me.uid));
        return Json.ok(Json.map("uid", target, "isChat", isChat));
    }

    /** Names and chat state of the RTM members the host lists. */
    private Object channelUser(Store.User me, Store.Channel c, JsonObject body) {
        coHost(c, me);
        List<Object> list = new ArrayList<>();
        if (body.get("uid") instanceof JsonArray) {
            for (JsonElement e : body.getAsJsonArray("uid")) {
                Store.User u = store.user(e.getAsInt());
                if (u != null) {
                    list.add(Json.map("uid", u.uid, "nickname", displayName(c, u.uid),
                            "isChat", c.mutedUsers.contains(u.uid) ? 1 : 0));
                }
            }
        }
        return Json.ok(list);
    }

    // ---- files

    private Store.SlideFile file(Store.Channel c, int id) {
        for (Store.SlideFile f : c.files) {
            if (f.id == id) {
                return f;
            }
        }
        return null;
    }

    private List<Object> files(Store.Channel c) {
        List<Object> list = new ArrayList<>();
        for (Store.SlideFile f : c.files) {
            boolean current = f.id == c.currentFileId;
            // Each file is reported as converted ("转换完成") at once, with its slide list built by
            // Media.slides on every call; no file is ever in a pending conversion state.
            list.add(Json.map("id", f.id, "filename", f.filename, "type", f.type, "is_current", current ? 1 : 0,
                    "ppt_status", "转换完成", "ppt_detail", Media.slides(base, f),
                    "current_page", current ? c.currentPage : 0));
        }
        return list;
    }

    private Object deleteFile(Store.User me, Store.Channel c, int fileId) {
        Store.CoHost h = coHost(c, me);
        if (h.enableMedia == 0) {
            throw new Refusal(403, "暂无权限，请联系主持人!");
        }
        Store.SlideFile f = file(c, fileId);
        if (f == null) {
            throw new Refusal(404, "文件不存在");
        }
        c.files.remove(f);
        String who = String.valueOf(me.uid);
        tell(c, 14, Json.map(), who);
        if (c.currentFileId == fileId) {
            c.currentFileId = 0;
            c.currentPage = 0;
            tell(c, 8, Json.map(), who);
        }
        return Json.map("status", 200, "code", 0, "message", "ok");
    }

    private Object pptChangedPage(Store.User me, Store.Channel c, JsonObject body) {
        Store.CoHost h = coHost(c, me);
        Store.SlideFile f = file(c, Json.num(body, "currentFileId"));
        int page = Json.num(body, "currentPptPage");
        if (f == null) {
            throw new Refusal(404, "文件不存在");
        }
        if (page < 0 || page >= Math.max(f.pages, 1)) {
            throw new Refusal(400, "页码超出范围");
        }
        if (f.id == c.currentFileId && page == c.currentPage) {
            return Json.ok(Json.map("currentPptPage", page + 1, "currentFileId", f.id));
        }
        if (f.id != c.currentFileId ? h.enableMedia == 0 : h.enablePpt == 0) {
            throw new Refusal(403, "暂无权限，请联系主持人!");
        }
        c.currentFileId = f.id;
        c.currentPage = page;
        tell(c, 8, Json.map(), String.valueOf(me.uid));
        return Json.ok(Json.map("currentPptPage", page + 1, "currentFileId", f.id));
    }

    /** Starts (state 1) or stops (state 0) sharing a video file; its stream uid is the file id. */
    private Object shareVideo(Store.User me, Store.Channel c, JsonObject body) {
        Store.CoHost h = coHost(c, me);
        Store.SlideFile f = file(c, Json.num(body, "fileId"));
        if (f == null || !f.type.equals("video")) {
            throw new Refusal(404, "视频文件不存在");
        }
        if (h.enableMedia == 0) {
            throw new Refusal(403, "暂无权限，请联系主持人!");
        }
        int state = flag(body, "state");
        c.currentShareVideoId = state == 1 ? f.id : 0;
        tell(c, 12, Json.map("streamState", state, "currentShareVideoId", f.id), String.valueOf(me.uid));
        return Json.ok(Json.map("currentShareVideoId", String.valueOf(f.id)));
    }

    private Object ossConfig(Store.User me) {
        // The upload credentials are random hex strings made here, not ones issued by Alibaba
        // Cloud STS, and the endpoint is this server's own base URL rather than an OSS endpoint.
        // uploadCallback accepts an upload only while a grant with the same uid and ossKey is
        // still in store.grants.
        Store.OssGrant g = new Store.OssGrant();
        g.uid = me.uid;
        g.ossKey = Store.randomHex(8);
        g.accessKeyId = "STS." + Store.randomHex(8);
        g.accessKeySecret = Store.randomHex(16);
        g.securityToken = Store.randomHex(24);
        store.grants.put(g.securityToken, g);
        return Json.ok(Json.map("endpoint", base, "bucket", store.bucket, "accessKeyId", g.accessKeyId,
                "accessKeySecret", g.accessKeySecret, "securityToken", g.securityToken, "ossKey", g.ossKey,
                "callbackBody", "ossKey=" + g.ossKey + "&bucket=" + store.bucket
                        + "&filename=${x:filename}&folder=${x:folder}&user_id=" + me.uid));
    }

    /** Adds an uploaded document (folder ppt → ppt/KEY.pptx, pdf → pdf/KEY.pdf) to the channel. */
    private Object uploadCallback(Store.User me, Store.Channel c, JsonObject body) {
        Store.CoHost h = coHost(c, me);
        if (h.enableMedia == 0) {
            throw new Refusal(403, "暂无权限，请联系主持人!");
        }
        String folder = Json.str(body, "folder");
        String ossKey = Json.str(body, "ossKey");
        boolean granted = store.grants.values().stream()
                .anyMatch(g -> g.uid == me.uid && g.ossKey.equals(ossKey));
        if (!granted || !String.valueOf(me.uid).equals(Json.str(body, "user_id"))) {
            throw new Refusal(403, "上传凭证无效");
        }
        String key = folder + "/" + ossKey + ("pdf".equals(folder) ? ".pdf" : ".pptx");
        byte[] bytes = store.objects.get(key);
        if (bytes == null || !("ppt".equals(folder) || "pdf".equals(folder))) {
            throw new Refusal(400, "文件未上传");
        }
        Store.SlideFile f = new Store.SlideFile();
        f.id = store.nextFileId++;
        String filename = Json.str(body, "filename");
        f.filename = filename == null || filename.isEmpty() ? key : filename;
        f.type = folder;
        f.pages = Media.countPages(bytes, folder);
        f.objectKey = key;
        c.files.add(f);
        tell(c, 13, Json.map(), String.valueOf(me.uid));
        return Json.ok(Json.map("id", f.id, "pages", f.pages));
    }

    // ---- chat

    private List<Object> history(Store.Channel c) {
        List<Object> list = new ArrayList<>();
        for (Store.Message m : c.messages) {
            list.add(Json.map("payload", Json.map("data", Json.map("userId", String.valueOf(m.uid),
                    "userName", m.userName, "message", m.message)), "time", m.time));
        }
        return list;
    }

    /** A co-host's chat line (LiveActivity); refused while its chat right is off. */
    private Object chat(Store.User me, Store.Channel c, String text) {
        if (coHost(c, me).enableChat == 0) {
            throw new Refusal(403, "禁言中！");
        }
        return say(me, c, text);
    }

    /** An attendee's chat line (ChatFragment); refused while all or this member are muted. */
    private Object sendChannelMessage(Store.User me, Store.Meeting m, String text) {
        Store.Channel c = m.channel;
        if (findCoHost(c, me.uid) == null && (c.muteAllChat == 1 || c.mutedUsers.contains(me.uid))) {
            throw new Refusal(403, "禁言中...");
        }
        return say(me, c, text);
    }

    private Object say(Store.User me, Store.Channel c, String text) {
        if (text == null || text.trim().isEmpty()) {
            throw new Refusal(400, "消息不能为空");
        }
        Store.Message line = new Store.Message();
        line.uid = me.uid;
        line.userName = displayName(c, me.uid);
        line.message = text;
        line.time = now();
        c.messages.add(line);
        relay.broadcast(String.valueOf(c.id), String.valueOf(me.uid),
                Json.GSON.toJson(Json.map("cmd", 1, "data", Json.map("userName", line.userName, "message", text))),
                String.valueOf(me.uid));
        return Json.ok(Json.map("userId", String.valueOf(me.uid), "userName", line.userName, "message", text,
                "time", line.time));
    }

    // ---- helpers

    /** Sends a command to the channel's RTM members except the user who made the change. */
    private void tell(Store.Channel c, int cmd, Map<String, Object> data, String except) {
        relay.broadcast(String.valueOf(c.id), SERVER_ID, Json.GSON.toJson(Json.map("cmd", cmd, "data", data)), except);
    }

    private static int flag(JsonObject body, String key) {
        int v = Json.num(body, key);
        if (v != 0 && v != 1) {
            throw new Refusal(400, key + " 只能是 0 或 1");
        }
        return v;
    }

    private static int parseUid(String uid) {
        try {
            return Integer.parseInt(uid);
        } catch (NumberFormatException e) {
            throw new Refusal(400, "用户编号错误");
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
