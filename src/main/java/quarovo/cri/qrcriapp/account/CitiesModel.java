/*
 * Mutable record of three strings, ID, Name and JudetID, each with a getter and setter; the
 * no-argument constructor leaves all three null until set.
 */
package quarovo.cri.qrcriapp.account;

public class CitiesModel {

    public String JudetID;
    public String ID;
    public String Name;

    public CitiesModel() {
        super();
    }

    /**
     * Argument order is id, name, judetId, which differs from the field declaration order.
     */
    public CitiesModel(String id, String name, String judetId) {
        this.ID = id;
        this.Name = name;
        this.JudetID = judetId;
    }

    public String getJudetID() {
        return JudetID;
    }

    public void setJudetID(String judetID) {
        JudetID = judetID;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }
}
