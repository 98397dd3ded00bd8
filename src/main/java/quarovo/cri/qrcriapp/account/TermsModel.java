/*
 * Holds one public Name string. The empty constructor leaves it null.
 */
package quarovo.cri.qrcriapp.account;

public class TermsModel {

    public String Name;

    public TermsModel(){

    }

    public TermsModel(String name) {
        this.Name = name;
    }

}
