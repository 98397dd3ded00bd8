package quarovo.cri.qrcriapp.projects;

/**
 * A server-defined form field of a project, parsed by Gson; field names are the JSON keys.
 * type is "text" or "select", options is comma-separated, required is "1" when required and
 * description is "" when there is none.
 */
public class ProjectFormModel {

    public String id;
    public String type;
    public String label;
    public String description;
    public String options;
    public String required;
}
