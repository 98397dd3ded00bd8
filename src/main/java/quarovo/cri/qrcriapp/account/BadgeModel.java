/*
 * Holds one badge history entry as final strings, filled by Gson from the server's JSON array in
 * BadgeHistory and read by BadgeAdapter. A row shows only name, notes, regDate and badgeIcon; the
 * other fields are kept as received. Every value, including dates, point counts and ids, is a
 * String, and a key missing from the JSON leaves its field null.
 */
package quarovo.cri.qrcriapp.account;

public class BadgeModel {

    public final String id;
    public final String userId;
    public final String badgeId;
    public final String regDate;
    public final String notes;
    public final String name;
    public final String description;
    public final String pointsNo;
    public final String status;
    public final String projectId;
    public final String badgeIcon;

    /**
     * Arguments follow the field order; parsing in BadgeHistory goes through Gson, which sets
     * these fields by name rather than calling this constructor.
     */
    public BadgeModel(String id, String userId, String badgeId, String regDate, String notes,
                      String name, String description, String pointsNo, String status, String projectId,
                      String badgeIcon){
        this.id = id;
        this.userId = userId;
        this.badgeId = badgeId;
        this.regDate = regDate;
        this.notes = notes;
        this.name = name;
        this.description = description;
        this.pointsNo = pointsNo;
        this.status = status;
        this.projectId = projectId;
        this.badgeIcon = badgeIcon;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getBadgeId() {
        return badgeId;
    }

    public String getRegDate() {
        return regDate;
    }

    public String getNotes() {
        return notes;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPointsNo() {
        return pointsNo;
    }

    public String getStatus() {
        return status;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getBadgeIcon() {
        return badgeIcon;
    }
}
