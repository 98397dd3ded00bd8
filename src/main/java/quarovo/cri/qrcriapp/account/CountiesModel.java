package quarovo.cri.qrcriapp.account;

/**
 * A county ("judet") as parsed by Gson; field names are the JSON keys.
 */
public class CountiesModel {

    public String ID;
    public String Name;
}
