/*
 * Holds one points entry, with every value kept as a String. PointsHistory fills these objects
 * from its JSON array with Gson, which matches JSON keys to the field names below. The getters
 * only return those fields.
 */
package quarovo.cri.qrcriapp.account;

public class PointsModel {

    /**
     * Gson matches keys to these exact names, so a JSON key must read, for example, iDAction or
     * projectId for that value to be set.
     */
    public final String id;
    public final String email;
    public final String userId;
    public final String points;
    public final String action;
    public final String iDAction;
    public final String comments;
    public final String date;
    public final String projectId;

    public PointsModel(String id, String email, String userId, String points, String action,
                       String iDAction, String comments, String date, String projectId) {
        this.id = id;
        this.email = email;
        this.userId = userId;
        this.points= points;
        this.action = action;
        this.iDAction = iDAction;
        this.comments = comments;
        this.date = date;
        this.projectId = projectId;
    }

    public String getId(){
        return id;
    }

    public String getEmail(){
        return email;
    }

    public String getUserId(){
        return userId;
    }

    public String getPoints(){
        return points;
    }

    public String getAction(){
        return action;
    }

    public String getIDAction(){
        return iDAction;
    }

    public String getComments(){
        return comments;
    }

    public String getDate(){
        return date;
    }

    public String getProjectId(){
        return projectId;
    }
}
