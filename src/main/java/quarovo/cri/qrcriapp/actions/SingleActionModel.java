/*
 * Holds the data for one action shown through SingleActionAdapter as public final Strings set once
 * by the 28-argument constructor. It has the same fields as ActionsModel except implicat, plus
 * contract, project_implicat, actiune_implicat and have_points. The constructor's parameter order
 * differs from the field order: actiune_implicat comes before year and contract. Callers must
 * therefore follow the parameter list, not the field list. Getters stop at edition, so the later
 * fields are read directly.
 */
package quarovo.cri.qrcriapp.actions;

/**
 * Immutable once built, so a row's content cannot change while the adapter displays it.
 */
public class SingleActionModel {
    public final String id;
    public final String editionId;
    public final String judetId;
    public final String locationId;
    public final String userId;
    /**
     * Coordinates stay as strings, and no parsing or range checking happens here.
     */
    public final String longitude;
    public final String latitude;
    public final String name;
    public final String description;
    public final String number;
    public final String facebook;
    public final String date;
    public final String type;
    public final String status;
    public final String partnerId;
    public final String privata;
    public final String projectId;
    public final String image;
    public final String project;
    public final String county;
    public final String city;
    public final String partner;
    public final String edition;
    public final String year;
    public final String contract;
    /**
     * project_implicat, actiune_implicat and have_points are stored exactly as passed, with no
     * interpretation in this class.
     */
    public final String project_implicat;
    public final String actiune_implicat;
    public final String have_points;

    /**
     * Each argument is copied into its field unchanged, with no checks, so nulls pass through to
     * whatever reads the field. Because every parameter is a String, an argument given in field
     * order instead of parameter order compiles but lands in the wrong field.
     */
    public SingleActionModel(String id, String editionId, String judetId, String locationId, String userId, String longitude, String latitude, String name, String description, String number, String facebook, String date, String type, String status, String partnerId, String privata, String projectId, String image, String project, String county, String city, String partner, String edition, String actiune_implicat, String year, String contract, String project_implicat, String have_points) {
        this.id = id;
        this.editionId = editionId;
        this.judetId = judetId;
        this.locationId = locationId;
        this.userId = userId;
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        this.description = description;
        this.number = number;
        this.facebook = facebook;
        this.date = date;
        this.type = type;
        this.status = status;
        this.partnerId = partnerId;
        this.privata = privata;
        this.projectId = projectId;
        this.image = image;
        this.project = project;
        this.county = county;
        this.city = city;
        this.partner = partner;
        this.edition = edition;
        this.year = year;
        this.contract = contract;
        this.project_implicat = project_implicat;
        this.actiune_implicat = actiune_implicat;
        this.have_points = have_points;
    }

    /**
     * Each getter returns the stored reference. year, contract, project_implicat, actiune_implicat
     * and have_points are reachable only as public fields.
     */
    public String getId() {
        return id;
    }

    public String getEditionId() {
        return editionId;
    }

    public String getJudetId() {
        return judetId;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getUserId() {
        return userId;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getNumber() {
        return number;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrivata() {
        return privata;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getImage() {
        return image;
    }

    public String getProject() {
        return project;
    }

    public String getCounty() {
        return county;
    }

    public String getCity() {
        return city;
    }

    public String getPartner() {
        return partner;
    }

    public String getEdition() {
        return edition;
    }
}
