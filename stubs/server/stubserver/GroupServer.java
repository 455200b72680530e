// Stand-in for the app's group server (RetrofitClient.SOUTH_MONEY_API, and HttpUtil's upload
// address), which cannot be had here. It keeps users, groups, follows, talks, praises, replies and
// uploaded pictures in memory and answers the form POSTs of network/SouthMomentsService and the
// multipart upload of network/HttpUtil, told apart by their Type field, with SouthMomentsListItem
// JSON: result.error_flag is "0" on success. Stored pictures are served under /Aspx/Pictures/.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupServer {

    private static final String BASE_PATH = "/Aspx";
    private static final String PICTURE_PATH = BASE_PATH + "/Pictures/";
    /** The group SouthMoneyFragment and MomentsFragment show when given none: the public square. */
    private static final String SQUARE_GROUP_ID = "d5d111e8-4394-47f3-a410-f03986fbe4ce";
    private static final int PAGE_SIZE = 20;
    private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern CONTENT_TYPE = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)");

    static class User {
        String id, account, password, vipNumber, picture;
        String name = "", petName = "", sex = "0", label = "";
    }

    static class Group {
        String id, name, note, img, manager;
    }

    /** A user following a group. */
    static class Follow {
        String id, userId, groupId;
    }

    static class Talk {
        String id, groupId, userId, content, picture, time;
    }

    static class Praise {
        String id, talkId, userId;
    }

    static class Reply {
        String id, talkId, userId, content, time;
    }

    static class Picture {
        String type;
        byte[] data;
    }

    /** The fields of one request; the uploaded file, if any, is in file. */
    static class Form {
        final Map<String, String> fields = new HashMap<String, String>();
        Picture file;
        String fileName = "";

        String get(String key) {
            String value = fields.get(key);
            return value == null ? "" : value;
        }
    }

    private final HttpServer mServer;
    private final String mComId = UUID.randomUUID().toString();
    private final Map<String, User> mUsers = new LinkedHashMap<String, User>();
    private final Map<String, Group> mGroups = new LinkedHashMap<String, Group>();
    private final List<Follow> mFollows = new ArrayList<Follow>();
    private final List<Talk> mTalks = new ArrayList<Talk>();
    private final List<Praise> mPraises = new ArrayList<Praise>();
    private final List<Reply> mReplies = new ArrayList<Reply>();
    private final Map<String, Picture> mPictures = new HashMap<String, Picture>();

    private GroupServer(int port) throws IOException {
        Group square = new Group();
        square.id = SQUARE_GROUP_ID;
        square.name = "广场";
        square.note = "所有人的公共圈";
        mGroups.put(square.id, square);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext(BASE_PATH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if ("GET".equals(exchange.getRequestMethod()) && path.startsWith(PICTURE_PATH)) {
                    Picture picture = mPictures.get(path.substring(PICTURE_PATH.length()));
                    send(exchange, picture == null ? 404 : 200, picture == null ? "image/png" : picture.type,
                            picture == null ? new byte[0] : picture.data);
                    return;
                }
                Form form = readForm(exchange);
                if (form == null) {
                    send(exchange, 400, "text/plain", new byte[0]);
                    return;
                }
                String host = exchange.getRequestHeaders().getFirst("Host");
                JsonObject answer = answer(form.fields.containsKey("Type") ? form.get("Type") : form.get("type"),
                        form, host != null ? host : "127.0.0.1:" + getPort());
                send(exchange, answer);
            }
        });
        mServer.start();
    }

    /** Starts a server with only the square group; port 0 takes a free port. */
    public static GroupServer start(int port) throws IOException {
        return new GroupServer(port);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The value for the southmoney.group.api property. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + BASE_PATH;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The answer to one request, or null for an unknown Type. */
    private JsonObject answer(String type, Form f, String host) {
        switch (type) {
            case "Register":
                return register(f.get("Email"), f.get("Password"));
            case "Login":
                return login(f.get("Account"), f.get("Password"));
            case "UpdateUserInfoNew":
                return updateUser(mUsers.get(f.get("UserID")), f.get("UpdateType"), f.get("UpdateKey"));
            case "GetGroupInfoByID":
                return groupTalks(mGroups.get(f.get("GroupID")), f);
            case "GetPresonGroupInfo":
                return personInfo(f.get("UserID"), f);
            case "AddTalk":
                return addTalk(mUsers.get(f.get("CreateID")), mGroups.get(f.get("GroupID")), f.get("OAContent"), f.get("Picture"));
            case "AddPraise":
                return addPraise(talk(f.get("TaskID")), mUsers.get(f.get("UserID")));
            case "ReplyTalk":
                return replyTalk(talk(f.get("TaskID")), mUsers.get(f.get("UserID")), f.get("ReplyID"), f.get("Content"));
            case "UploadFile":
                return uploadFile(f, host);
            case "SelectGroup":
                return selectGroup(f.get("UserID"), f.get("KeyWord"));
            case "FocusGroup":
                return focusGroup(mUsers.get(f.get("UserID")), mGroups.get(f.get("GroupID")));
            case "RemoveFocusGroup":
                return removeFocusGroup(follow(f.get("UserID"), f.get("GroupID")));
            case "GetMyGroup":
                return myGroups(f.get("UserID"));
            case "GetMyFocusGroup":
                return myFocusGroups(f.get("UserID"));
            case "DissolutionMyGroup":
                return dissolveGroup(mGroups.get(f.get("GroupID")), f.get("UserID"));
            case "CreateMyGroup":
                return createGroup(mUsers.get(f.get("UserID")), f.get("GroupID"), f.get("GroupName"), f.get("Note"), f.get("Img"));
            case "SelectGroupInfo":
                return groupInfo(mGroups.get(f.get("GroupID")), f.get("UserID"));
            case "UpdateGroupInfo":
                return updateGroup(mGroups.get(f.get("GroupID")), f.get("UserID"), f.get("UpdateType"), f);
            default:
                return null;
        }
    }

    private JsonObject register(String account, String password) {
        if (account.isEmpty() || password.isEmpty()) {
            return answer("1", "用户名和密码不能为空");
        }
        if (user(account) != null) {
            return answer("1", "该用户名已被注册");
        }
        User user = new User();
        user.id = UUID.randomUUID().toString();
        user.account = account;
        user.password = password;
        user.vipNumber = String.valueOf(10001 + mUsers.size());
        mUsers.put(user.id, user);
        return answer("0", "注册成功");
    }

    /** Flag "1" for an unknown account, "2" for a wrong password; UserInfo on success. */
    private JsonObject login(String account, String password) {
        User user = user(account);
        if (user == null) {
            return answer("1", "用户不存在");
        }
        if (!user.password.equals(password)) {
            return answer("2", "密码错误");
        }
        JsonObject answer = answer("0", "登录成功");
        answer.add("UserInfo", userInfo(user));
        return answer;
    }

    /** UpdateType names the UserInfo field to set: Name, Label, Sex or UserPicUrl. */
    private JsonObject updateUser(User user, String type, String key) {
        if (user == null) {
            return answer("1", "用户不存在");
        }
        if ("Name".equals(type)) {
            user.name = key;
        } else if ("Label".equals(type)) {
            user.label = key;
        } else if ("Sex".equals(type)) {
            user.sex = key;
        } else if ("UserPicUrl".equals(type)) {
            user.picture = key.isEmpty() ? null : key;
        } else {
            return answer("1", "未知的修改项");
        }
        return answer("0", "修改成功");
    }

    /** One page of a group's talks, newest first, as indexs. */
    private JsonObject groupTalks(Group group, Form f) {
        JsonObject answer = group == null ? answer("1", "该圈不存在") : answer("0", "获取成功");
        putPage(answer, answer, "indexs", group == null ? new ArrayList<Talk>() : talks(group.id, null), f);
        return answer;
    }

    /** A user's info, created and followed groups, and one page of the user's talks. */
    private JsonObject personInfo(String userId, Form f) {
        User user = mUsers.get(userId);
        if (user == null) {
            return answer("1", "用户不存在");
        }
        JsonObject info = new JsonObject();
        info.add("userinfo", userInfo(user));
        info.add("CreateAllGroup", groups(createdGroups(user.id), user.id));
        JsonArray followed = new JsonArray();
        for (Follow follow : follows(user.id, null)) {
            followed.add(group(mGroups.get(follow.groupId), user.id, follow.id));
        }
        info.add("FocusAllGroup", followed);
        JsonObject answer = answer("0", "获取成功");
        putPage(answer, info, "AllAboutMe", talks(null, user.id), f);
        answer.add("MyGroupInfos", info);
        return answer;
    }

    private JsonObject addTalk(User user, Group group, String content, String picture) {
        if (user == null || group == null || content.isEmpty()) {
            return answer("1", "发表失败");
        }
        Talk talk = new Talk();
        talk.id = UUID.randomUUID().toString();
        talk.groupId = group.id;
        talk.userId = user.id;
        talk.content = content;
        talk.picture = picture;
        talk.time = now();
        mTalks.add(talk);
        return answer("0", "发表成功");
    }

    /** A second praise of the same talk by the same user takes the first back. */
    private JsonObject addPraise(Talk talk, User user) {
        if (talk == null || user == null) {
            return answer("1", "点赞失败");
        }
        for (Iterator<Praise> it = mPraises.iterator(); it.hasNext(); ) {
            Praise praise = it.next();
            if (praise.talkId.equals(talk.id) && praise.userId.equals(user.id)) {
                it.remove();
                return answer("0", "已取消赞");
            }
        }
        Praise praise = new Praise();
        praise.id = UUID.randomUUID().toString();
        praise.talkId = talk.id;
        praise.userId = user.id;
        mPraises.add(praise);
        return answer("0", "点赞成功");
    }

    private JsonObject replyTalk(Talk talk, User user, String replyId, String content) {
        if (talk == null || user == null || content.isEmpty()) {
            return answer("1", "回复失败");
        }
        Reply reply = new Reply();
        reply.id = replyId.isEmpty() ? UUID.randomUUID().toString() : replyId;
        reply.talkId = talk.id;
        reply.userId = user.id;
        reply.content = content;
        reply.time = now();
        mReplies.add(reply);
        return answer("0", "回复成功");
    }

    /** Stores the docfile part; msg is its address, and is absent when nothing came. */
    private JsonObject uploadFile(Form f, String host) {
        if (f.file == null || f.file.data.length == 0) {
            return answer("1", null);
        }
        int dot = f.fileName.lastIndexOf('.');
        String name = UUID.randomUUID().toString() + (dot >= 0 ? f.fileName.substring(dot) : "");
        mPictures.put(name, f.file);
        return answer("0", "http://" + host + PICTURE_PATH + name);
    }

    /** Groups whose name holds the key word; flag "1" when there are none. */
    private JsonObject selectGroup(String userId, String keyWord) {
        List<Group> found = new ArrayList<Group>();
        for (Group group : mGroups.values()) {
            if (group.name.contains(keyWord)) {
                found.add(group);
            }
        }
        if (found.isEmpty()) {
            return answer("1", "没有找到相关的圈");
        }
        JsonObject answer = answer("0", "查询成功");
        answer.add("List", groups(found, userId));
        return answer;
    }

    private JsonObject focusGroup(User user, Group group) {
        if (user == null || group == null) {
            return answer("1", "关注失败");
        }
        if (follow(user.id, group.id) != null) {
            return answer("1", "已经关注过该圈");
        }
        Follow follow = new Follow();
        follow.id = UUID.randomUUID().toString();
        follow.userId = user.id;
        follow.groupId = group.id;
        mFollows.add(follow);
        return answer("0", "关注成功");
    }

    private JsonObject removeFocusGroup(Follow follow) {
        if (follow == null) {
            return answer("1", "没有关注该圈");
        }
        mFollows.remove(follow);
        return answer("0", "已取消关注");
    }

    /** The groups the user manages; flag "1" when there are none. */
    private JsonObject myGroups(String userId) {
        List<Group> created = createdGroups(userId);
        if (created.isEmpty()) {
            return answer("1", "还没有创建圈");
        }
        JsonObject answer = answer("0", "获取成功");
        answer.add("List", groups(created, userId));
        return answer;
    }

    /** The groups the user follows, ID being the follow's id; flag "1" when there are none. */
    private JsonObject myFocusGroups(String userId) {
        List<Follow> follows = follows(userId, null);
        if (follows.isEmpty()) {
            return answer("1", "还没有关注圈");
        }
        JsonArray list = new JsonArray();
        for (Follow follow : follows) {
            list.add(group(mGroups.get(follow.groupId), userId, follow.id));
        }
        JsonObject answer = answer("0", "获取成功");
        answer.add("List", list);
        return answer;
    }

    /** Only the manager may dissolve a group; its follows, talks, praises and replies go with it. */
    private JsonObject dissolveGroup(Group group, String userId) {
        if (group == null || !userId.equals(group.manager)) {
            return answer("1", "只有圈主才能解散该圈");
        }
        mGroups.remove(group.id);
        mFollows.removeAll(follows(null, group.id));
        for (Talk talk : talks(group.id, null)) {
            mTalks.remove(talk);
            for (Iterator<Praise> it = mPraises.iterator(); it.hasNext(); ) {
                if (it.next().talkId.equals(talk.id)) {
                    it.remove();
                }
            }
            for (Iterator<Reply> it = mReplies.iterator(); it.hasNext(); ) {
                if (it.next().talkId.equals(talk.id)) {
                    it.remove();
                }
            }
        }
        return answer("0", "解散成功");
    }

    /** Flag "2" when the name is empty or taken; an empty GroupID gets a new id. */
    private JsonObject createGroup(User user, String groupId, String name, String note, String img) {
        if (user == null) {
            return answer("1", "用户不存在");
        }
        if (name.isEmpty() || groupNamed(name) != null) {
            return answer("2", "该圈名已存在或为空");
        }
        Group group = new Group();
        group.id = groupId.isEmpty() ? UUID.randomUUID().toString() : groupId;
        group.name = name;
        group.note = note;
        group.img = img.isEmpty() ? null : img;
        group.manager = user.id;
        mGroups.put(group.id, group);
        return answer("0", "创建成功");
    }

    /** The group as GroupInfo and its followers as GroupFocusUser. */
    private JsonObject groupInfo(Group group, String userId) {
        if (group == null) {
            return answer("1", "该圈不存在");
        }
        JsonArray members = new JsonArray();
        for (Follow follow : follows(null, group.id)) {
            User user = mUsers.get(follow.userId);
            JsonObject member = new JsonObject();
            member.addProperty("UserID", user.id);
            member.addProperty("UserName", user.name);
            member.addProperty("UserPic", user.picture);
            member.addProperty("UserSex", user.sex);
            members.add(member);
        }
        JsonObject answer = answer("0", "获取成功");
        answer.add("GroupInfo", group(group, userId, null));
        answer.add("GroupFocusUser", members);
        return answer;
    }

    /** UpdateType "0" sets GroupImg, "1" GroupName, "2" GroupInfo (the note); only by the manager. */
    private JsonObject updateGroup(Group group, String userId, String type, Form f) {
        if (group == null || !userId.equals(group.manager)) {
            return answer("1", "只有圈主才能修改该圈");
        }
        if ("1".equals(type) && !f.get("GroupName").isEmpty()) {
            group.name = f.get("GroupName");
        } else if ("2".equals(type)) {
            group.note = f.get("GroupInfo");
        } else if ("0".equals(type)) {
            group.img = f.get("GroupImg").isEmpty() ? null : f.get("GroupImg");
        } else {
            return answer("1", "修改失败");
        }
        return answer("0", "修改成功");
    }

    private static JsonObject answer(String flag, String msg) {
        JsonObject result = new JsonObject();
        result.addProperty("error_flag", flag);
        result.addProperty("msg", msg);
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        return answer;
    }

    /** Puts page Page (of PageSize) of talks under key in holder, and the page count in result. */
    private void putPage(JsonObject answer, JsonObject holder, String key, List<Talk> talks, Form f) {
        int size = number(f.get("PageSize"), PAGE_SIZE);
        int page = number(f.get("Page"), 1);
        JsonArray items = new JsonArray();
        for (int i = (page - 1) * size; i < page * size && i < talks.size(); i++) {
            items.add(content(talks.get(i)));
        }
        holder.add(key, items);
        answer.getAsJsonObject("result").addProperty("pageCount", String.valueOf(Math.max(1, (talks.size() + size - 1) / size)));
    }

    private JsonObject userInfo(User user) {
        JsonObject info = new JsonObject();
        info.addProperty("UserID", user.id);
        info.addProperty("Name", user.name);
        info.addProperty("UserPetName", user.petName);
        info.addProperty("UserPicUrl", user.picture);
        info.addProperty("Vipnumber", user.vipNumber);
        info.addProperty("Sex", user.sex);
        info.addProperty("Label", user.label);
        info.addProperty("ComID", mComId);
        return info;
    }

    private JsonArray groups(List<Group> groups, String userId) {
        JsonArray list = new JsonArray();
        for (Group group : groups) {
            list.add(group(group, userId, null));
        }
        return list;
    }

    /** IsFocus tells whether userId follows the group; MenberNum counts its followers. */
    private JsonObject group(Group group, String userId, String followId) {
        JsonObject item = new JsonObject();
        item.addProperty("ID", followId);
        item.addProperty("GroupID", group.id);
        item.addProperty("GroupName", group.name);
        item.addProperty("img", group.img);
        item.addProperty("Manager", group.manager);
        item.addProperty("Note", group.note);
        item.addProperty("MenberNum", String.valueOf(follows(null, group.id).size()));
        item.addProperty("IsFocus", follow(userId, group.id) != null ? "1" : "0");
        return item;
    }

    /**
     * A talk with its praises and replies (oldest first), each list absent when empty; Picture is
     * "" when it has none, as AddTalk gets it.
     */
    private JsonObject content(Talk talk) {
        User poster = mUsers.get(talk.userId);
        JsonObject item = new JsonObject();
        item.addProperty("GroupID", talk.groupId);
        item.addProperty("TaskID", talk.id);
        item.addProperty("Content", talk.content);
        item.addProperty("Picture", talk.picture);
        item.addProperty("CreateID", poster.id);
        item.addProperty("CreatePicture", poster.picture);
        item.addProperty("CreateName", poster.name);
        item.addProperty("CreateTime", talk.time);
        JsonArray praises = new JsonArray();
        for (Praise praise : mPraises) {
            if (praise.talkId.equals(talk.id)) {
                User user = mUsers.get(praise.userId);
                JsonObject item2 = new JsonObject();
                item2.addProperty("taskID", talk.id);
                item2.addProperty("praiseID", praise.id);
                item2.addProperty("createPraiseID", user.id);
                item2.addProperty("createPraiseName", user.name);
                item2.addProperty("replyCreatePicture", user.picture);
                praises.add(item2);
            }
        }
        if (praises.size() > 0) {
            item.add("Praise", praises);
        }
        JsonArray replies = new JsonArray();
        for (Reply reply : mReplies) {
            if (reply.talkId.equals(talk.id)) {
                User user = mUsers.get(reply.userId);
                JsonObject item2 = new JsonObject();
                item2.addProperty("replyID", reply.id);
                item2.addProperty("taskID", talk.id);
                item2.addProperty("replyCreateID", user.id);
                item2.addProperty("replyContent", reply.content);
                item2.addProperty("replyCreatePicture", user.picture);
                item2.addProperty("replyCreateName", user.name);
                item2.addProperty("replyCreateTime", reply.time);
                replies.add(item2);
            }
        }
        if (replies.size() > 0) {
            item.add("Replay", replies);
        }
        return item;
    }

    private User user(String account) {
        for (User user : mUsers.values()) {
            if (user.account.equals(account)) {
                return user;
            }
        }
        return null;
    }

    private Group groupNamed(String name) {
        for (Group group : mGroups.values()) {
            if (group.name.equals(name)) {
                return group;
            }
        }
        return null;
    }

    private List<Group> createdGroups(String userId) {
        List<Group> created = new ArrayList<Group>();
        for (Group group : mGroups.values()) {
            if (userId.equals(group.manager)) {
                created.add(group);
            }
        }
        return created;
    }

    private Talk talk(String talkId) {
        for (Talk talk : mTalks) {
            if (talk.id.equals(talkId)) {
                return talk;
            }
        }
        return null;
    }

    /** The talks of a group and/or a user (null matches any), newest first. */
    private List<Talk> talks(String groupId, String userId) {
        List<Talk> found = new ArrayList<Talk>();
        for (int i = mTalks.size() - 1; i >= 0; i--) {
            Talk talk = mTalks.get(i);
            if ((groupId == null || talk.groupId.equals(groupId)) && (userId == null || talk.userId.equals(userId))) {
                found.add(talk);
            }
        }
        return found;
    }

    private Follow follow(String userId, String groupId) {
        List<Follow> found = follows(userId, groupId);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The follows of a user and/or a group (null matches any). */
    private List<Follow> follows(String userId, String groupId) {
        List<Follow> found = new ArrayList<Follow>();
        for (Follow follow : mFollows) {
            if ((userId == null || follow.userId.equals(userId)) && (groupId == null || follow.groupId.equals(groupId))) {
                found.add(follow);
            }
        }
        return found;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int number(String text, int fallback) {
        try {
            int number = Integer.parseInt(text.trim());
            return number > 0 ? number : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Reads a url-encoded form, or a multipart one whose docfile part is the uploaded file; null
     * for a multipart body with a part that names no field.
     */
    private static Form readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        byte[] body = bytes.toByteArray();
        Form form = new Form();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            byte[] delimiter = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim())
                    .getBytes(StandardCharsets.ISO_8859_1);
            byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int from = start + delimiter.length;
                int end = indexOf(body, delimiter, from);
                int headers = indexOf(body, headerEnd, from);
                // Each part names its field in a Content-Disposition header (RFC 7578): a body
                // with a part that has none is malformed, and is refused.
                if (end >= 0 && (headers < 0 || headers > end)) {
                    return null;
                } else if (end >= 0) {
                    String header = new String(body, from, headers - from, StandardCharsets.UTF_8);
                    int dataStart = headers + headerEnd.length;
                    byte[] data = new byte[Math.max(0, end - 2 - dataStart)];
                    System.arraycopy(body, dataStart, data, 0, data.length);
                    Matcher name = NAME.matcher(header);
                    Matcher fileName = FILE_NAME.matcher(header);
                    Matcher type = CONTENT_TYPE.matcher(header);
                    if (name.find() && "docfile".equals(name.group(1))) {
                        form.file = new Picture();
                        form.file.type = type.find() ? type.group(1).trim() : "application/octet-stream";
                        form.file.data = data;
                        form.fileName = fileName.find() ? fileName.group(1) : "";
                    } else if (name.find(0)) {
                        form.fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                    } else {
                        return null;
                    }
                }
                start = end;
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    form.fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    /** Writes answer as JSON, or a 404 when it is null; NewsServer answers through it too. */
    static void send(HttpExchange exchange, JsonObject answer) throws IOException {
        send(exchange, answer == null ? 404 : 200, "application/json; charset=utf-8",
                (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        System.out.println(start(port).getBaseUrl());
    }
}
