/*
 * Holds one mutable Name string, set at construction or later.
 */
package quarovo.cri.qrcriapp.projects;

public class DonezModel {

    public String Name;

    public DonezModel(){}

    public DonezModel(String Name) {
        this.Name = Name;
    }
}
