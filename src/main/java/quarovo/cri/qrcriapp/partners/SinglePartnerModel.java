/*
 * Immutable row for SinglePartnerAdapter: twelve public final strings set by the constructor, with
 * no getters. type picks the row kind: "0" title, "1" partner, "2" project. What description holds
 * depends on the kind: plain text, HTML, or a string resource name for the icon glyph.
 */
package quarovo.cri.qrcriapp.partners;

public class SinglePartnerModel{

    public final String id;
    public final String name;
    public final String description;
    public final String logo;
    public final String category;
    public final String county;
    public final String web;
    public final String address;
    public final String phone;
    /**
     * "0", "1" or "2". Any other value falls back to the title layout and is left unfilled.
     */
    public final String type;
    /**
     * "1" shows the project involvement badge and "0" hides it. It is read only for type "2" rows.
     */
    public final String project_implicat;
    public final String image;





    public SinglePartnerModel(String id,String name,String description,String logo,String category,String county,
                 String web,String address,String phone,String type,String project_implicat,String image){

          this.id = id;
          this.name = name;
          this.description = description;
          this.logo = logo;
          this.category = category;
          this.county = county;
          this.web = web;
          this.address = address;
          this.phone = phone;
          this.type = type;
          this.project_implicat = project_implicat;
          this.image = image;
    }


}
