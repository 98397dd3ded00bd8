/*
 * Plain holder pairing a centre id with its name, both public strings.
 */
package quarovo.cri.qrcriapp.utils;

public class CentreModel {
    public String id;

    public String name;


    public CentreModel(){

    }

    public CentreModel(String id, String name){
        this.id = id;
        this.name = name;

    }
}
