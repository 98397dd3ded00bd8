// Endpoint logic of the stand-in backend server: every /api/<name>/<segments> answer computed from Data.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubserver.Data.Action;
import stubserver.Data.Badge;
import stubserver.Data.Form;
import stubserver.Data.News;
import stubserver.Data.Partner;
import stubserver.Data.Point;
import stubserver.Data.Project;
import stubserver.Data.User;

/** GETs return the rows of a JSON array (null = no such endpoint); POSTs return the plain reply. */
class Api {

    // Keys of the app's Gson models; every row carries all of them ("" when empty).
    static final String LOGIN = "id,userName,password,email,name,phone,avatar,judetId,badges,locationId,address,smsCode,activationCode,regDate,userType,status,points,qr,qrcode,success,notify,newsletter";
    static final String DASH = "ID,Name,Description,Subtitle,Author,Category,CreatedDate,Logo,Image,Type,hasappointment,hasrequest,projecttype,iscontinue,project_implicat,action_implicat";
    static final String NEWS = "id,projectId,title,subTitle,excerpt,content,author,mainImage,createdDate,status,project";
    static final String PROJ = "id,categoryId,name,description,logo,volunteerDescription,volunteerResponsability,pointsNo,diploma,createdDate,type,hasAppointment,hasVolunteerRequests,status,image,category,isContinuous,project_implicat";
    static final String SPROJ = "ID,Name,Logo,Image,CreatedDate,Category,Description,Subtitle,Author,Type,contract,contract_info,project_implicat,action_implicat,hasVolunteerRequests,hasAppointment";
    static final String ACT = "id,editionId,judetId,locationId,userId,longitude,latitude,name,description,number,facebook,date,type,status,partnerId,privata,projectId,image,project,county,city,partner,edition,implicat,year";
    static final String PARTNER = "id,userId,editionId,judetId,locationId,name,phone,email,address,web,contactPerson,logo,status,typeName,county,city,edition";
    static final String SPARTNER = "id,name,description,logo,category,county,web,address,phone,type,project_implicat,image";
    static final String POINTS = "id,email,userId,points,action,iDAction,comments,date,projectId";
    static final String BADGE = "id,userId,badgeId,regDate,notes,name,description,pointsNo,status,projectId,badgeIcon";
    static final String NOTIFY = "id,userId,judetId,projectId,actionId,requestId,name,description,status,project,action,projectImage,actionImage,hasappointment,hasrequest,projecttype,iscontinue,project_implicat,action_implicat";
    static final String SCAN = "id,title,message,points";
    static final String FORM = "id,type,label,description,options,required";

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    final Data d;
    final Random random = new Random();

    Api(Data d) { this.d = d; }

    // ---------------------------------------------------------------- GET

    List<Map<String, String>> get(String name, String[] s) {
        User u;
        Project p;
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        switch (name) {
            case "user_email": u = userByEmail(seg(s, 0)); if (u != null) out.add(login(u, "1")); return out;
            case "user": u = user(seg(s, 0)); if (u != null) out.add(login(u, "1")); return out;
            case "terms": case "privacy": case "donez": out.add(row("Name", "Name", text(name))); return out;
            case "counties":
                for (Data.County c : d.counties) out.add(row("ID,Name", "ID", c.ID, "Name", c.Name));
                return out;
            case "cities":
                for (Data.City c : d.cities) if (c.JudetID.equals(seg(s, 0))) out.add(row("JudetID,ID,Name", "JudetID", c.JudetID, "ID", c.ID, "Name", c.Name));
                return out;
            case "projects_category":
                for (Data.Category c : d.categories) out.add(row("ID,Name,Status", "ID", c.ID, "Name", c.Name, "Status", c.Status));
                return out;
            case "project_forms_all":
                u = user(seg(s, 0));
                if (u != null) for (Form f : userForms(u)) { Map<String, String> r = form(f); r.put("value", str(u.answers.get(f.id))); out.add(r); }
                return out;
            case "project_forms":
                p = project(seg(s, 1));
                if (p != null) for (Form f : p.forms) out.add(form(f));
                return out;
            case "dashboard": return dashboard(user(seg(s, 0)));
            case "news":
                for (News n : newest(d.news)) out.add(news(n));
                return out;
            case "single_news":
                for (News n : d.news) if (n.id.equals(seg(s, 0))) out.add(news(n));
                return out;
            case "news_project":
                for (News n : newest(d.news)) if (n.projectId.equals(seg(s, 0))) out.add(news(n));
                return out;
            case "projects": {
                u = user(seg(s, 0));
                String cat = seg(s, 1), county = seg(s, 2);
                for (Project x : d.projects)
                    if ((!isCategory(cat) || x.categoryId.equals(cat)) && (!isCounty(county) || x.counties.contains(county)))
                        out.add(project(x, u));
                return out;
            }
            case "myprojects":
                u = user(seg(s, 0));
                for (Project x : d.projects) if (joined(u, x)) out.add(project(x, u));
                return out;
            case "single_project": return singleProject(project(seg(s, 0)), user(seg(s, 1)));
            case "referral_code": {
                u = user(seg(s, 0));
                p = project(seg(s, 1));
                if (!joined(u, p)) return out; // the app asks only for joined projects; [] shows no_info
                String code = u.referrals.get(p.id);
                if (code == null) {
                    code = "QV" + u.id + "P" + p.id + (100 + random.nextInt(900));
                    u.referrals.put(p.id, code);
                }
                out.add(row("ID,Code", "ID", p.id, "Code", code));
                return out;
            }
            case "actions":
                u = user(seg(s, 0));
                for (Action a : byDate(d.actions)) out.add(action(a, u));
                return out;
            case "actions_project":
                u = user(seg(s, 1));
                for (Action a : byDate(d.actions)) if (a.projectId.equals(seg(s, 0))) out.add(action(a, u));
                return out;
            case "single_action": {
                Action a = action(seg(s, 0));
                u = user(seg(s, 1));
                if (a == null) return out;
                Map<String, String> r = action(a, u);
                r.remove("implicat");
                p = project(a.projectId);
                r.put("contract", p == null ? "" : p.contract);
                r.put("project_implicat", flag(joined(u, p)));
                r.put("actiune_implicat", flag(inAction(u, a)));
                int got = 0;
                for (Point x : d.points) if (u != null && x.userId.equals(u.id) && x.kind.equals("action") && x.iDAction.equals(a.id)) got += num(x.points);
                r.put("have_points", String.valueOf(got));
                out.add(r);
                return out;
            }
            case "scan_project": out.add(scanProject(user(seg(s, 1)), project(seg(s, 0)), seg(s, 2))); return out;
            case "scan_action": out.add(scanAction(user(seg(s, 1)), action(seg(s, 0)), seg(s, 2))); return out;
            case "scan_project_nop": out.add(scanAny(user(seg(s, 0)), seg(s, 1))); return out;
            case "partners": {
                u = user(seg(s, 0));
                String cat = seg(s, 1), county = seg(s, 2);
                for (Partner x : d.partners) {
                    boolean inCat = !isCategory(cat);
                    for (String pid : x.projects) if (project(pid) != null && project(pid).categoryId.equals(cat)) inCat = true;
                    if (inCat && (!isCounty(county) || x.judetId.equals(county))) out.add(partner(x));
                }
                return out;
            }
            case "single_partner": return singlePartner(partner(seg(s, 0)), user(seg(s, 1)));
            case "donez_list":
                p = project(seg(s, 1));
                if (p != null) for (Map<String, String> m : p.donations)
                    out.add(row("id,name,logo,type", "id", m.get("id"), "name", m.get("name"), "logo", img(m.get("logo")), "type", m.get("type")));
                return out;
            case "donez_new":
                p = project(seg(s, 0));
                if (p != null && !p.donationInfo.isEmpty()) out.add(row("Name", "Name", p.donationInfo));
                return out;
            case "points": {
                u = user(seg(s, 0));
                List<Point> list = pointsOf(u);
                Collections.reverse(list);
                for (Point x : list)
                    out.add(row(POINTS, "id", x.id, "email", u.email, "userId", u.id, "points", x.points, "action", x.action,
                            "iDAction", x.iDAction, "comments", x.comments, "date", x.date, "projectId", x.projectId));
                return out;
            }
            case "badge":
                u = user(seg(s, 0));
                for (Object[] e : earned(u)) {
                    Badge b = (Badge) e[0];
                    out.add(row(BADGE, "id", b.id, "userId", u.id, "badgeId", b.id, "regDate", (String) e[1], "notes", b.notes,
                            "name", b.name, "description", b.description, "pointsNo", b.pointsNo, "status", "1",
                            "projectId", b.projectId, "badgeIcon", img(b.icon)));
                }
                return out;
            case "notify": return notify(user(seg(s, 0)));
            default: return null;
        }
    }

    // ---------------------------------------------------------------- POST

    String post(String name, String[] s, Map<String, String> p, Map<String, byte[]> files) {
        String uid = seg(s, 0).isEmpty() ? str(p.get("user")) : seg(s, 0);
        switch (name) {
            case "login": return login(p);
            case "register": return register(p);
            case "verifysms": return verifySms(p);
            case "reset": return reset(p);
            case "saveaccount": return saveAccount(user(uid), p, null);
            case "saveaccountph": {
                byte[] f = files.get("file");
                return f == null || f.length == 0 ? "Nu ai ales poza" : saveAccount(user(uid), p, f);
            }
            case "cv": return cv(user(uid));
            case "save_all_forms": return saveForms(user(uid), str(p.get("result")));
            case "contact": return contact(p);
            case "project_implic": return join(user(uid), project(p.get("project")), str(p.get("referral")), null, null);
            case "project_implic_av": return join(user(uid), project(p.get("project")), str(p.get("referral")), str(p.get("result")), null);
            case "project_implic_qr": return join(user(uid), project(p.get("project")), "", null, str(p.get("reader")));
            case "project_implic_avqr": return join(user(uid), project(p.get("project")), "", str(p.get("result")), str(p.get("reader")));
            case "project_dezimplic": return leave(user(uid), project(p.get("project")));
            case "project_programare": return appointment(user(uid), project(p.get("project")), p);
            case "savephotoph": return photo(user(uid), files.get("file"));
            case "action_implic": return joinAction(user(uid), action(p.get("action")));
            case "action_dezimplic": {
                User u = user(uid);
                Action a = action(p.get("action"));
                String err = check(u);
                if (err != null) return err;
                if (a == null) return "Actiunea nu exista";
                if (!inAction(u, a)) return "Nu esti implicat in aceasta actiune";
                u.actions.remove(a.id);
                return "1";
            }
            default: return null;
        }
    }

    /** POST /diploma?uid=&pid=&aid= with params id, action: records the request and "mails" it. */
    String diploma(Map<String, String> p) {
        User u = user(p.containsKey("uid") ? p.get("uid") : p.get("id"));
        String aid = p.containsKey("aid") ? p.get("aid") : str(p.get("action"));
        if (u == null) return "Utilizatorul nu exista";
        String what = null;
        for (Point x : pointsOf(u)) if (x.iDAction.equals(aid) && (str(p.get("pid")).isEmpty() || x.projectId.equals(p.get("pid")))) what = x.action;
        if (what == null) return "Nu ai puncte pentru aceasta actiune";
        Map<String, String> r = new LinkedHashMap<String, String>();
        r.put("user", u.id); r.put("project", str(p.get("pid"))); r.put("action", aid); r.put("date", now());
        d.diplomas.add(r);
        send("Mail to " + u.email + ": diploma pentru " + what);
        return "1";
    }

    // ---------------------------------------------------------------- account

    String login(Map<String, String> p) {
        User u = userByEmail(p.get("user"));
        String pass = str(p.get("pass"));
        String success;
        if (u == null) return "[]";
        if (u.status.equals("AwaitingSms")) {
            if (!u.pass.equals(pass)) return "[]";
            success = "1";
        } else if (u.pass.isEmpty()) success = "0"; // legacy volunteer: must use "ai uitat parola"
        else success = u.pass.equals(pass) ? "1" : "-1";
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        // only a successful login of an active account gets the record; otherwise status/success/email
        out.add(u.status.equals("Active") && success.equals("1") ? login(u, success)
                : row(LOGIN, "email", u.email, "status", u.status, "success", success));
        return GSON.toJson(out);
    }

    String register(Map<String, String> p) {
        String email = str(p.get("email")).trim(), county = str(p.get("county")), city = str(p.get("city"));
        for (String k : new String[]{"name", "phone", "email", "pass", "county", "city", "data"})
            if (str(p.get(k)).trim().isEmpty()) return "Nu ai completat toate campurile obligatorii";
        if (!validEmail(email)) return "Adresa de email este gresita";
        if (str(p.get("pass")).length() < 6) return "Parola trebuie sa fie de minim 6 caractere";
        if (userByEmail(email) != null) return "Exista deja un cont cu aceasta adresa de email";
        if (countyName(county).isEmpty()) return "Judetul ales nu exista";
        boolean cityOk = false;
        for (Data.City c : d.cities) if (c.ID.equals(city) && c.JudetID.equals(county)) cityOk = true;
        if (!cityOk) return "Localitatea aleasa nu exista in judetul ales";
        try { if (!LocalDate.parse(p.get("data")).isBefore(LocalDate.now())) return "Data nasterii este gresita"; }
        catch (Exception e) { return "Data nasterii este gresita"; }
        User u = new User();
        u.id = d.next();
        u.email = email;
        u.pass = p.get("pass");
        u.name = p.get("name").trim();
        u.phone = p.get("phone").trim();
        u.judetId = county;
        u.locationId = city;
        u.address = str(p.get("address"));
        u.birth = p.get("data");
        u.regDate = LocalDate.now().toString();
        u.status = "AwaitingSms";
        u.qrcode = "QVU" + u.id;
        u.smsCode = String.valueOf(1000 + random.nextInt(9000));
        d.users.add(u);
        send("SMS to " + u.phone + ": " + u.smsCode);
        return "1";
    }

    String verifySms(Map<String, String> p) {
        User u = userByEmail(p.get("email"));
        if (u == null) return "Contul nu exista";
        if (!u.status.equals("AwaitingSms")) return "Contul este deja activat";
        if (!u.smsCode.equals(str(p.get("smscode")).trim())) return "Codul de activare este gresit";
        u.status = "Active";
        u.smsCode = "";
        return "1";
    }

    String reset(Map<String, String> p) {
        User u = userByEmail(p.get("email"));
        if (u == null) return "Adresa de email nu exista in baza de date";
        u.pass = "qv" + (100000 + random.nextInt(900000));
        send("Mail to " + u.email + ": parola ta noua este " + u.pass);
        return "1";
    }

    String saveAccount(User u, Map<String, String> p, byte[] photo) {
        String err = check(u);
        if (err != null) return err;
        String name = str(p.get("name")).trim(), phone = str(p.get("phone")).trim(), pass = str(p.get("pass"));
        if (name.isEmpty()) return "Nu ai completat numele si prenumele";
        if (phone.isEmpty()) return "Nu ai completat numarul de telefon";
        if (pass.length() > 1 && pass.length() < 6) return "Parola trebuie sa fie de minim 6 caractere";
        u.name = name;
        u.phone = phone;
        if (pass.length() >= 6) u.pass = pass;
        u.newsletter = "1".equals(p.get("newsletter")) ? "1" : "0";
        u.notify = "1".equals(p.get("notify")) ? "1" : "0";
        if (photo != null) {
            d.files.put("avatar_" + u.id, photo);
            u.avatar = img("avatar_" + u.id) + "?v=" + d.next(); // new URL so Glide does not reuse the old picture
        }
        return "1";
    }

    String cv(User u) {
        if (u == null) return "Utilizatorul nu exista";
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>CV voluntar</title></head><body>");
        b.append("<h1>").append(esc(u.name)).append("</h1><p>").append(esc(u.email)).append(" | ").append(esc(u.phone))
                .append("<br>").append(esc(cityName(u.locationId))).append(", ").append(esc(countyName(u.judetId)))
                .append("<br>Data nasterii: ").append(esc(u.birth)).append("</p><h2>Proiecte</h2><ul>");
        for (Project x : d.projects) if (joined(u, x)) b.append("<li>").append(esc(x.name)).append("</li>");
        b.append("</ul><h2>Actiuni</h2><ul>");
        for (Action a : d.actions) if (inAction(u, a)) b.append("<li>").append(esc(a.date)).append(" - ").append(esc(a.name)).append("</li>");
        b.append("</ul><h2>Puncte</h2><ul>");
        for (Point x : pointsOf(u)) b.append("<li>").append(esc(x.date)).append(" - ").append(esc(x.action)).append(": ").append(x.points).append("</li>");
        b.append("</ul><p>Total: ").append(total(u)).append(" puncte</p><h2>Medalii</h2><ul>");
        for (Object[] e : earned(u)) b.append("<li>").append(esc(((Badge) e[0]).name)).append(" (").append(e[1]).append(")</li>");
        b.append("</ul></body></html>");
        String file = "cv_" + u.id + ".html";
        d.files.put(file, b.toString().getBytes(StandardCharsets.UTF_8));
        return Server.BASE + "cv/" + file;
    }

    String saveForms(User u, String result) {
        String err = check(u);
        if (err != null) return err;
        List<Form> forms = userForms(u);
        if (forms.isEmpty()) return "Nu ai date speciale de salvat";
        Map<String, String> vals = new LinkedHashMap<String, String>();
        err = parseResult(result, forms, vals);
        if (err != null) return err;
        for (Form f : forms) { if (vals.containsKey(f.id)) u.answers.put(f.id, vals.get(f.id)); else u.answers.remove(f.id); }
        return "1";
    }

    String contact(Map<String, String> p) {
        for (String k : new String[]{"name", "phone", "email", "message"})
            if (str(p.get(k)).trim().isEmpty()) return "Nu ai completat toate campurile";
        if (!validEmail(p.get("email").trim())) return "Adresa de email este gresita";
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String k : new String[]{"name", "phone", "email", "message"}) m.put(k, p.get(k).trim());
        m.put("date", now());
        d.contacts.add(m);
        send("Mail to contact: " + m.get("name") + " <" + m.get("email") + ">: " + m.get("message"));
        return "1";
    }

    // ---------------------------------------------------------------- projects and actions

    /** Joins u to p. result != null: the form answers (implic_av); reader != null: the scanned QR (implic_qr). */
    String join(User u, Project p, String referral, String result, String reader) {
        String err = check(u);
        if (err != null) return err;
        if (p == null) return "Proiectul nu exista";
        if (joined(u, p)) return "Esti deja implicat in acest proiect";
        Map<String, String> vals = new LinkedHashMap<String, String>();
        if (result != null) {
            err = parseResult(result, p.forms, vals);
            if (err != null) return err;
        } else for (Form f : p.forms)
            if (f.required.equals("1")) return "Pentru acest proiect trebuie sa completezi formularul de inscriere";
        Action scanned = null;
        if (reader != null) {
            for (Action a : d.actions) if (a.projectId.equals(p.id) && !a.qr.isEmpty() && a.qr.equals(reader)) scanned = a;
            if (scanned == null && (p.qr.isEmpty() || !p.qr.equals(reader))) return "Codul QR nu apartine acestui proiect";
        }
        User referrer = null;
        if (!referral.trim().isEmpty()) {
            for (User x : d.users) if (x != u && referral.trim().equalsIgnoreCase(str(x.referrals.get(p.id)))) referrer = x;
            if (referrer == null) return "Codul de referinta nu este valid";
        }
        u.answers.putAll(vals);
        u.projects.add(p.id);
        if (scanned != null && !u.actions.contains(scanned.id)) u.actions.add(scanned.id);
        if (referrer == null) return "1";
        award(referrer, p.referralPoints, "Recomandare: " + p.name, "0", p.id, "referral", "Cod folosit de " + u.name);
        return "2";
    }

    String leave(User u, Project p) {
        String err = check(u);
        if (err != null) return err;
        if (p == null) return "Proiectul nu exista";
        if (!joined(u, p)) return "Nu esti implicat in acest proiect";
        u.projects.remove(p.id);
        for (Action a : d.actions) if (a.projectId.equals(p.id)) u.actions.remove(a.id);
        return "1";
    }

    String appointment(User u, Project p, Map<String, String> m) {
        String err = check(u);
        if (err != null) return err;
        if (p == null) return "Proiectul nu exista";
        if (!joined(u, p)) return "Nu esti implicat in acest proiect";
        if (!p.hasAppointment.equals("1")) return "Acest proiect nu are programari";
        String date = str(m.get("date")), time = str(m.get("time")), centru = str(m.get("centru"));
        try { if (LocalDate.parse(date).isBefore(LocalDate.now())) return "Data programarii nu poate fi in trecut"; }
        catch (Exception e) { return "Data programarii este gresita"; }
        if (!time.matches("([01]\\d|2[0-3]):[0-5]\\d")) return "Ora programarii este gresita";
        if (centru.isEmpty() && p.centres.size() == 1) centru = p.centres.get(0).get("id");
        if (!p.centres.isEmpty()) {
            boolean ok = false;
            for (Map<String, String> c : p.centres) if (c.get("id").equals(centru)) ok = true;
            if (!ok) return "Alege centrul pentru programare";
        }
        for (Map<String, String> a : u.appointments)
            if (a.get("project").equals(p.id) && a.get("date").equals(date) && a.get("time").equals(time))
                return "Ai deja o programare la aceasta data si ora";
        Map<String, String> a = new LinkedHashMap<String, String>();
        a.put("id", d.next()); a.put("project", p.id); a.put("date", date); a.put("time", time);
        a.put("note", str(m.get("note"))); a.put("centru", centru);
        u.appointments.add(a);
        return "1";
    }

    /** The certificate photo: the app sends only the file; it belongs to the user's photo project. */
    String photo(User u, byte[] file) {
        String err = check(u);
        if (err != null) return err;
        if (file == null || file.length == 0) return "Nu ai ales poza";
        Project p = null;
        for (Project x : d.projects) if (x.photo.equals("1") && joined(u, x)) p = x;
        if (p == null) return "Nu esti implicat intr-un proiect care cere adeverinta";
        String id = d.next();
        d.files.put("photo_" + u.id + "_" + id, file);
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("id", id); m.put("project", p.id); m.put("file", "photo_" + u.id + "_" + id); m.put("date", now());
        u.photos.add(m);
        return "1";
    }

    String joinAction(User u, Action a) {
        String err = check(u);
        if (err != null) return err;
        if (a == null) return "Actiunea nu exista";
        if (inAction(u, a)) return "Esti deja implicat in aceasta actiune";
        Project p = project(a.projectId);
        if (p != null && !joined(u, p)) {
            for (Form f : p.forms)
                if (f.required.equals("1")) return "Pentru aceasta actiune trebuie sa te implici mai intai in proiectul " + p.name;
            u.projects.add(p.id);
        }
        u.actions.add(a.id);
        return "1";
    }

    // ---------------------------------------------------------------- QR scans (message "0" success, "1" error, "2" join first)

    Map<String, String> scanProject(User u, Project p, String qr) {
        if (u == null) return scan("0", "Utilizatorul nu exista", "1", "0");
        if (p == null) return scan("0", "Proiectul nu exista", "1", "0");
        if (!joined(u, p)) return scan(p.id, "Nu esti implicat in acest proiect", "1", "0");
        if (p.qr.isEmpty() || !p.qr.equals(qr)) return scan(p.id, "Codul QR nu corespunde acestui proiect", "1", "0");
        if (scanned(u, p)) return scan(p.id, p.isContinuous.equals("1") ? "Ai primit deja punctele astazi" : "Ai primit deja punctele pentru acest proiect", "1", "0");
        award(u, p.pointsNo, "Scanare: " + p.name, "0", p.id, "project", "Prezenta confirmata prin cod QR");
        return scan(p.id, "Ai primit " + p.pointsNo + " puncte", "0", p.pointsNo);
    }

    Map<String, String> scanAction(User u, Action a, String qr) {
        if (u == null) return scan("0", "Utilizatorul nu exista", "1", "0");
        if (a == null) return scan("0", "Actiunea nu exista", "1", "0");
        if (!inAction(u, a)) return scan(a.id, "Nu esti implicat in aceasta actiune", "1", "0");
        if (a.qr.isEmpty() || !a.qr.equals(qr)) return scan(a.id, "Codul QR nu corespunde acestei actiuni", "1", "0");
        for (Point x : pointsOf(u))
            if (x.kind.equals("action") && x.iDAction.equals(a.id)) return scan(a.id, "Ai primit deja punctele pentru aceasta actiune", "1", "0");
        award(u, a.points, a.name, a.id, a.projectId, "action", "Participare confirmata prin cod QR");
        return scan(a.id, "Ai primit " + a.points + " puncte", "0", a.points);
    }

    /** Free scan: the code of a project or an action; a project not joined yet gives "2" with its id as title. */
    Map<String, String> scanAny(User u, String qr) {
        if (u == null) return scan("0", "Utilizatorul nu exista", "1", "0");
        for (Project p : d.projects)
            if (!p.qr.isEmpty() && p.qr.equals(qr)) return joined(u, p) ? scanProject(u, p, qr) : scan(p.id, p.id, "2", "0");
        for (Action a : d.actions)
            if (!a.qr.isEmpty() && a.qr.equals(qr)) {
                Project p = project(a.projectId);
                if (p != null && !joined(u, p)) return scan(p.id, p.id, "2", "0");
                if (!u.actions.contains(a.id)) u.actions.add(a.id); // scanning on site enrols in the action
                return scanAction(u, a, qr);
            }
        return scan("0", "Cod QR necunoscut", "1", "0");
    }

    boolean scanned(User u, Project p) {
        String today = LocalDate.now().toString();
        for (Point x : pointsOf(u))
            if (x.kind.equals("project") && x.projectId.equals(p.id) && (!p.isContinuous.equals("1") || x.date.startsWith(today))) return true;
        return false;
    }

    void award(User u, String points, String what, String aid, String pid, String kind, String comments) {
        Point x = new Point();
        x.id = d.next(); x.userId = u.id; x.points = points; x.action = what; x.iDAction = aid;
        x.projectId = pid; x.kind = kind; x.comments = comments; x.date = now();
        d.points.add(x);
    }

    // ---------------------------------------------------------------- composite screens

    List<Map<String, String>> dashboard(User u) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        if (u == null) return out;
        out.add(row(DASH, "ID", u.id, "Name", "Codul meu QR", "Description", u.qrcode, "Logo", img("qr_" + u.id), "Type", "5"));
        out.add(row(DASH, "ID", u.id, "Name", String.valueOf(total(u)), "Description", "puncte de implicare sociala",
                "Category", "Vezi istoricul punctelor", "Logo", img("points"), "Type", "4"));
        for (Object[] e : earned(u)) {
            Badge b = (Badge) e[0];
            out.add(row(DASH, "ID", b.id, "Name", b.name, "CreatedDate", (String) e[1], "Logo", img(b.icon), "Type", "6"));
        }
        List<Project> mine = new ArrayList<Project>(), others = new ArrayList<Project>();
        for (Project p : d.projects) (joined(u, p) ? mine : others).add(p);
        if (!mine.isEmpty()) out.add(title("Proiectele mele", "icon_checkok"));
        for (Project p : mine) out.add(dashProject(p, u));
        if (!others.isEmpty()) out.add(title("Proiecte recomandate", "icon_chevron_downok"));
        for (Project p : others) out.add(dashProject(p, u));
        List<Action> acts = new ArrayList<Action>();
        for (Action a : byDate(d.actions)) if (mine.isEmpty() || mine.contains(project(a.projectId))) acts.add(a);
        if (!acts.isEmpty()) out.add(title("Actiuni", "icon_chevron_downok"));
        for (Action a : acts) {
            Project p = project(a.projectId);
            out.add(row(DASH, "ID", a.id, "Name", a.name, "Description", a.description, "Subtitle", partnerName(a.partnerId),
                    "Author", year(a.date), "Category", p == null ? "" : p.name, "CreatedDate", a.date, "Image", img("action_" + a.id),
                    "Type", "2", "hasappointment", cityName(a.locationId), "hasrequest", countyName(a.judetId),
                    "project_implicat", flag(joined(u, p)), "action_implicat", flag(inAction(u, a))));
        }
        List<News> news = newest(d.news);
        if (!news.isEmpty()) out.add(title("Stiri", "icon_chevron_downok"));
        for (News n : news.subList(0, Math.min(5, news.size())))
            out.add(row(DASH, "ID", n.id, "Name", n.title, "Description", n.excerpt, "Subtitle", n.subTitle, "Author", n.author,
                    "Category", projectName(n.projectId), "CreatedDate", n.createdDate, "Image", img(n.mainImage), "Type", "3"));
        return out;
    }

    Map<String, String> dashProject(Project p, User u) {
        return row(DASH, "ID", p.id, "Name", p.name, "Description", p.description, "Subtitle", p.pointsNo, "Author", "",
                "Category", categoryName(p.categoryId), "CreatedDate", p.createdDate, "Logo", img(p.logo), "Image", img(p.image),
                "Type", "1", "hasappointment", p.hasAppointment, "hasrequest", p.hasVolunteerRequests, "projecttype", p.type,
                "iscontinue", p.isContinuous, "project_implicat", flag(joined(u, p)), "action_implicat", "0");
    }

    static Map<String, String> title(String name, String icon) { return row(DASH, "Name", name, "Description", icon, "Type", "0"); }

    List<Map<String, String>> singleProject(Project p, User u) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        if (p == null) return out;
        // contract: the centres JSON when the project has centres (the app parses it for project "5"), else the contract HTML.
        out.add(row(SPROJ, "ID", p.id, "Name", p.name, "Logo", img(p.logo), "Image", img(p.image), "CreatedDate", p.info,
                "Category", categoryName(p.categoryId), "Description", p.description, "Subtitle", p.volunteerDescription,
                "Author", p.pointsNo, "Type", "1", "contract", p.centres.isEmpty() ? p.contract : GSON.toJson(p.centres),
                "contract_info", p.contract, "project_implicat", flag(joined(u, p)),
                // "0": volunteers come on site and scan the project's code (scan FAB shown until the points are in)
                "action_implicat", flag(!p.onsite.equals("1") || (u != null && scanned(u, p))),
                "hasVolunteerRequests", p.hasVolunteerRequests, "hasAppointment", p.hasAppointment));
        for (String sec : p.sections) out.add(row(SPROJ, "Name", sec, "Description", "icon_checkok", "Type", "4"));
        List<Action> acts = new ArrayList<Action>();
        for (Action a : byDate(d.actions)) if (a.projectId.equals(p.id)) acts.add(a);
        if (!acts.isEmpty()) out.add(row(SPROJ, "Name", "Actiuni", "Description", "icon_chevron_downok", "Type", "4"));
        for (Action a : acts)
            out.add(row(SPROJ, "ID", a.id, "Name", a.name, "Description", a.description, "Category", p.name,
                    "Subtitle", partnerName(a.partnerId), "Author", year(a.date), "CreatedDate", a.date, "Image", img("action_" + a.id),
                    "Type", "2", "hasAppointment", cityName(a.locationId), "hasVolunteerRequests", countyName(a.judetId),
                    "project_implicat", flag(joined(u, p)), "action_implicat", flag(inAction(u, a))));
        if (!acts.isEmpty()) out.add(row(SPROJ, "Name", "Vezi toate actiunile", "Type", "0"));
        List<News> news = new ArrayList<News>();
        for (News n : newest(d.news)) if (n.projectId.equals(p.id)) news.add(n);
        if (!news.isEmpty()) out.add(row(SPROJ, "Name", "Stiri", "Description", "icon_chevron_downok", "Type", "4"));
        for (News n : news)
            out.add(row(SPROJ, "ID", n.id, "Name", n.title, "Description", n.excerpt, "Category", p.name, "Subtitle", n.subTitle,
                    "Image", img(n.mainImage), "CreatedDate", n.createdDate, "Author", n.author, "Type", "3"));
        if (!news.isEmpty()) out.add(row(SPROJ, "Name", "Vezi toate stirile", "Type", "5"));
        return out;
    }

    List<Map<String, String>> singlePartner(Partner x, User u) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        if (x == null) return out;
        out.add(row(SPARTNER, "id", x.id, "name", x.name, "description", x.description, "logo", img(x.logo), "category", x.typeName,
                "county", countyName(x.judetId), "web", x.web, "address", x.address, "phone", x.phone, "type", "1", "project_implicat", "0"));
        if (!x.projects.isEmpty()) out.add(row(SPARTNER, "name", "Proiecte", "description", "icon_checkok", "type", "0", "project_implicat", "0"));
        for (String pid : x.projects) {
            Project p = project(pid);
            if (p == null) continue;
            StringBuilder counties = new StringBuilder();
            for (String c : p.counties) counties.append(counties.length() > 0 ? ", " : "").append(countyName(c));
            out.add(row(SPARTNER, "id", p.id, "name", p.name, "description", p.description, "logo", img(p.logo),
                    "category", categoryName(p.categoryId), "county", counties.toString(), "type", "2",
                    "project_implicat", flag(joined(u, p)), "image", img(p.image)));
        }
        return out;
    }

    /** Pending notifications (appointments, new actions of the user's projects, news); each is handed out once. */
    List<Map<String, String>> notify(User u) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        if (u == null || !u.notify.equals("1")) return out;
        List<Map<String, String>> all = new ArrayList<Map<String, String>>();
        for (Map<String, String> a : u.appointments) {
            Project p = project(a.get("project"));
            all.add(notice(u, 3000000 + num(a.get("id")), "Programare inregistrata",
                    "Te asteptam pe " + a.get("date") + " la ora " + a.get("time") + (p == null ? "" : " pentru " + p.name) + ".", p, null));
        }
        String today = LocalDate.now().toString();
        for (Action a : byDate(d.actions)) {
            Project p = project(a.projectId);
            if (joined(u, p) && !inAction(u, a) && a.date.compareTo(today) >= 0)
                all.add(notice(u, 2000000 + num(a.id), "Actiune noua: " + a.name, a.description + " (" + a.date + ")", p, a));
        }
        for (News n : newest(d.news)) {
            Project p = project(n.projectId);
            if (p == null || joined(u, p)) all.add(notice(u, 1000000 + num(n.id), n.title, n.excerpt, p, null));
        }
        for (Map<String, String> m : all)
            if (!u.delivered.contains(m.get("id"))) {
                u.delivered.add(m.get("id"));
                out.add(m);
            }
        return out;
    }

    Map<String, String> notice(User u, int id, String name, String text, Project p, Action a) {
        return row(NOTIFY, "id", String.valueOf(id), "userId", u.id, "judetId", u.judetId, "projectId", p == null ? "0" : p.id,
                "actionId", a == null ? "0" : a.id, "requestId", "0", "name", name, "description", text, "status", "1",
                "project", p == null ? "" : p.name, "action", a == null ? "" : a.name, "projectImage", p == null ? "" : img(p.image),
                "actionImage", a == null ? "" : img("action_" + a.id), "hasappointment", p == null ? "0" : p.hasAppointment,
                "hasrequest", p == null ? "0" : p.hasVolunteerRequests, "projecttype", p == null ? "0" : p.type,
                "iscontinue", p == null ? "0" : p.isContinuous, "project_implicat", flag(joined(u, p)), "action_implicat", flag(inAction(u, a)));
    }

    // ---------------------------------------------------------------- rows

    Map<String, String> login(User u, String success) {
        StringBuilder badges = new StringBuilder();
        for (Object[] e : earned(u)) badges.append(badges.length() > 0 ? "<bg>" : "").append(img(((Badge) e[0]).icon));
        return row(LOGIN, "id", u.id, "userName", u.email, "email", u.email, "name", u.name, "phone", u.phone, "avatar", u.avatar,
                "judetId", u.judetId, "badges", badges.toString(), "locationId", u.locationId, "address", u.address,
                "regDate", u.regDate, "userType", "1", "status", u.status, "points", String.valueOf(total(u)),
                "qr", img("qr_" + u.id), "qrcode", u.qrcode, "success", success, "notify", u.notify, "newsletter", u.newsletter);
    }

    Map<String, String> project(Project p, User u) {
        return row(PROJ, "id", p.id, "categoryId", p.categoryId, "name", p.name, "description", p.description, "logo", img(p.logo),
                "volunteerDescription", p.volunteerDescription, "volunteerResponsability", p.volunteerResponsability,
                "pointsNo", p.pointsNo, "diploma", p.diploma, "createdDate", p.createdDate, "type", p.type,
                "hasAppointment", p.hasAppointment, "hasVolunteerRequests", p.hasVolunteerRequests, "status", p.status,
                "image", img(p.image), "category", categoryName(p.categoryId), "isContinuous", p.isContinuous,
                "project_implicat", flag(joined(u, p)));
    }

    Map<String, String> action(Action a, User u) {
        return row(ACT, "id", a.id, "editionId", "1", "judetId", a.judetId, "locationId", a.locationId, "userId", "0",
                "longitude", a.longitude, "latitude", a.latitude, "name", a.name, "description", a.description, "number", a.number,
                "facebook", a.facebook, "date", a.date, "type", a.type, "status", a.status, "partnerId", a.partnerId, "privata", "0",
                "projectId", a.projectId, "image", img("action_" + a.id), "project", projectName(a.projectId),
                "county", countyName(a.judetId), "city", cityName(a.locationId), "partner", partnerName(a.partnerId),
                "edition", year(a.date), "implicat", flag(inAction(u, a)), "year", year(a.date));
    }

    Map<String, String> news(News n) {
        return row(NEWS, "id", n.id, "projectId", n.projectId, "title", n.title, "subTitle", n.subTitle, "excerpt", n.excerpt,
                "content", n.content, "author", n.author, "mainImage", img(n.mainImage), "createdDate", n.createdDate,
                "status", n.status, "project", projectName(n.projectId));
    }

    Map<String, String> partner(Partner x) {
        return row(PARTNER, "id", x.id, "userId", "0", "editionId", "1", "judetId", x.judetId, "locationId", x.locationId,
                "name", x.name, "phone", x.phone, "email", x.email, "address", x.address, "web", x.web,
                "contactPerson", x.contactPerson, "logo", img(x.logo), "status", x.status, "typeName", x.typeName,
                "county", countyName(x.judetId), "city", cityName(x.locationId), "edition", "1");
    }

    static Map<String, String> form(Form f) {
        return row(FORM, "id", f.id, "type", f.type, "label", f.label, "description", f.description, "options", f.options, "required", f.required);
    }

    static Map<String, String> scan(String id, String title, String message, String points) {
        return row(SCAN, "id", id, "title", title, "message", message, "points", points);
    }

    /** A row with every key of the model set to "" and then the given key/value pairs. */
    static Map<String, String> row(String keys, String... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String k : keys.split(",")) m.put(k, k.endsWith("implicat") || k.equals("have_points") ? "0" : "");
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- helpers

    /** Parses "id<id>value<res>id<id>value" against the form definitions; null when valid. */
    static String parseResult(String result, List<Form> forms, Map<String, String> out) {
        if (!result.isEmpty()) for (String part : result.split("<res>")) {
            int i = part.indexOf("<id>");
            if (i < 0) return "Formularul trimis este gresit";
            String id = part.substring(0, i).trim(), value = part.substring(i + 4).trim();
            Form f = null;
            for (Form x : forms) if (x.id.equals(id)) f = x;
            if (f == null) return "Formularul trimis este gresit";
            if (f.type.equals("select") && !value.isEmpty() && !("," + f.options + ",").contains("," + value + ","))
                return "Valoare invalida pentru " + f.label;
            if (!value.isEmpty()) out.put(id, value);
        }
        for (Form f : forms) if (f.required.equals("1") && !out.containsKey(f.id)) return "Nu ai completat " + f.label;
        return null;
    }

    List<Form> userForms(User u) {
        List<Form> out = new ArrayList<Form>();
        for (Project p : d.projects) if (joined(u, p)) out.addAll(p.forms);
        return out;
    }

    /** Badges earned: {Badge, date reached}, walking the user's points in date order. */
    List<Object[]> earned(User u) {
        List<Object[]> out = new ArrayList<Object[]>();
        if (u == null) return out;
        for (Badge b : d.badges) {
            int sum = 0;
            for (Point x : pointsOf(u)) {
                if (!b.projectId.equals("0") && !b.projectId.equals(x.projectId)) continue;
                sum += num(x.points);
                if (sum >= num(b.pointsNo)) { out.add(new Object[]{b, x.date.length() >= 10 ? x.date.substring(0, 10) : x.date}); break; }
            }
        }
        return out;
    }

    /** The user's points rows, oldest first. */
    List<Point> pointsOf(User u) {
        List<Point> out = new ArrayList<Point>();
        if (u != null) for (Point x : d.points) if (x.userId.equals(u.id)) out.add(x);
        Collections.sort(out, (a, b) -> a.date.compareTo(b.date) != 0 ? a.date.compareTo(b.date) : num(a.id) - num(b.id));
        return out;
    }

    int total(User u) { int t = 0; for (Point x : pointsOf(u)) t += num(x.points); return t; }

    List<News> newest(List<News> list) {
        List<News> out = new ArrayList<News>(list);
        Collections.sort(out, (a, b) -> b.createdDate.compareTo(a.createdDate));
        return out;
    }

    List<Action> byDate(List<Action> list) {
        List<Action> out = new ArrayList<Action>(list);
        Collections.sort(out, (a, b) -> a.date.compareTo(b.date));
        return out;
    }

    User user(String id) { for (User u : d.users) if (u.id.equals(id)) return u; return null; }
    User userByEmail(String e) { for (User u : d.users) if (e != null && u.email.equalsIgnoreCase(e.trim())) return u; return null; }
    Project project(String id) { for (Project p : d.projects) if (p.id.equals(id)) return p; return null; }
    Action action(String id) { for (Action a : d.actions) if (a.id.equals(id)) return a; return null; }
    Partner partner(String id) { for (Partner x : d.partners) if (x.id.equals(id)) return x; return null; }

    static boolean joined(User u, Project p) { return u != null && p != null && u.projects.contains(p.id); }
    static boolean inAction(User u, Action a) { return u != null && a != null && u.actions.contains(a.id); }

    /** null when the user may act, else the message. */
    static String check(User u) {
        if (u == null) return "Utilizatorul nu exista";
        return u.status.equals("Active") ? null : "Contul nu este activat";
    }

    boolean isCategory(String id) { for (Data.Category c : d.categories) if (c.ID.equals(id)) return true; return false; }
    boolean isCounty(String id) { return !countyName(id).isEmpty(); }
    String categoryName(String id) { for (Data.Category c : d.categories) if (c.ID.equals(id)) return c.Name; return ""; }
    String countyName(String id) { for (Data.County c : d.counties) if (c.ID.equals(id)) return c.Name; return ""; }
    String cityName(String id) { for (Data.City c : d.cities) if (c.ID.equals(id)) return c.Name; return ""; }
    String partnerName(String id) { Partner x = partner(id); return x == null ? "" : x.name; }
    String projectName(String id) { Project p = project(id); return p == null ? "General" : p.name; }
    String text(String key) { return str(d.texts.get(key)); }

    void send(String message) {
        d.outbox.add(message);
        System.out.println(message);
    }

    static String img(String name) { return name == null || name.isEmpty() ? "" : Server.BASE + "img/" + name + ".png"; }
    static String flag(boolean b) { return b ? "1" : "0"; }
    static String str(String s) { return s == null ? "" : s; }
    static String seg(String[] s, int i) { return i < s.length ? s[i] : ""; }
    static String year(String date) { return date != null && date.length() >= 4 ? date.substring(0, 4) : ""; }
    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()); }
    static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }
    static boolean validEmail(String e) { return e != null && e.matches("[^@\\s/]+@[^@\\s/]+\\.[A-Za-z]{2,}"); }
    static String esc(String s) { return str(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
