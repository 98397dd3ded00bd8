/*
 * Holds one notification record as plain strings: ids for user, judet, project, action and
 * request, plus name, description, status, titles and image paths. The first thirteen fields are
 * final and each has a getter. The last six (hasappointment, hasrequest, projecttype, iscontinue,
 * project_implicat, action_implicat) can be changed and are read directly, with no getters. The
 * constructor takes all nineteen values in the same order the fields are declared, stores each one
 * unchanged (null included), and does no checks or conversion.
 */
package quarovo.cri.qrcriapp.account;

public class NotifyModel {
    public final String id;
    public final String userId;
    public final String  judetId;
    public final String  projectId;
    public final String  actionId;
    public final String  requestId;
    public final String  name;
    public final String  description;
    public final String  status;
    public final String  project;
    public final String  action;
    public final String  projectImage;
    public final String  actionImage;
    public String hasappointment;
    public String hasrequest;
    public String projecttype;
    public String iscontinue;
    public String project_implicat;
    public String action_implicat;

    /**
     * The arguments must follow the declared field order. All nineteen are Strings, so a swapped
     * pair still compiles and fills the wrong fields silently.
     */
    public NotifyModel(String id, String userId, String judetId,String projectId, String actionId,String requestId,String name,
                       String description,String status,String project,String action,String projectImage,String actionImage,
                       String hasappointment,String hasrequest,String projecttype,String iscontinue,String project_implicat,
                       String action_implicat) {
        this.id = id;
        this.userId = userId;
        this.judetId = judetId;
        this.projectId = projectId;
        this.actionId = actionId;
        this.requestId = requestId;
        this.name = name;
        this.description = description;
        this.status = status;
        this.project = project;
        this.action = action;
        this.projectImage = projectImage;
        this.actionImage = actionImage;
        this.hasappointment = hasappointment;
        this.hasrequest = hasrequest;
        this.projecttype = projecttype;
        this.iscontinue = iscontinue;
        this.project_implicat = project_implicat;
        this.action_implicat = action_implicat;
    }

    public String getId() {
        return id;
    }

    public String getUserId(){
        return userId;
    }
    public String getJudetId(){
        return judetId;
    }
    public String getProjectId(){
        return projectId;
    }
    public String getActionId(){
        return actionId;
    }
    public String getRequestId(){
        return requestId;
    }
    public String getName(){
        return name;
    }
    public String getDescription(){
        return description;
    }
    public String getStatus(){
        return status;
    }
    public String getProject(){
        return project;
    }
    public String getAction(){
        return action;
    }
    public String getProjectImage(){
        return projectImage;
    }
    public String getActionImage(){
        return actionImage;
    }

}
