// Stand-in for the app's API server (and for the mail service: it prints links instead of sending
// mail), for local runs and tests. This file holds the in-memory state and the endpoints.
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;

import java.io.*;
import java.math.BigDecimal;
import java.nio.file.*;
import java.security.*;
import java.text.Normalizer;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;

import stubserver.ApiStubServer.Part;
import stubserver.ApiStubServer.Reply;
import stubserver.ApiStubServer.Request;

/** Seed data plus candidates, tokens, CVs and applications; every entry point holds the lock. */
final class StubStore {
    private static final String LOADED = "Lấy dữ liệu thành công";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final SecureRandom RANDOM = new SecureRandom();
    private final JsonObject seed;
    private final Map<String, Candidate> candidates = new LinkedHashMap<>(); // by lower-cased e-mail
    private final Map<String, Candidate> verifyTokens = new HashMap<>();
    private final Map<String, Candidate> sessions = new HashMap<>();
    private final Map<String, String> lastLinks = new HashMap<>();
    private final Map<Integer, Cv> cvs = new LinkedHashMap<>(); // ascending id = oldest first
    private final List<Application> applications = new ArrayList<>();
    private int nextCvId = 1;

    private static final class Candidate {
        int id, status;
        String name, email, salt = randomHex(16), hash, verifyToken;
    }

    private static final class Cv {
        int id, candidateId, primary;
        String title, filePath, fileType, createdAt;
        byte[] bytes;
    }

    private static final class Application {
        int id, jobId, cvId;
        Candidate candidate;
        String introduction, status = "pending", createdAt;
    }

    StubStore(String seedPath) {
        try {
            seed = ApiStubServer.GSON.fromJson(Files.readString(Paths.get(seedPath), UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read seed " + seedPath, e);
        }
    }

    synchronized String lastVerificationLink(String email) {
        return email == null ? null : lastLinks.get(key(email));
    }

    synchronized Reply route(Request r) {
        String p = r.path();
        Map<String, String> q = r.query();
        return switch (p) {
            case "categories.php" -> ok(LOADED, seed("categories"));
            case "news.php" -> ok(LOADED, seed("news"));
            case "language-training.php" -> ok(LOADED, seed("language_training"));
            case "study-abroad.php" -> q.containsKey("id")
                    ? byId("study_abroad", q.get("id"), "Không tìm thấy chương trình du học")
                    : ok(LOADED, seed("study_abroad"));
            case "jobs.php" -> jobs(q);
            case "register.php" -> register(r.json());
            case "resend-verification.php" -> resend(r.json());
            case "check-verification.php" -> checkVerification(r.json());
            case "verify-email.php" -> verifyEmail(r.json());
            case "login.php" -> login(r.json());
            case "forgot-password.php" -> forgotPassword(r.json());
            case "upload_cv.php" -> uploadCv(r.multipart());
            case "get_cvs.php" -> getCvs(q);
            case "delete_cv.php" -> deleteCv(r.form());
            case "set_primary_cv.php" -> setPrimaryCv(r.form());
            case "application.php" -> apply(r);
            case "get_applications.php" -> getApplications(q);
            default -> p.startsWith("storage/") ? storage(p.substring(8))
                    : p.startsWith("language-training/") ? byId("language_training", p.substring(18), "Không tìm thấy khóa đào tạo")
                    : Reply.json(404, result(false, "Không tìm thấy đường dẫn: /" + p));
        };
    }

    private Reply jobs(Map<String, String> q) {
        if (q.containsKey("id")) return byId("jobs", q.get("id"), "Không tìm thấy việc làm");
        JsonArray out = new JsonArray();
        if ("true".equalsIgnoreCase(q.get("grouped"))) {
            Map<String, Map<String, JsonArray>> genres = new LinkedHashMap<>();
            for (JsonElement e : seed("jobs")) {
                JsonObject job = e.getAsJsonObject();
                genres.computeIfAbsent(str(job, "genre"), g -> new LinkedHashMap<>())
                        .computeIfAbsent(str(job, "country"), c -> new JsonArray()).add(jobJson(job));
            }
            genres.forEach((genre, countries) -> {
                JsonArray cs = new JsonArray();
                countries.forEach((country, jobs) -> cs.add(obj("country_name", country, "jobs", jobs)));
                out.add(obj("genre_name", genre, "countries", cs));
            });
            return ok(LOADED, out);
        }
        String kw = q.containsKey("search") ? norm(q.get("search").trim()) : null;
        Integer category = toInt(q.get("category_id"));
        for (JsonElement e : seed("jobs")) {
            JsonObject job = e.getAsJsonObject();
            if (q.containsKey("category_id") && (category == null || !category.equals(toInt(str(job, "category_id"))))) continue;
            if (kw != null && !(norm(str(job, "title")).contains(kw) || norm(str(employer(job), "name")).contains(kw)
                    || norm(str(job, "description")).contains(kw))) continue;
            out.add(jobJson(job));
        }
        if (kw != null && out.size() == 0) return fail("Không tìm thấy việc làm nào");
        return ok(LOADED, out);
    }

    private JsonObject jobJson(JsonObject job) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "title", "description", "city", "salary", "views", "is_hot", "closing_date"}) {
            o.add(k, job.get(k));
        }
        JsonObject emp = employer(job);
        o.add("employer", obj("name", emp.get("name"), "avatar", emp.get("avatar")));
        return o;
    }

    private JsonObject employer(JsonObject job) {
        JsonObject emp = find(seed("employers"), str(job, "employer_id"));
        return emp == null ? new JsonObject() : emp;
    }

    private Reply byId(String seedKey, String id, String notFound) {
        JsonObject item = find(seed(seedKey), id);
        if (item == null) return fail(notFound);
        JsonArray out = new JsonArray();
        out.add(seedKey.equals("jobs") ? jobJson(item) : item);
        return ok(LOADED, out);
    }

    private Reply register(JsonObject b) {
        String name = str(b, "name").trim();
        String email = str(b, "email").trim();
        String password = str(b, "password");
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) return fail("Vui lòng nhập đầy đủ thông tin");
        if (candidates.containsKey(key(email))) return fail("Email đã được sử dụng");
        Candidate c = new Candidate();
        c.id = candidates.size() + 1;
        c.name = name;
        c.email = email;
        c.hash = hash(c.salt, password);
        candidates.put(key(email), c);
        mailVerification(c);
        return ok("Đăng ký thành công. Vui lòng kiểm tra email để xác thực tài khoản.", null);
    }

    private void mailVerification(Candidate c) {
        verifyTokens.remove(c.verifyToken);
        c.verifyToken = randomHex(24);
        verifyTokens.put(c.verifyToken, c);
        String link = "vieclamtainamchau://verify-email?token=" + c.verifyToken;
        lastLinks.put(key(c.email), link);
        System.out.println("[mail] Xác thực email cho " + c.email + ": " + link);
    }

    private Reply resend(JsonObject b) {
        Candidate c = byEmail(b);
        if (c == null) return fail("Email không tồn tại");
        if (c.status == 1) return fail("Tài khoản đã được xác thực");
        mailVerification(c);
        return ok("Đã gửi lại email xác thực tới " + c.email, null);
    }

    private Reply checkVerification(JsonObject b) {
        Candidate c = byEmail(b);
        if (c == null) return fail("Email không tồn tại");
        return c.status == 1 ? ok("Tài khoản đã được xác thực", null) : fail("Tài khoản chưa được xác thực");
    }

    private Reply verifyEmail(JsonObject b) {
        Candidate c = verifyTokens.remove(str(b, "token").trim());
        if (c == null) return fail("Liên kết xác thực không hợp lệ hoặc đã hết hạn");
        c.status = 1;
        c.verifyToken = null;
        return ok("Xác thực email thành công", null);
    }

    private Reply login(JsonObject b) {
        Candidate c = byEmail(b);
        if (c == null || !c.hash.equals(hash(c.salt, str(b, "password")))) return fail("Email hoặc mật khẩu không đúng");
        String token = randomHex(32);
        sessions.put(token, c);
        JsonObject o = result(true, "Đăng nhập thành công");
        o.addProperty("token", token);
        o.add("candidate", obj("id", c.id, "name", c.name, "email", c.email, "phone", "", "avatar_candidate", null,
                "status", c.status, "position", null, "address", null, "skill", null, "level", null,
                "years_of_experience", 0, "is_public", 0, "cv_public", 0, "google2fa_enabled", 0));
        return Reply.json(200, o);
    }

    private Reply forgotPassword(JsonObject b) {
        Candidate c = byEmail(b);
        if (c == null) return fail("Email không tồn tại trong hệ thống");
        System.out.println("[mail] Đặt lại mật khẩu cho " + c.email);
        return ok("Hướng dẫn đặt lại mật khẩu đã được gửi tới " + c.email, null);
    }

    private Reply uploadCv(Map<String, Part> parts) {
        Part file = parts.get("file");
        if (file == null || file.filename() == null || file.filename().isBlank()) return fail("Vui lòng chọn file CV");
        Integer ownerId = toInt(parts.containsKey("candidate_id") ? parts.get("candidate_id").text() : null);
        Candidate owner = candidates.values().stream().filter(c -> ownerId != null && c.id == ownerId).findFirst().orElse(null);
        if (owner == null) return fail("Không tìm thấy ứng viên");
        String filename = file.filename().replaceAll(".*[/\\\\]", "");
        String title = parts.containsKey("title") ? parts.get("title").text() : "";
        int dot = filename.lastIndexOf('.');
        Cv cv = new Cv();
        cv.id = nextCvId++;
        cv.candidateId = owner.id;
        cv.title = title.isEmpty() ? filename : title;
        cv.fileType = dot < 0 ? "" : filename.substring(dot + 1).toLowerCase(Locale.ROOT);
        cv.filePath = "cvs/" + owner.id + "/" + cv.id + "_" + filename;
        cv.createdAt = LocalDateTime.now().format(TIME);
        cv.bytes = file.data();
        cv.primary = cvsOf(owner.id).isEmpty() ? 1 : 0;
        cvs.put(cv.id, cv);
        return ok("Tải CV lên thành công", cvJson(cv));
    }

    private Reply getCvs(Map<String, String> q) {
        JsonArray out = new JsonArray();
        for (Cv cv : cvsOf(toInt(q.get("candidate_id")))) out.add(cvJson(cv));
        return ok(LOADED, out);
    }

    private Reply deleteCv(Map<String, String> form) {
        Integer id = toInt(form.get("cv_id"));
        Cv cv = id == null ? null : cvs.remove(id);
        if (cv == null) return fail("Không tìm thấy CV");
        List<Cv> rest = cvsOf(cv.candidateId);
        if (cv.primary == 1 && !rest.isEmpty()) rest.get(0).primary = 1;
        return ok("Xóa CV thành công", null);
    }

    private Reply setPrimaryCv(Map<String, String> form) {
        Integer candidateId = toInt(form.get("candidate_id"));
        Integer cvId = toInt(form.get("cv_id"));
        Cv cv = cvId == null ? null : cvs.get(cvId);
        if (cv == null || !Integer.valueOf(cv.candidateId).equals(candidateId)) return fail("Không tìm thấy CV");
        for (Cv other : cvsOf(cv.candidateId)) other.primary = other == cv ? 1 : 0;
        return ok("Đã đặt CV chính", null);
    }

    private Reply storage(String path) {
        return cvs.values().stream().filter(cv -> cv.filePath.equals(path)).findFirst()
                .map(cv -> new Reply(200, cv.fileType.equals("pdf") ? "application/pdf" : "application/octet-stream", cv.bytes))
                .orElse(Reply.json(404, result(false, "Không tìm thấy file")));
    }

    private List<Cv> cvsOf(Integer candidateId) {
        return cvs.values().stream().filter(cv -> candidateId != null && cv.candidateId == candidateId).toList();
    }

    private static JsonObject cvJson(Cv cv) {
        return obj("id", cv.id, "candidate_id", cv.candidateId, "title", cv.title, "file_path", cv.filePath,
                "file_type", cv.fileType, "file_size", (long) cv.bytes.length, "is_primary", cv.primary,
                "created_at", cv.createdAt);
    }

    private Reply apply(Request r) {
        String auth = r.authorization() == null ? "" : r.authorization().trim();
        Candidate c = auth.startsWith("Bearer ") ? sessions.get(auth.substring(7).trim()) : null;
        if (c == null) return Reply.json(401, result(false, "Phiên đăng nhập không hợp lệ"));
        JsonObject b = r.json();
        Integer jobId = toInt(str(b, "job_posting_id"));
        if (find(seed("jobs"), str(b, "job_posting_id")) == null) return fail("Không tìm thấy công việc");
        Integer cvId = toInt(str(b, "cv_id"));
        Cv cv = cvId == null ? null : cvs.get(cvId);
        if (cv == null || cv.candidateId != c.id) return fail("CV không hợp lệ");
        for (Application a : applications) {
            if (a.candidate == c && a.jobId == jobId) return fail("Bạn đã ứng tuyển công việc này rồi");
        }
        Application a = new Application();
        a.id = applications.size() + 1;
        a.candidate = c;
        a.jobId = jobId;
        a.cvId = cv.id;
        a.introduction = b.get("introduction") instanceof JsonPrimitive ? str(b, "introduction") : null;
        a.createdAt = LocalDateTime.now().format(TIME);
        applications.add(a);
        return ok("Nộp đơn ứng tuyển thành công", applicationJson(a));
    }

    private Reply getApplications(Map<String, String> q) {
        Integer id = toInt(q.get("candidate_id"));
        JsonArray out = new JsonArray();
        for (Application a : applications) if (id != null && a.candidate.id == id) out.add(applicationJson(a));
        return ok(LOADED, out);
    }

    private JsonObject applicationJson(Application a) {
        JsonObject job = find(seed("jobs"), String.valueOf(a.jobId));
        Cv cv = cvs.get(a.cvId);
        return obj("id", a.id, "candidate_id", a.candidate.id, "candidate_name", a.candidate.name,
                "job_posting_id", a.jobId, "job_title", job == null ? null : str(job, "title"), "cv_id", a.cvId,
                "cv_title", cv == null ? null : cv.title, "cv_path", cv == null ? null : cv.filePath,
                "introduction", a.introduction, "status", a.status, "created_at", a.createdAt);
    }

    /** A JSON object from key, value pairs (String, Number, Boolean, JsonElement or null values). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonObject result(boolean success, String message) {
        return obj("success", success, "message", message);
    }

    /** success true with message, plus "data" unless data is null. */
    private static Reply ok(String message, JsonElement data) {
        JsonObject o = result(true, message);
        if (data != null) o.add("data", data);
        return Reply.json(200, o);
    }

    private static Reply fail(String message) {
        return Reply.json(200, result(false, message));
    }

    private JsonArray seed(String key) {
        return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
    }

    /** The element of arr whose "id" equals id (compared as integers), or null. */
    private static JsonObject find(JsonArray arr, String id) {
        Integer wanted = toInt(id);
        for (JsonElement e : arr) {
            if (wanted != null && wanted.equals(toInt(str(e.getAsJsonObject(), "id")))) return e.getAsJsonObject();
        }
        return null;
    }

    private Candidate byEmail(JsonObject body) {
        return candidates.get(key(str(body, "email")));
    }

    /** A JSON member as a string ("" when missing or not a primitive). */
    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e instanceof JsonPrimitive ? e.getAsString() : "";
    }

    private static Integer toInt(String s) {
        try {
            return s == null ? null : new BigDecimal(s.trim()).intValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static String norm(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFC).toLowerCase(Locale.ROOT);
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt.getBytes(UTF_8));
            return HexFormat.of().formatHex(md.digest(password.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
