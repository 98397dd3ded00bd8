/*
 * Immutable record of an ID, a Name and a Status, all kept as strings.
 */
package quarovo.cri.qrcriapp.projects;

public class ProjectCategoriesModel {

    public final String ID;
    public final String Name;
    public final String Status;

    public ProjectCategoriesModel(String id,String name,String status) {

        ID = id;
        Name = name;
        Status = status;
    }
}
