/*
 * Immutable holder for one project's data, with every value kept as a string, including counts,
 * dates and yes/no flags. All fields are public and final and are set once by the single
 * constructor, so callers may read them directly or through the getters. ProjectsAdapter reads
 * name, description, logo, category, pointsNo and project_implicat directly as fields. It compares
 * project_implicat as the text "1" or "0" rather than parsing it.
 */
package quarovo.cri.qrcriapp.projects;

public class ProjectsModel {

    public final String id;
    public final String categoryId;
    public final String name;
    public final String description;
    public final String logo;
    public final String volunteerDescription;
    public final String volunteerResponsability;
    /**
     * Points count as text. The adapter puts it straight into a TextView, so any number formatting
     * must already be in the string.
     */
    public final String pointsNo;
    public final String diploma;
    public final String createdDate;
    public final String type;

    /**
     * These flags are plain strings, and nothing here checks their values, so callers decide which
     * texts mean yes.
     */
    public final String hasAppointment;
    public final String hasVolunteerRequests;
    public final String status;
    public final String image;
    public final String category;
    public  final String isContinuous;

    /**
     * Has no getter and is read as a field. It must be non-null for the adapter, which calls
     * equals on it.
     */
    public  final String project_implicat;

    public String getIsContinuous() {
        return isContinuous;
    }

    /**
     * All arguments are positional strings, so swapping two of them still compiles; callers must
     * pass them in exactly this order.
     */
    public ProjectsModel(String id,String categoryId,String name,
                         String description,String logo,String volunteerDescription,
                         String volunteerResponsability,String pointsNo,String diploma,String createdDate,
                         String type,String hasAppointment,String hasVolunteerRequests,String status,
                         String image,String category,String isContinuous,String project_implicat) {

        this.id = id;
        this.categoryId = categoryId;
        this.name = name;
        this.description = description;
        this.logo = logo;
        this.volunteerDescription = volunteerDescription;
        this.volunteerResponsability = volunteerResponsability;
        this.pointsNo = pointsNo;
        this.diploma = diploma;
        this.createdDate = createdDate;
        this.type = type;
        this.hasAppointment = hasAppointment;
        this.hasVolunteerRequests = hasVolunteerRequests;
        this.status = status;
        this.image = image;
        this.category = category;
        this.isContinuous = isContinuous;
        this.project_implicat = project_implicat;
    }

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public String getVolunteerDescription() {
        return volunteerDescription;
    }

    public String getVolunteerResponsability() {
        return volunteerResponsability;
    }

    public String getPointsNo() {
        return pointsNo;
    }

    public String getDiploma() {
        return diploma;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getType() {
        return type;
    }

    public String getHasAppointment() {
        return hasAppointment;
    }

    public String getHasVolunteerRequests() {
        return hasVolunteerRequests;
    }

    public String getStatus() {
        return status;
    }

    public String getImage() {
        return image;
    }

    public String getCategory() {
        return category;
    }
}
