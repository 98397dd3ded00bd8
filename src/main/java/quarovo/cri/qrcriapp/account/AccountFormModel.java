package quarovo.cri.qrcriapp.account;

/**
 * A server-defined form field together with the user's saved answer (value), parsed by Gson;
 * field names are the JSON keys. The other fields mean the same as in ProjectFormModel.
 */
public class AccountFormModel {

    public String id;
    public String type;
    public String label;
    public String description;
    public String options;
    public String required;
    public String value;
}
