package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's whole state: what the seed file holds (users, meetings with their channels, co-hosts,
 * files and chat lines, texts, feedback categories) plus what the calls add at run time (tokens,
 * stored objects, feedback, cancellation requests). Loaded with Gson from the seed, so the seed's
 * keys are the field names below; the transient fields are run-time only. Callers lock on the
 * instance.
 */
class Store {

    String appId;
    String bucket;
    String policy;
    String agreement;
    List<Category> categories;
    List<User> users;
    List<Project> projects;
    List<Meeting> meetings;

    /** Login token to uid. */
    transient Map<String, Integer> tokens = new HashMap<>();
    /** RTM token to uid, checked by the relay's login. */
    transient Map<String, Integer> rtmTokens = new HashMap<>();
    /** Upload grants of get_oss_config by security token. */
    transient Map<String, OssGrant> grants = new HashMap<>();
    /** Object storage: key (without bucket) to bytes. */
    transient Map<String, byte[]> objects = new HashMap<>();
    /** Pictures of uploadpic: file name to bytes. */
    transient Map<String, byte[]> pictures = new HashMap<>();
    transient List<Map<String, Object>> feedbacks = new ArrayList<>();
    /** Cancellation requests: uid to status text. */
    transient Map<Integer, String> cancellations = new LinkedHashMap<>();
    transient int nextFileId;

    private static final SecureRandom RANDOM = new SecureRandom();

    static Store load(String path) throws IOException {
        Store store;
        try (Reader in = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            store = new Gson().fromJson(in, Store.class);
        }
        for (Meeting m : store.meetings) {
            if (m.channel.courseState == 1) {
                m.channel.liveSince = System.currentTimeMillis();
            }
            for (SlideFile f : m.channel.files) {
                store.nextFileId = Math.max(store.nextFileId, f.id + 1);
            }
        }
        return store;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    User user(int uid) {
        for (User u : users) {
            if (u.uid == uid) {
                return u;
            }
        }
        return null;
    }

    User account(String account) {
        for (User u : users) {
            if (u.account.equals(account)) {
                return u;
            }
        }
        return null;
    }

    Project project(int id) {
        for (Project p : projects) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    Meeting meeting(int id) {
        for (Meeting m : meetings) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    Meeting meetingOfChannel(int channelId) {
        for (Meeting m : meetings) {
            if (m.channel.id == channelId) {
                return m;
            }
        }
        return null;
    }

    /** The user's RTM token, made on first use. */
    String rtmToken(User u) {
        if (u.rtmToken == null) {
            u.rtmToken = "rtm." + randomHex(12);
            rtmTokens.put(u.rtmToken, u.uid);
        }
        return u.rtmToken;
    }

    static class Category {
        int id;
        String name;
    }

    static class User {
        int uid;
        String account;
        String password;
        String name;
        String hospital;
        String gender;
        String position;
        String introduction;
        /** WeChat identity bound by a login that carried one. */
        String unionid;
        transient String rtmToken;
    }

    static class Project {
        int id;
        String name;
        /** "#RRGGBB", also the colour of the key visual. */
        String theme_color;
    }

    static class Meeting {
        int id;
        String name;
        String sn;
        int project;
        String province;
        String city;
        String area;
        String type;
        String theme;
        /** "yyyy-MM-dd HH:mm:ss". */
        String start_time;
        String end_time;
        /** Audience uids who may attend; co-hosts always may. */
        List<Integer> attendees;
        /** Colours ("#RRGGBB") of the start and end cover images. */
        String start_cover;
        String end_cover;
        /** A URL string or an object in the VOD play-info form; "{base}" in it stands for the server address. */
        JsonElement start_warm_video;
        Channel channel;
    }

    static class Channel {
        int id;
        String name;
        int courseState;
        int muteAllChat;
        int hostDisjoint;
        List<CoHost> coHosts;
        List<SlideFile> files;
        /** 0 = none. */
        int currentFileId;
        /** Zero-based page of the current file. */
        int currentPage;
        /** Stream uid of the shared video, 0 = none. */
        int currentShareVideoId;
        List<Message> messages;
        /** Audience uids whose chat is turned off. */
        List<Integer> mutedUsers = new ArrayList<>();
        /** Millis when the course last started (server start for a seeded live one), for liveDuration. */
        long liveSince;
    }

    static class CoHost {
        int uid;
        /** 2 = host (starts and ends the course), 1 = co-host. */
        int role;
        /** 1 = the meeting's main lecturer. */
        int liveRole;
        String title;
        int enableVideo;
        int enableAudio;
        int enableChat;
        int enableMedia;
        int enablePpt;
        int enableScreen;
    }

    static class SlideFile {
        int id;
        String filename;
        /** "ppt", "pdf" or "video". */
        String type;
        int pages;
        /** Storage key of an uploaded file. */
        String objectKey;
    }

    static class Message {
        int uid;
        String userName;
        String message;
        String time;
    }

    static class OssGrant {
        int uid;
        String ossKey;
        String accessKeyId;
        String accessKeySecret;
        String securityToken;
    }
}
