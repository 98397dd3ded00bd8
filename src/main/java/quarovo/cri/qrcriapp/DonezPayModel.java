/*
 * Holds one payment-method row that DonezPage fills through Gson and switches on by type.
 */
package quarovo.cri.qrcriapp;

public class DonezPayModel {

    public final String id,name,logo,type;

    public DonezPayModel(String id, String name, String logo ,String type){
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.type = type;
    }

}
