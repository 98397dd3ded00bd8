// In-memory state of the stand-in backend server, seeded from stubs/server/data.json.
package stubserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Everything the server knows. Lists are public so tests can read (and prepare) the state. */
public class Data {

    public int seq = 100;
    public Map<String, String> texts = new LinkedHashMap<String, String>();
    public List<County> counties = new ArrayList<County>();
    public List<City> cities = new ArrayList<City>();
    public List<Category> categories = new ArrayList<Category>();
    public List<Project> projects = new ArrayList<Project>();
    public List<Action> actions = new ArrayList<Action>();
    public List<News> news = new ArrayList<News>();
    public List<Partner> partners = new ArrayList<Partner>();
    public List<Badge> badges = new ArrayList<Badge>();
    public List<User> users = new ArrayList<User>();
    public List<Point> points = new ArrayList<Point>();
    /** Contact messages, diploma requests: one map per record. */
    public List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
    public List<Map<String, String>> diplomas = new ArrayList<Map<String, String>>();
    /** Every SMS and mail "sent", e.g. "SMS to 0722000002: 4321". */
    public List<String> outbox = new ArrayList<String>();
    /** Uploaded and generated files by name (avatar_1, cv_1.html, photo_1_101...). */
    public transient Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

    public static class County { public String ID, Name; }
    public static class City { public String JudetID, ID, Name; }
    public static class Category { public String ID, Name, Status = "1"; }

    public static class Form { public String id, type, label, description = "", options = "", required = "0"; }

    public static class Project {
        public String id, categoryId, name, description = "", info = "", volunteerDescription = "",
                volunteerResponsability = "", logo = "", image = "", pointsNo = "0", diploma = "0",
                createdDate = "", type = "1", hasAppointment = "0", hasVolunteerRequests = "0",
                isContinuous = "0", status = "1", onsite = "1", photo = "0", qr = "", referralPoints = "5",
                contract = "", donationInfo = "";
        public List<String> counties = new ArrayList<String>();
        public List<String> sections = new ArrayList<String>();
        public List<Map<String, String>> centres = new ArrayList<Map<String, String>>();
        public List<Form> forms = new ArrayList<Form>();
        public List<Map<String, String>> donations = new ArrayList<Map<String, String>>();
    }

    public static class Action {
        public String id, projectId, partnerId = "0", name, description = "", date = "", type = "0",
                judetId = "0", locationId = "0", qr = "", points = "0", number = "0", facebook = "",
                longitude = "", latitude = "", status = "1";
    }

    public static class News {
        public String id, projectId = "0", title, subTitle = "", excerpt = "", content = "", author = "",
                mainImage = "", createdDate = "", status = "1";
    }

    public static class Partner {
        public String id, name, description = "", phone = "", email = "", address = "", web = "",
                contactPerson = "", logo = "", typeName = "", judetId = "0", locationId = "0", status = "1";
        public List<String> projects = new ArrayList<String>();
    }

    /** A badge is earned when the user's points (all, or of projectId) reach pointsNo. */
    public static class Badge { public String id, name, description = "", notes = "", pointsNo = "0", projectId = "0", icon = ""; }

    public static class Point {
        public String id, userId, points, action, iDAction = "0", comments = "", date, projectId = "0";
        /** project | action | referral: what the row was awarded for. */
        public String kind = "";
    }

    public static class User {
        public String id, email, pass = "", name = "", phone = "", judetId = "0", locationId = "0",
                address = "", birth = "", regDate = "", status = "AwaitingSms", avatar = "",
                newsletter = "0", notify = "1", qrcode = "", smsCode = "";
        public List<String> projects = new ArrayList<String>();
        public List<String> actions = new ArrayList<String>();
        /** Form answers: form id -> value. */
        public Map<String, String> answers = new LinkedHashMap<String, String>();
        /** Referral codes issued to this user: project id -> code. */
        public Map<String, String> referrals = new LinkedHashMap<String, String>();
        /** Appointments: id, project, date, time, note, centru. */
        public List<Map<String, String>> appointments = new ArrayList<Map<String, String>>();
        /** Certificate photos sent: id, project, file, date. */
        public List<Map<String, String>> photos = new ArrayList<Map<String, String>>();
        /** Notification ids already handed out by notify/{u}. */
        public List<String> delivered = new ArrayList<String>();
    }

    public String next() { return String.valueOf(++seq); }

    /** Reads the seed: system property stubserver.data, else stubs/server/data.json found from user.dir upwards. */
    public static Data load() {
        File f = seedFile();
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            Data d = new Gson().fromJson(r, Data.class); // lenient: the leading // comment line is allowed
            d.files = new LinkedHashMap<String, byte[]>();
            return d;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read seed " + f + ": " + e, e);
        }
    }

    static File seedFile() {
        String p = System.getProperty("stubserver.data");
        if (p != null) return new File(p);
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server/data.json");
            if (f.isFile()) return f;
            f = new File(dir, "data.json");
            if (f.isFile() && dir.getName().equals("server")) return f;
        }
        return new File("stubs/server/data.json");
    }
}
