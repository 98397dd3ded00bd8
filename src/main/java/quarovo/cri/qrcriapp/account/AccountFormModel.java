package quarovo.cri.qrcriapp.account;

import quarovo.cri.qrcriapp.projects.ProjectFormModel;

/**
 * A server-defined form field together with the user's saved answer (value), parsed by Gson;
 * field names are the JSON keys. The other fields are those of ProjectFormModel.
 */
public class AccountFormModel extends ProjectFormModel {

    public String value;
}
